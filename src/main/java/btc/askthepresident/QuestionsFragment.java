/*
 * Hosts the question feed: it inflates the screen and shows a QuestionsAdapter in a RecyclerView
 * with the newest question at the top. The toolbar text opens the ask screen. Each view gets its
 * own adapter, whose database listeners are detached when that view is destroyed. The questions
 * node is also kept synced on the device.
 */
package btc.askthepresident;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import btc.askthepresident.NewPost.AskQuestionActivity;
import btc.askthepresident.NewPost.Question;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionsFragment extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    TextView askQuestion;
    RecyclerView recyclerView;

    FirebaseRecyclerAdapter<Question, QuestionAnswerView> firebaseAdapter;
    List<Question> questionList;
    DatabaseReference databaseReference;

    Date date;
    String userKey;

    /**
     * Both strings go into the arguments bundle, which the system restores when it re-creates the
     * fragment.
     */
    public static QuestionsFragment newInstance(String param1, String param2) {
        QuestionsFragment fragment = new QuestionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_questions, container, false);
        askQuestion = view.findViewById(R.id.ask_question_tb);
        recyclerView = view.findViewById(R.id.recyclerView);
        questionList = new ArrayList<>();


        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getContext());
        // reverseLayout draws the last adapter position at the top, so the most recently appended
        // question appears first. Together with stackFromEnd, the list opens at that end.
        mLinearLayout.setReverseLayout(true);
        mLinearLayout.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLinearLayout);
        recyclerView.setAdapter(null);

        databaseReference = FirebaseDatabase.getInstance().getReference();
        // keepSynced keeps the local copy of questions up to date even while no listener is
        // attached. A fresh adapter can then start from that cache.
        databaseReference.child("questions").keepSynced(true);

        recyclerView.setLayoutManager(mLinearLayout);
        // A new adapter is built on every onCreateView. Each one attaches its own child listener
        // to "questions", which onDestroyView removes.
        recyclerView.setAdapter(new QuestionsAdapter(getContext()));

        askQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ask screen. New questions reach the feed through the adapter's child
                // listener, not through any result from this activity.
                Intent intent = new Intent(v.getContext(), AskQuestionActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }


    @Override
    public void onDestroyView() {
        // The cast holds because onCreateView only installs a QuestionsAdapter. cleanup() detaches
        // the questions listener and every row listener of this view's adapter.
        super.onDestroyView();
        ((QuestionsAdapter) recyclerView.getAdapter()).cleanup();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Holds the same row views, by the same ids, as QuestionsAdapter.QuestionAnswerView.
     */
    public static class QuestionAnswerView extends RecyclerView.ViewHolder{

        ImageView questionImg, like;
        CircleImageView userImg;
        TextView  numberOfComments, numberLikes, questionText, username;
        RelativeTimeTextView questionTime;
        TextView answers;
        RelativeLayout commentLayout, answerLayout, likeLayout;
        TextView questionRespondent;
        ImageView textViewOptions;

        public QuestionAnswerView(View itemView) {
            super(itemView);
            questionImg = itemView.findViewById(R.id.question_img);
            like = itemView.findViewById(R.id.imgLike);
            userImg = itemView.findViewById(R.id.question_owner_pic);
            numberOfComments = itemView.findViewById(R.id.comments);
            numberLikes = itemView.findViewById(R.id.likes);
            questionText = itemView.findViewById(R.id.question_text);
            username = itemView.findViewById(R.id.question_owner_name);
            questionTime = itemView.findViewById(R.id.questionTime);
            answers = itemView.findViewById(R.id.answers);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            answerLayout = itemView.findViewById(R.id.answersLayout);
            likeLayout = itemView.findViewById(R.id.likeLayout);
            questionRespondent = itemView.findViewById(R.id.questionRespondent);
            textViewOptions = itemView.findViewById(R.id.textViewOptions);

        }
    }
}
