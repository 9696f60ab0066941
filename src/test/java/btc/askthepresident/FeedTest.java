/*
 * Exercises the main feed and the my-questions screen against seeded data. Feed rows stay in the
 * adapter for every question. Hidden ones, such as those marked invisible or addressed to a
 * suspended aspirant, are collapsed to zero height. Questions with an unknown aspirant, an unknown
 * owner or an unusual date still show and open their answers. Other tests cover like toggling, the
 * owner's Delete and others' Report menus, asking a question, and the screens each row area opens.
 * They also check that database listeners follow the rows on screen and disappear with the screen
 * that made them.
 */
package btc.askthepresident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import btc.askthepresident.MyQuestionAnswers.MyQuestionAnswer;
import btc.askthepresident.MyQuestions.MyQuestionsActivity;
import btc.askthepresident.NewPost.AskQuestionActivity;
import btc.askthepresident.NewPost.SinglePostActivity;
import btc.askthepresident.Questions.ViewQuestionsActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class FeedTest extends AppTest {

    /**
     * q2 is marked invisible and q3 goes to the suspended aspirant A2. Both keep their positions
     * after q1 but get zero height.
     */
    @Test
    public void feedShowsVisibleQuestionsAndCollapsesHiddenOnes() {
        seedQuestion();
        seed("questions/q2", "questionText", "Deleted", "questionOwner", "asker", "questionDate", "05/03/2018 14:20:00",
                "questionId", "q2", "recipientCode", "A1", "visible", "false");
        seed("presidentialAspirants/A2", "name", "Aspirant Two", "code", "A2", "twitterAccount", "@two", "suspended", "true");
        seed("questions/q3", "questionText", "To a suspended aspirant", "questionOwner", "other", "questionDate",
                "05/03/2018 14:20:00", "questionId", "q3", "recipientCode", "A2");
        seed("questions/q1/answers/a1", "answerId", "a1");
        MainActivity main = start();

        waitFor(() -> text(row(main, R.id.recyclerView, 0), R.id.question_owner_name).equals("Asker"));
        View shown = row(main, R.id.recyclerView, 0);
        assertEquals("Will you build roads?", text(shown, R.id.question_text));
        // The feed names the recipient by twitter account, while the single-question screen uses
        // the aspirant's name.
        assertEquals("Asked @one", text(shown, R.id.questionRespondent));
        // The count reflects the one entry seeded under q1's answers.
        assertEquals("1 answers", text(shown, R.id.answers));
        assertEquals("0 comments", text(shown, R.id.comments));
        assertEquals("0 likes", text(shown, R.id.likes));
        for (int hidden = 1; hidden <= 2; hidden++) {
            assertEquals(0, row(main, R.id.recyclerView, hidden).getLayoutParams().height);
        }
    }

    /**
     * q2 has no recipientCode and a date in another format, q3 names an aspirant that does not
     * exist, and q4 comes from a user with no record. Rows 1 to 3 must all stay visible.
     */
    @Test
    public void questionsWithNoKnownAspirantOrOwnerOrAnOddDateStillShow() {
        seedQuestion();
        seed("questions/q2", "questionText", "To nobody", "questionOwner", "asker", "questionDate", "2018-03-05 14:20",
                "questionId", "q2");
        seed("questions/q3", "questionText", "To a removed aspirant", "questionOwner", "asker", "questionDate",
                "05/03/2018 14:20:00", "questionId", "q3", "recipientCode", "A9");
        seed("questions/q4", "questionText", "From a closed account", "questionOwner", "gone", "questionDate",
                "05/03/2018 14:20:00", "questionId", "q4", "recipientCode", "A1");
        // Only q2 and q3 are listed as asker's own, so they take positions 0 and 1 on the
        // my-questions screen.
        seed("users/asker/my_questions/q2", "questionId", "q2");
        seed("users/asker/my_questions/q3", "questionId", "q3");
        MainActivity main = start();

        waitFor(() -> text(row(main, R.id.recyclerView, 2), R.id.question_owner_name).equals("Asker"));
        assertEquals("To nobody", text(row(main, R.id.recyclerView, 1), R.id.question_text));
        assertEquals("To a removed aspirant", text(row(main, R.id.recyclerView, 2), R.id.question_text));
        // An unknown aspirant leaves the recipient line empty rather than breaking the row.
        assertEquals("", text(row(main, R.id.recyclerView, 2), R.id.questionRespondent));
        for (int shown = 1; shown <= 3; shown++) {
            String question = text(row(main, R.id.recyclerView, shown), R.id.question_text);
            assertTrue(row(main, R.id.recyclerView, shown).getLayoutParams().height != 0);
            // Each answers screen must show the same question text as the row it came from. opened
            // consumes each started intent in turn, so the loop sees a new one every time.
            click(row(main, R.id.recyclerView, shown), R.id.answersLayout);
            MyQuestionAnswer answers = opened(MyQuestionAnswer.class);
            waitFor(() -> text(answers.getWindow().getDecorView(), R.id.question_text).equals(question));
        }
        MyQuestionsActivity mine = fromMenu(main, R.id.action_my_questions, MyQuestionsActivity.class);
        waitFor(() -> text(row(mine, R.id.recyclerView, 1), R.id.question_text).equals("To a removed aspirant"));
        assertEquals("To nobody", text(row(mine, R.id.recyclerView, 0), R.id.question_text));
        ViewQuestionsActivity asked = fromMenu(main, R.id.action_questions_asked, ViewQuestionsActivity.class);
        assertEquals(0, row(asked, R.id.rcvQuestions, 1).getLayoutParams().height);
    }

    /**
     * Twenty-one questions give positions 0 to 20. Two full scrolls from top to bottom must leave
     * the same number of live listeners, so scrolling again must not pile up new ones.
     */
    @Test
    public void feedListenersFollowItsRowsAndGoWithIt() throws Exception {
        seedQuestion();
        for (int i = 10; i < 30; i++) {
            seed("questions/q" + i, "questionText", "Question " + i, "questionOwner", "other", "questionDate",
                    "05/03/2018 14:20:00", "questionId", "q" + i, "recipientCode", "A1");
        }
        MainActivity main = start();
        int attached = 0;
        for (int round = 0; round < 2; round++) {
            scrollTo(main, R.id.recyclerView, 0);
            waitFor(() -> text(row(main, R.id.recyclerView, 0), R.id.likes).equals("0 likes"));
            scrollTo(main, R.id.recyclerView, 20);
            waitFor(() -> text(row(main, R.id.recyclerView, 20), R.id.likes).equals("0 likes"));
            // Round 0 has no earlier count, so only the second round compares.
            assertTrue(round == 0 || attached == liveListeners());
            attached = liveListeners();
        }

        // Changing the aspirant's twitter account must reach the bottom row through listeners
        // already attached, without adding any. Closing the feed must then remove every listener.
        seed("presidentialAspirants/A1", "twitterAccount", "@uno");
        waitFor(() -> text(row(main, R.id.recyclerView, 20), R.id.questionRespondent).equals("Asked @uno"));
        assertEquals(attached, liveListeners());
        close(main);
        assertEquals(0, liveListeners());
    }

    @Test
    public void likeFromTheFeedTogglesTheLike() {
        seedQuestion();
        MainActivity main = start();
        waitFor(() -> text(row(main, R.id.recyclerView, 0), R.id.likes).equals("0 likes"));

        click(row(main, R.id.recyclerView, 0), R.id.imgLike);
        waitFor(() -> text(row(main, R.id.recyclerView, 0), R.id.likes).equals("1 likes"));
        waitFor(() -> colour(row(main, R.id.recyclerView, 0).findViewById(R.id.imgLike)) == Color.rgb(214, 40, 40));
        // The like's id appears under the user's record, under the question's likes and in
        // question_likes together with its owner.
        String likeId = (String) read("users/asker/question_likes/q1/likeId");
        assertEquals(likeId, read("questions/q1/likes/" + likeId + "/likeId"));
        assertEquals("asker", read("question_likes/q1/" + likeId + "/likeOwner"));

        // The second click undoes the like and removes both the user's and the shared like nodes.
        click(row(main, R.id.recyclerView, 0), R.id.imgLike);
        waitFor(() -> text(row(main, R.id.recyclerView, 0), R.id.likes).equals("0 likes"));
        assertNull(read("users/asker/question_likes"));
        assertNull(read("question_likes"));
    }

    /**
     * The owner's menu holds only Delete, and another user's menu holds only Report.
     */
    @Test
    public void ownerDeletesAndOthersReport() {
        seedQuestion();
        MainActivity main = start();
        waitFor(() -> row(main, R.id.recyclerView, 0).findViewById(R.id.textViewOptions).hasOnClickListeners());

        click(row(main, R.id.recyclerView, 0), R.id.textViewOptions);
        ListView menu = popupMenu();
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("Delete", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu, 0, 0);
        waitFor(() -> dialog().isShowing());
        // After the positive button, nothing remains under deleted_questions.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("deleted_questions"));

        click(row(main, R.id.recyclerView, 0), R.id.textViewOptions);
        popupMenu().performItemClick(popupMenu(), 0, 0);
        // On the second pass the question is copied to deleted_questions once Delete is chosen.
        // The negative button then leaves it marked invisible, which a new feed shows as a
        // zero-height row.
        waitFor(() -> read("deleted_questions/q1") != null);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("false", read("questions/q1/visible"));
        MainActivity restarted = start();
        waitFor(() -> row(restarted, R.id.recyclerView, 0).getLayoutParams().height == 0);

        signIn("other");
        // A null value removes the visible flag, so the question shows again for the other user.
        seed("questions/q1", "visible", null);
        MainActivity others = start();
        waitFor(() -> row(others, R.id.recyclerView, 0).findViewById(R.id.textViewOptions).hasOnClickListeners());
        click(row(others, R.id.recyclerView, 0), R.id.textViewOptions);
        assertEquals(1, popupMenu().getAdapter().getCount());
        assertEquals("Report", popupMenu().getAdapter().getItem(0).toString());
        popupMenu().performItemClick(popupMenu(), 0, 0);
        waitFor(() -> dialog().isShowing());
        // Reporting copies the question into reported_questions and confirms with a dialog titled
        // Success.
        assertEquals("Will you build roads?", read("reported_questions/q1/questionText"));
        assertEquals("Success", text(dialog().getWindow().getDecorView(), R.id.alertTitle));
    }

    @Test
    public void askQuestionFromTheFeed() {
        seedQuestion();
        MainActivity main = start();
        main.findViewById(R.id.ask_question_tb).performClick();
        AskQuestionActivity ask = opened(AskQuestionActivity.class);
        EditText question = (EditText) ask.findViewById(R.id.questionText);

        // An empty question only sets an error; the store still holds just q1.
        ask.findViewById(R.id.btnPostQuestion).performClick();
        assertEquals("Write a question", question.getError().toString());
        assertEquals(1, ((Map<?, ?>) read("questions")).size());

        question.setText("Will you fix the hospitals?");
        ask.findViewById(R.id.btnPostQuestion).performClick();
        idle();
        assertTrue(ask.isFinishing());
        Map<?, ?> questions = (Map<?, ?>) read("questions");
        assertEquals(2, questions.size());
        // asker had no my_questions entries before, so the only key there belongs to the new
        // question.
        String key = (String) ((Map<?, ?>) read("users/asker/my_questions")).keySet().iterator().next();
        Map<?, ?> asked = (Map<?, ?>) questions.get(key);
        assertEquals("Will you fix the hospitals?", asked.get("questionText"));
        assertEquals("asker", asked.get("questionOwner"));
        // The new question goes to A1, the only aspirant seeded, and its generated key doubles as
        // its questionId.
        assertEquals("A1", asked.get("recipientCode"));
        assertEquals(key, asked.get("questionId"));
        assertTrue(((String) asked.get("questionDate")).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // The feed, still open underneath, shows the new question as row 1 without a restart.
        waitFor(() -> text(row(main, R.id.recyclerView, 1), R.id.question_text).equals("Will you fix the hospitals?"));
    }

    @Test
    public void rowAreasOpenCommentsAndAnswers() {
        seedQuestion();
        MainActivity main = start();
        waitFor(() -> row(main, R.id.recyclerView, 0).findViewById(R.id.commentLayout).hasOnClickListeners());

        click(row(main, R.id.recyclerView, 0), R.id.commentLayout);
        // Each row area starts its screen with the question's key in the questionId extra.
        assertEquals("q1", opened(SinglePostActivity.class).getIntent().getStringExtra("questionId"));
        click(row(main, R.id.recyclerView, 0), R.id.answersLayout);
        assertEquals("q1", opened(MyQuestionAnswer.class).getIntent().getStringExtra("questionId"));
    }

    @Test
    public void myQuestionsListsOnlyMine() {
        seedQuestion();
        seed("questions/q4", "questionText", "Will you cut taxes?", "questionOwner", "asker", "questionDate",
                "06/03/2018 09:00:00", "questionId", "q4", "recipientCode", "A1");
        // q5 belongs to other and is left out, so the list holds only q1 and q4.
        seed("questions/q5", "questionText", "Not mine", "questionOwner", "other", "questionDate",
                "06/03/2018 09:00:00", "questionId", "q5", "recipientCode", "A1");
        // Two answers by other are linked under q1, so its row counts 2 while q4 shows none.
        for (String answer : new String[]{"a1", "a2"}) {
            seed("answers/" + answer, "answerId", answer, "answerText", "Yes", "ownerId", "other", "questionId", "q1");
            seed("questions/q1/answers/" + answer, "answerId", answer);
        }
        seed("users/asker/my_questions/q1", "questionId", "q1");
        seed("users/asker/my_questions/q4", "questionId", "q4");
        MainActivity main = start();

        MyQuestionsActivity mine = fromMenu(main, R.id.action_my_questions, MyQuestionsActivity.class);
        waitFor(() -> text(row(mine, R.id.recyclerView, 1), R.id.number_of_comments).equals("0 answers"));
        assertEquals("Asker", ((CollapsingToolbarLayout) mine.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) mine.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Will you build roads?", text(row(mine, R.id.recyclerView, 0), R.id.question_text));
        assertEquals("2 Answers", text(row(mine, R.id.recyclerView, 0), R.id.number_of_comments));
        assertEquals("Will you cut taxes?", text(row(mine, R.id.recyclerView, 1), R.id.question_text));

        click(row(mine, R.id.recyclerView, 0), R.id.imgComment);
        assertEquals("q1", opened(MyQuestionAnswer.class).getIntent().getStringExtra("questionId"));
        // Going back from my questions starts the main screen again, which opened checks.
        mine.onBackPressed();
        opened(MainActivity.class);
    }

    /**
     * The 400dp screen forces recycling across twenty listed questions, each with one answer. q1
     * is not in my_questions, so positions run from 0 to 19.
     */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void myQuestionRowsShowTheirOwnCountsAfterScrollingAndLeaveNoListeners() throws Exception {
        seedQuestion();
        for (int i = 10; i < 30; i++) {
            seed("questions/q" + i, "questionText", "Question " + i, "questionOwner", "asker", "questionDate",
                    "05/03/2018 14:20:00", "questionId", "q" + i, "recipientCode", "A1");
            seed("questions/q" + i + "/answers/a", "answerId", "a");
            seed("users/asker/my_questions/q" + i, "questionId", "q" + i);
        }
        MainActivity main = start();
        // The feed's own listeners are counted first, so the final check isolates those made by
        // the my-questions screen.
        int feedListeners = liveListeners();
        MyQuestionsActivity mine = fromMenu(main, R.id.action_my_questions, MyQuestionsActivity.class);
        scrollTo(mine, R.id.recyclerView, 19);
        waitFor(() -> text(row(mine, R.id.recyclerView, 19), R.id.number_of_comments).equals("1 Answers"));
        scrollTo(mine, R.id.recyclerView, 0);
        waitFor(() -> text(row(mine, R.id.recyclerView, 0), R.id.number_of_comments).equals("1 Answers"));

        // A second answer goes to q20 to q29. Every row at positions 0 to 9 that is still laid out
        // must keep 1 Answers, which fails if a recycled row shows the count of the question it
        // held before.
        for (int i = 20; i < 30; i++) {
            seed("questions/q" + i + "/answers/b", "answerId", "b");
        }
        for (View shown : shownRows(mine, R.id.recyclerView, 0, 9)) {
            assertEquals("1 Answers", text(shown, R.id.number_of_comments));
        }
        // Closing the screen must bring the count back to what the feed alone held.
        close(mine);
        assertEquals(feedListeners, liveListeners());
    }
}
