/*
 * Binds a list of twitter4j statuses to RecyclerView rows. Each row shows the sender's larger
 * profile image, name, tweet text and how long ago the tweet was made. The list is used as given,
 * so changes to it show only after the adapter is notified.
 */
package btc.askthepresident;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import twitter4j.Status;
import twitter4j.util.TimeSpanConverter;

public class TwitterAdapter extends RecyclerView.Adapter<TwitterAdapter.TwitterViewHolder>{

    List<Status> statusList;
    Context context;

    public TwitterAdapter(List<Status> statusList, Context context) {
        this.statusList = statusList;
        this.context = context;
    }

    public static class TwitterViewHolder extends RecyclerView.ViewHolder {
        CircleImageView tweetSenderPic;
        TextView tweetSenderName;
        TextView tweetText;
        ImageView tweetPic;
        TextView tweetTime;

        public TwitterViewHolder(View itemView) {
            super(itemView);
            tweetSenderPic = itemView.findViewById(R.id.tweet_sender_pic);
            tweetSenderName = itemView.findViewById(R.id.tweet_sender_name);
            tweetText = itemView.findViewById(R.id.tweet_text);
            tweetPic = itemView.findViewById(R.id.tweet_pic);
            tweetTime = itemView.findViewById(R.id.tweet_time);
        }
    }

    @Override
    public TwitterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tweets_view,parent,false);
        return new TwitterViewHolder(v);
    }



    @Override
    public void onBindViewHolder(TwitterViewHolder holder, int position) {
        // Reads by adapter position, which is the position passed in unless items moved since
        // binding.
        Status status = statusList.get(holder.getAdapterPosition());
        Picasso.with(context).load(status.getUser().getBiggerProfileImageURL()).into(holder.tweetSenderPic);
        holder.tweetSenderName.setText(status.getUser().getName());
        holder.tweetText.setText(status.getText());
        TimeSpanConverter converter = new TimeSpanConverter();
        // Turns the creation time into a relative span string instead of a full date.
        holder.tweetTime.setText(converter.toTimeSpanString(status.getCreatedAt()));

        // Shrinks the tweet picture view to zero width and height, so rows show no image area.
        ViewGroup.LayoutParams params = holder.tweetPic.getLayoutParams();
        params.height = 0;
        params.width = 0;
        holder.tweetPic.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return statusList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is never reused for
        // another position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just the row positions.
        return position;
    }

}
