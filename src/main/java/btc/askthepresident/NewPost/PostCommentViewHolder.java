package btc.askthepresident.NewPost;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import btc.askthepresident.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the views for one comment row: the owner's avatar and name, the text, and the like icon
 * and count.
 */
public class PostCommentViewHolder extends RecyclerView.ViewHolder {
    CircleImageView commentOwner;
    ImageView commentLikeImg;
    TextView commentOwnerName;
    TextView commentText;
    TextView numberOfCommentLikes;
    public PostCommentViewHolder(View itemView) {
        super(itemView);
        // The avatar view must be a CircleImageView in the layout; otherwise this cast throws.
        commentOwner = (CircleImageView)itemView.findViewById(R.id.commentOwnerPic);
        commentLikeImg = (ImageView)itemView.findViewById(R.id.imgCommentLike);
        commentOwnerName = (TextView)itemView.findViewById(R.id.commentOwnerName);
        commentText = (TextView)itemView.findViewById(R.id.commentText);
        numberOfCommentLikes = (TextView)itemView.findViewById(R.id.numberOfCommentLikes);
    }
}
