/*
 * Holds the views of one comment row: the owner's round avatar, the like icon, the owner's name,
 * the comment text and the like count, each looked up once by id when the holder is created.
 */
package btc.askthepresident.NewPost;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import btc.askthepresident.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PostCommentViewHolder extends RecyclerView.ViewHolder {
    CircleImageView commentOwner;
    ImageView commentLikeImg;
    TextView commentOwnerName;
    TextView commentText;
    /**
     * A TextView, so a like count is shown as text set on it.
     */
    TextView numberOfCommentLikes;
    public PostCommentViewHolder(View itemView) {
        super(itemView);
        // The avatar view must be a CircleImageView in the layout; otherwise this lookup throws.
        commentOwner = itemView.findViewById(R.id.commentOwnerPic);
        commentLikeImg = itemView.findViewById(R.id.imgCommentLike);
        commentOwnerName = itemView.findViewById(R.id.commentOwnerName);
        commentText = itemView.findViewById(R.id.commentText);
        numberOfCommentLikes = itemView.findViewById(R.id.numberOfCommentLikes);
    }
}
