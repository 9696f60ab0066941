/*
 * Holds the views of one row in the questions list. These are the asker's circular profile picture
 * and name, the question text and optional picture, the respondent label and an answer area. Each
 * is looked up once from the row layout, so binding code can set them without searching again.
 */
package btc.askthepresident.Questions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import btc.askthepresident.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class QuestionsViewHolder extends RecyclerView.ViewHolder {
    CircleImageView profilePic;
    ImageView questionImg;
    TextView questionText;
    TextView username,answerPrompt;
    RelativeLayout relativeLayout;
    TextView questionRespondent;

    public QuestionsViewHolder(View itemView) {
        super(itemView);
        profilePic = itemView.findViewById(R.id.userProfilePic);
        questionImg = itemView.findViewById(R.id.questionImg);
        questionText = itemView.findViewById(R.id.questionText);
        answerPrompt = itemView.findViewById(R.id.answerPrompt);
        username = itemView.findViewById(R.id.userName);
        // The answerLayout area is the part of the row that responds to taps for answering.
        relativeLayout = itemView.findViewById(R.id.answerLayout);
        questionRespondent = itemView.findViewById(R.id.questionRespondent);
    }
}
