/*
 * Holds the views of one answer row, which MyQuestionAnswer's adapter fills with the answer text,
 * the owner's name and picture, the like and comment counts and the like button.
 */
package btc.askthepresident.MyQuestionAnswers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import btc.askthepresident.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyQuestionAnswerViewHolder extends RecyclerView.ViewHolder {
    CircleImageView user_pic;
    TextView user_name, question_text, likes, comments;
    ImageView imgLike, imgComment;

    /**
     * FirebaseRecyclerAdapter builds holders from the class it is given, calling this public
     * constructor that takes one View.
     */
    public MyQuestionAnswerViewHolder(View itemView) {
        super(itemView);
        user_pic = itemView.findViewById(R.id.user_pic);
        user_name = itemView.findViewById(R.id.user_name);
        question_text = itemView.findViewById(R.id.question_text);
        likes = itemView.findViewById(R.id.likes);
        comments = itemView.findViewById(R.id.comments);
        imgLike = itemView.findViewById(R.id.imgLike);
        imgComment = itemView.findViewById(R.id.imgComment);
    }
}
