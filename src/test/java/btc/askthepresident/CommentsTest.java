/*
 * Drives the single-question screen opened from a feed row's comments area. User other is signed
 * in, asker owns the question, and a third user also exists. The tests check that a comment is
 * written under the commenter, the question and the shared comment node, and that posting notifies
 * every other user through FcmServer. They also check that question and comment likes toggle on
 * and off, and that recycled comment rows keep showing only their own like counts.
 */
package btc.askthepresident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import btc.askthepresident.NewPost.SinglePostActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CommentsTest extends AppTest {
    /**
     * Colour expected at the centre of a like icon once the signed-in user has liked the item.
     */
    private static final int LIKED = Color.rgb(214, 40, 40);

    /** The asker's question, opened from the feed's comments area by another user. */
    private SinglePostActivity openComments() {
        seedQuestion();
        seed("users/third", "username", "Third", "firebaseId", "tokenThird");
        // Replaces the asker sign-in made by seedQuestion, so the viewer does not own the
        // question.
        signIn("other");
        MainActivity main = start();
        // The row gets its click listener only once it is bound, so the test waits for it rather
        // than clicking a bare view.
        waitFor(() -> row(main, R.id.recyclerView, 0).findViewById(R.id.commentLayout).hasOnClickListeners());
        click(row(main, R.id.recyclerView, 0), R.id.commentLayout);
        SinglePostActivity post = opened(SinglePostActivity.class);
        // The owner's name appearing shows that both the question and its owner's record have
        // loaded.
        waitFor(() -> text(post.getWindow().getDecorView(), R.id.user_name).equals("Asker"));
        return post;
    }

    @Test
    public void postingACommentShowsItAndNotifiesTheOthers() {
        SinglePostActivity post = openComments();
        assertEquals("Will you build roads?", text(post.getWindow().getDecorView(), R.id.question_text));
        assertEquals("Asked Aspirant One", text(post.getWindow().getDecorView(), R.id.questionRespondent));
        assertEquals("0 comments", text(post.getWindow().getDecorView(), R.id.comments));
        assertEquals("0 likes", text(post.getWindow().getDecorView(), R.id.likes));
        EditText box = (EditText) post.findViewById(R.id.commentBox);

        click(post.getWindow().getDecorView(), R.id.fab);
        // An empty box only sets an error on the field, and nothing reaches question_comments.
        assertEquals("Write a comment", box.getError().toString());
        assertNull(read("question_comments"));

        // The trailing space is expected to be trimmed from both the stored and the shown text.
        box.setText("Tar them all ");
        click(post.getWindow().getDecorView(), R.id.fab);
        assertEquals("", box.getText().toString());
        waitFor(() -> text(row(post, R.id.recyclerView, 0), R.id.commentOwnerName).equals("Other"));
        assertEquals("Tar them all", text(row(post, R.id.recyclerView, 0), R.id.commentText));
        assertEquals("0 Likes", text(row(post, R.id.recyclerView, 0), R.id.numberOfCommentLikes));
        assertEquals("1 comments", text(post.getWindow().getDecorView(), R.id.comments));
        // The comment's generated key comes from the commenter's own list. It must equal the id
        // stored under the question, and the shared node must record other as the owner.
        String key = (String) ((Map<?, ?>) read("users/other/question_comments")).keySet().iterator().next();
        assertEquals(key, read("questions/q1/comments/" + key + "/commentId"));
        assertEquals("other", read("question_comments/" + key + "/commentOwner"));

        // The test waits for both deliveries. The owner gets a different wording from the third
        // user, and the commenter gets nothing.
        waitFor(() -> !fcm.received("tokenThird").isEmpty() && !fcm.received("tokenAsker").isEmpty());
        assertEquals(Arrays.asList("Ask The President: Other commented on your question on Ask The President App"),
                fcm.received("tokenAsker"));
        assertEquals(Arrays.asList("Ask The President: Other commented on a question on Ask The President App"),
                fcm.received("tokenThird"));
        assertEquals(Collections.emptyList(), fcm.received("tokenOther"));
    }

    @Test
    public void questionLikeRoundTrip() {
        SinglePostActivity post = openComments();

        click(post.getWindow().getDecorView(), R.id.imgLike);
        waitFor(() -> text(post.getWindow().getDecorView(), R.id.likes).equals("1 likes"));
        waitFor(() -> colour(post.findViewById(R.id.imgLike)) == LIKED);
        // The like's generated id is found through the liker's record and must lead to a like
        // owned by that user.
        String likeId = (String) read("users/other/question_likes/q1/likeId");
        assertEquals("other", read("question_likes/q1/" + likeId + "/likeOwner"));

        click(post.getWindow().getDecorView(), R.id.imgLike);
        waitFor(() -> text(post.getWindow().getDecorView(), R.id.likes).equals("0 likes"));
        // Unliking removes the nodes entirely, so reads give null rather than an empty map.
        assertNull(read("users/other/question_likes"));
        assertNull(read("question_likes"));
    }

    @Test
    public void commentLikeRoundTrip() {
        // A comment by asker exists before the screen opens, linked from the question by its id.
        seed("question_comments/c1", "commentText", "Good one", "commentId", "c1", "commentOwner", "asker");
        seed("questions/q1/comments/c1", "commentId", "c1");
        SinglePostActivity post = openComments();
        waitFor(() -> text(row(post, R.id.recyclerView, 0), R.id.numberOfCommentLikes).equals("0 Likes"));

        click(row(post, R.id.recyclerView, 0), R.id.imgCommentLike);
        waitFor(() -> text(row(post, R.id.recyclerView, 0), R.id.numberOfCommentLikes).equals("1 Likes"));
        waitFor(() -> colour(row(post, R.id.recyclerView, 0).findViewById(R.id.imgCommentLike)) == LIKED);
        String likeId = (String) read("users/other/question_comment_likes/c1/likeId");
        assertEquals("other", read("question_comments/c1/likes/" + likeId + "/likeOwner"));
        // A comment like lands in three places: the liker's record, the comment's own likes and
        // the shared question_comment_likes node.
        assertTrue(read("question_comment_likes/c1/" + likeId) != null);

        click(row(post, R.id.recyclerView, 0), R.id.imgCommentLike);
        waitFor(() -> text(row(post, R.id.recyclerView, 0), R.id.numberOfCommentLikes).equals("0 Likes"));
        assertNull(read("users/other/question_comment_likes"));
        assertNull(read("question_comments/c1/likes"));
    }

    /**
     * A 400dp square screen fits only some of the twenty comments. Scrolling to the end and back
     * therefore recycles and rebinds rows.
     */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void commentRowsShowTheirOwnLikesAfterScrolling() {
        for (int i = 10; i < 30; i++) {
            seed("question_comments/c" + i, "commentText", "Comment " + i, "commentId", "c" + i, "commentOwner", "asker");
            seed("questions/q1/comments/c" + i, "commentId", "c" + i);
        }
        SinglePostActivity post = openComments();
        scrollTo(post, R.id.recyclerView, 19);
        waitFor(() -> text(row(post, R.id.recyclerView, 19), R.id.numberOfCommentLikes).equals("0 Likes"));
        scrollTo(post, R.id.recyclerView, 0);
        waitFor(() -> text(row(post, R.id.recyclerView, 0), R.id.numberOfCommentLikes).equals("0 Likes"));

        // Likes then arrive for c20 to c29 only. Every row at positions 0 to 9 that is still laid
        // out must keep 0 Likes, which fails if a recycled row shows a count from a comment it
        // held earlier.
        for (int i = 20; i < 30; i++) {
            seed("question_comment_likes/c" + i + "/l", "likeId", "l");
        }
        for (View shown : shownRows(post, R.id.recyclerView, 0, 9)) {
            assertEquals("0 Likes", text(shown, R.id.numberOfCommentLikes));
        }
    }
}
