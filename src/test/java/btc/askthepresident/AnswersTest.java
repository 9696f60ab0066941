/*
 * Robolectric tests of the answering side: an aspirant's Questions Asked list, answering with its
 * writes, notifications and tweet, liking an answer, and how answer rows reuse views and
 * listeners. Each test seeds the database, drives the screens with clicks and scrolls, and waits
 * for the asynchronous reads before checking views or what read, fcm and twitter captured.
 */
package btc.askthepresident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import btc.askthepresident.AnswerQuestions.AnswerQuestionActivity;
import btc.askthepresident.MyQuestionAnswers.MyQuestionAnswer;
import btc.askthepresident.Questions.ViewQuestionsActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class AnswersTest extends AppTest {

    /** Questions Asked, opened from the menu by the aspirant A1's user, who has no messaging token. */
    private ViewQuestionsActivity questionsAsked() {
        // Besides the seeded q1, q2 goes to another aspirant, and q3 goes to A1 but with visible
        // set to false, so both of them must stay hidden.
        seedQuestion();
        seed("users/aspirant1", "username", "Candidate One", "aspirantId", "A1");
        seed("presidentialAspirants/A2", "name", "Aspirant Two", "code", "A2", "twitterAccount", "@two");
        seed("questions/q2", "questionText", "To someone else", "questionOwner", "other", "questionDate",
                "05/03/2018 14:20:00", "questionId", "q2", "recipientCode", "A2");
        seed("questions/q3", "questionText", "Suspended", "questionOwner", "other", "questionDate",
                "05/03/2018 14:20:00", "questionId", "q3", "recipientCode", "A1", "visible", "false");
        signIn("aspirant1");
        MainActivity main = start();
        // MainActivity stores aspirantId only after its one-off read returns, so the test waits
        // for the preference before opening Questions Asked.
        waitFor(() -> "A1".equals(prefs.getString("aspirantId", "")));
        ViewQuestionsActivity asked = fromMenu(main, R.id.action_questions_asked, ViewQuestionsActivity.class);
        // Waiting on the asker's name makes sure the rows are bound before callers inspect them.
        waitFor(() -> text(row(asked, R.id.rcvQuestions, 0), R.id.userName).equals("Asker"));
        return asked;
    }

    @Test
    public void aspirantSeesOnlyQuestionsAskedOfThemAndAnswersOnlyThose() {
        ViewQuestionsActivity asked = questionsAsked();
        View shown = row(asked, R.id.rcvQuestions, 0);
        assertEquals("Will you build roads?", text(shown, R.id.questionText));
        waitFor(() -> text(row(asked, R.id.rcvQuestions, 0), R.id.questionRespondent).equals("Asked Aspirant One"));
        // Hidden questions keep a row of zero height, so the list has three rows of which only the
        // first is seen.
        assertEquals(0, row(asked, R.id.rcvQuestions, 1).getLayoutParams().height);
        assertEquals(0, row(asked, R.id.rcvQuestions, 2).getLayoutParams().height);

        click(shown, R.id.answerLayout);
        assertEquals("q1", opened(AnswerQuestionActivity.class).getIntent().getStringExtra("questionId"));

        // Once aspirantId changes in the database, the next answer click must bring up the "No
        // reply" dialog, so the check uses the current value rather than the one held when the
        // screen opened.
        seed("users/aspirant1", "aspirantId", "A2");
        click(row(asked, R.id.rcvQuestions, 0), R.id.answerLayout);
        waitFor(() -> dialog().isShowing());
        assertEquals("No reply", text(dialog().getWindow().getDecorView(), R.id.alertTitle));
    }

    /**
     * The 400dp screen shows only a few rows, so scrolling makes the list reuse row views. q10 to
     * q19 are hidden and q20 to q29 are shown. Every shown row from position 11 to 20 must have
     * non-zero height, so a reused view regains its height.
     */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void rowsHiddenBeforeShowAgainForQuestionsAskedOfMe() {
        seedQuestion();
        seed("users/aspirant1", "username", "Candidate One", "aspirantId", "A1");
        for (int i = 10; i < 30; i++) {
            seed("questions/q" + i, "questionText", "Question " + i, "questionOwner", "other", "questionDate",
                    "05/03/2018 14:20:00", "questionId", "q" + i, "recipientCode", i < 20 ? "A2" : "A1");
        }
        signIn("aspirant1");
        MainActivity main = start();
        waitFor(() -> "A1".equals(prefs.getString("aspirantId", "")));
        ViewQuestionsActivity asked = fromMenu(main, R.id.action_questions_asked, ViewQuestionsActivity.class);
        scrollTo(asked, R.id.rcvQuestions, 0);
        scrollTo(asked, R.id.rcvQuestions, 20);
        for (View shown : shownRows(asked, R.id.rcvQuestions, 11, 20)) {
            assertTrue(shown.getLayoutParams().height != 0);
        }
    }

    /**
     * Covers the refusal of an empty answer, the three writes of a real answer, and that the
     * notifications and the tweet go out exactly once.
     */
    @Test
    public void answeringWritesNotifiesAndTweetsOnce() throws Exception {
        ViewQuestionsActivity asked = questionsAsked();
        click(row(asked, R.id.rcvQuestions, 0), R.id.answerLayout);
        AnswerQuestionActivity answer = opened(AnswerQuestionActivity.class);
        waitFor(() -> text(answer.getWindow().getDecorView(), R.id.questionOwnerName).equals("Asker"));
        assertEquals("Will you build roads?", text(answer.getWindow().getDecorView(), R.id.questionText));
        EditText answerText = (EditText) answer.findViewById(R.id.questionAnswer);

        click(answer.getWindow().getDecorView(), R.id.fab);
        assertEquals("Write something ...", answerText.getError().toString());
        assertNull(read("answers"));

        answerText.setText("Yes, all of them");
        click(answer.getWindow().getDecorView(), R.id.fab);
        waitFor(answer::isFinishing);
        // The new answer's key is not known in advance, so it is taken from the only entry under
        // the aspirant's own answers.
        String key = (String) ((Map<?, ?>) read("users/aspirant1/answers")).keySet().iterator().next();
        Map<?, ?> written = (Map<?, ?>) read("answers/" + key);
        assertEquals("Yes, all of them", written.get("answerText"));
        assertEquals("aspirant1", written.get("ownerId"));
        assertEquals("q1", written.get("questionId"));
        assertEquals(key, read("questions/q1/answers/" + key + "/answerId"));

        // The sends run off the main thread, so the test waits until the tweet and the other
        // user's notification have arrived.
        waitFor(() -> !twitter.statuses("YOUR_TWITTER_ACCESS_TOKEN").isEmpty() && !fcm.received("tokenOther").isEmpty());
        // A user added after the answer, followed by ten idle cycles of about 20 ms each, checks
        // that a later database change sends no second round: tokenThird must receive nothing.
        seed("users/third", "username", "Third", "firebaseId", "tokenThird");
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(20);
        }
        // The asker's token gets the your-question wording and the other token the general
        // wording, one message each.
        assertEquals(Arrays.asList("Ask The President: Candidate One answered your question on Ask The President App"),
                fcm.received("tokenAsker"));
        assertEquals(Arrays.asList("Ask The President: Candidate One answered a question on Ask The President App"),
                fcm.received("tokenOther"));
        assertTrue(fcm.received("tokenThird").isEmpty());
        // The tweet names the aspirant as Aspirant One, while the notifications use the username
        // Candidate One.
        assertEquals(Arrays.asList("Aspirant One answered a question on Ask The President app ^ATP"),
                twitter.statuses("YOUR_TWITTER_ACCESS_TOKEN"));
    }

    /**
     * Liking and then unliking as the asker must first add, then remove, both the like under
     * answer_likes and its id under the user, while the shown count goes 0, 1, 0.
     */
    @Test
    public void answerLikeRoundTrip() {
        seedQuestion();
        seed("users/aspirant1", "username", "Candidate One", "aspirantId", "A1");
        seed("answers/a1", "answerId", "a1", "answerText", "Yes", "ownerId", "aspirant1", "questionId", "q1");
        seed("questions/q1/answers/a1", "answerId", "a1");
        MainActivity main = start();
        // The answers link is clicked only once it has a listener, so the test waits for that
        // first.
        waitFor(() -> row(main, R.id.recyclerView, 0).findViewById(R.id.answersLayout).hasOnClickListeners());
        click(row(main, R.id.recyclerView, 0), R.id.answersLayout);
        MyQuestionAnswer answers = opened(MyQuestionAnswer.class);
        waitFor(() -> text(row(answers, R.id.recyclerView, 0), R.id.user_name).equals("Candidate One"));
        View header = answers.getWindow().getDecorView();
        assertEquals("Will you build roads?", text(header, R.id.question_text));
        assertEquals("Asker", text(header, R.id.question_owner_name));
        assertEquals("Asked Aspirant One", text(header, R.id.questionRespondent));
        assertEquals("1 Answers", text(header, R.id.number_of_comments));
        assertEquals("Yes", text(row(answers, R.id.recyclerView, 0), R.id.question_text));
        assertEquals("0 comments", text(row(answers, R.id.recyclerView, 0), R.id.comments));
        assertEquals("0 likes", text(row(answers, R.id.recyclerView, 0), R.id.likes));

        click(row(answers, R.id.recyclerView, 0), R.id.imgLike);
        waitFor(() -> text(row(answers, R.id.recyclerView, 0), R.id.likes).equals("1 likes"));
        String likeId = (String) read("users/asker/answer_likes/a1/likeId");
        assertEquals("asker", read("answer_likes/a1/" + likeId + "/likeOwner"));

        click(row(answers, R.id.recyclerView, 0), R.id.imgLike);
        waitFor(() -> text(row(answers, R.id.recyclerView, 0), R.id.likes).equals("0 likes"));
        assertNull(read("users/asker/answer_likes"));
        assertNull(read("answer_likes"));
    }

    /**
     * Likes and comments added to a20 to a29 after scrolling must not show in rows 0 to 9, so a
     * reused row must have dropped the listeners of the answer it showed before.
     */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void answerRowsShowTheirOwnCountsAfterScrollingAndLeaveNoListeners() throws Exception {
        seedQuestion();
        for (int i = 10; i < 30; i++) {
            seed("answers/a" + i, "answerId", "a" + i, "answerText", "Answer " + i, "ownerId", "other", "questionId", "q1");
            seed("questions/q1/answers/a" + i, "answerId", "a" + i);
        }
        MainActivity main = start();
        waitFor(() -> row(main, R.id.recyclerView, 0).findViewById(R.id.answersLayout).hasOnClickListeners());
        // The feed's own listener count is the baseline that closing the answers screen must
        // return to.
        int feedListeners = liveListeners();
        click(row(main, R.id.recyclerView, 0), R.id.answersLayout);
        MyQuestionAnswer answers = opened(MyQuestionAnswer.class);
        // Binding the last row and then the first one again makes the list reuse views.
        waitFor(() -> text(row(answers, R.id.recyclerView, 19), R.id.likes).equals("0 likes"));
        scrollTo(answers, R.id.recyclerView, 0);
        waitFor(() -> text(row(answers, R.id.recyclerView, 0), R.id.likes).equals("0 likes"));

        for (int i = 20; i < 30; i++) {
            seed("answers/a" + i + "/likes/l", "likeId", "l");
            seed("answers/a" + i + "/comments/c", "commentId", "c");
        }
        for (View shown : shownRows(answers, R.id.recyclerView, 0, 9)) {
            assertEquals("0 likes", text(shown, R.id.likes));
            assertEquals("0 comments", text(shown, R.id.comments));
        }
        close(answers);
        // Closing the screen must remove every listener the answers screen added.
        assertEquals(feedListeners, liveListeners());
    }
}
