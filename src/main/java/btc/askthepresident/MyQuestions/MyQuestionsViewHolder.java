/*
 * Holds the views of one my_questions_recyclerview row, looked up once when the holder is made so
 * populateViewHolder can fill them on every bind. Its fields are package-private and set directly
 * by the activity.
 */
package btc.askthepresident.MyQuestions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import btc.askthepresident.R;

import com.github.curioustechizen.ago.RelativeTimeTextView;

public class MyQuestionsViewHolder extends RecyclerView.ViewHolder{
    TextView questionTime;
    /**
     * Renders the reference time the activity sets as time elapsed from now.
     */
    RelativeTimeTextView questionDate;
    TextView questionText;
    TextView numberOfComments;
    ImageView questionImg;
    ImageView imgComment;
    View vwQuestions;
    TextView questionRespondent;
    /**
     * Public with a single View parameter, the form FirebaseRecyclerAdapter needs to create
     * holders from the class it is given.
     */
    public MyQuestionsViewHolder(View itemView) {
        super(itemView);

        questionDate = itemView.findViewById(R.id.question_date);
        questionText = itemView.findViewById(R.id.question_text);
        numberOfComments = itemView.findViewById(R.id.number_of_comments);
        questionImg = itemView.findViewById(R.id.question_img);
        imgComment = itemView.findViewById(R.id.imgComment);
        vwQuestions = itemView.findViewById(R.id.vwQuestions);
        questionRespondent = itemView.findViewById(R.id.questionRespondent);
    }
}
