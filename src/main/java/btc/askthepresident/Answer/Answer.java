/*
 * Plain data holder whose five fields Firebase maps through the public getters and setters. The
 * five-argument constructor builds the full record, and the one-argument constructor builds the
 * copy that holds only the id.
 */
package btc.askthepresident.Answer;

/**
 * Firebase data model for an answer. The full answer sits under "answers"; the copies under the
 * question and the user hold only the id.
 */
public class Answer {
    String ownerId, questionId, answerId, answerText, answerDate;

    /**
     * Firebase needs this no-argument constructor to rebuild an Answer from a snapshot; without
     * it, reading an Answer back fails.
     */
    public Answer() {

    }

    /**
     * Every field except answerId stays null, which gives the copy that holds only the id.
     */
    public Answer(String answerId) {
        this.answerId = answerId;
    }

    public Answer(String ownerId, String questionId, String answerId, String answerText, String answerDate) {
        this.ownerId = ownerId;
        this.questionId = questionId;
        this.answerId = answerId;
        this.answerText = answerText;
        this.answerDate = answerDate;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(String answerDate) {
        this.answerDate = answerDate;
    }
}
