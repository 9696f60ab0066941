/*
 * Holds a comment's text, id, owner and date as properties that Firebase maps through the getters
 * and setters. The four-argument constructor gives the full record, and the one-argument
 * constructor gives the copy that holds only the id.
 */
package btc.askthepresident.NewPost;

/**
 * Firebase data model for a comment. The full comment sits under "question_comments"; the copies
 * under the question and the user hold only the id.
 */
public class PostComment {
    String commentText, commentId, commentOwner, commentDate;

    /**
     * Firebase needs this no-argument constructor to rebuild a PostComment from a snapshot.
     */
    public PostComment() {

    }

    /**
     * Every field except commentId stays null, which gives the copy that holds only the id.
     */
    public PostComment(String commentId) {
        this.commentId = commentId;
    }

    public PostComment(String commentText, String commentId, String commentOwner, String commentDate) {
        this.commentText = commentText;
        this.commentId = commentId;
        this.commentOwner = commentOwner;
        this.commentDate = commentDate;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentOwner() {
        return commentOwner;
    }

    public void setCommentOwner(String commentOwner) {
        this.commentOwner = commentOwner;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
