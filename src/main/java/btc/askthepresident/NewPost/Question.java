/*
 * Data object for one question as stored in Firebase, with every field a string, including the
 * date kept as text in "dd/MM/yyyy HH:mm:ss" form. The no-argument constructor and getter/setter
 * pairs let the Firebase deserializer build it from a snapshot, as getValue(Question.class) does
 * in the activity. The constructors differ only in which optional fields they fill; any field not
 * passed stays null.
 */
package btc.askthepresident.NewPost;

public class Question  {
    /**
     * recipientCode is a key into presidentialAspirants; null means the question has no recipient.
     * visible is kept as a string, not a boolean.
     */
    String questionText, questionDate, questionOwner, questionPic, questionId, recipientCode,visible;

    /**
     * Leaves recipientCode and visible null.
     */
    public Question(String questionText, String questionOwner, String questionPic, String questionDate, String questionId) {
        this.questionText = questionText;
        this.questionOwner = questionOwner;
        this.questionPic = questionPic;
        this.questionDate = questionDate;
        this.questionId = questionId;

    }

    public Question(String questionText, String questionOwner, String questionPic,
                    String questionDate, String questionId, String recipientCode,String visible) {
        this.questionText = questionText;
        this.questionOwner = questionOwner;
        this.questionPic = questionPic;
        this.questionDate = questionDate;
        this.questionId = questionId;
        this.recipientCode = recipientCode;
        this.visible = visible;
    }

    /**
     * Same as the full constructor except that visible stays null.
     */
    public Question(String questionText, String questionOwner, String questionPic, String questionDate, String questionId, String recipientCode) {
        this.questionText = questionText;
        this.questionOwner = questionOwner;
        this.questionPic = questionPic;
        this.questionDate = questionDate;
        this.questionId = questionId;
        this.recipientCode = recipientCode;
    }

    /**
     * Needed by the Firebase deserializer, which creates the object and then fills it through the
     * setters.
     */
    public Question(){

    }

    /**
     * Only the id is set; every other field stays null.
     */
    public Question(String questionId){
        this.questionId = questionId;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getRecipientCode() {
        return recipientCode;
    }

    public void setRecipientCode(String recipientCode) {
        this.recipientCode = recipientCode;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionOwner() {
        return questionOwner;
    }

    public void setQuestionOwner(String questionOwner) {
        this.questionOwner = questionOwner;
    }

    public String getQuestionPic() {
        return questionPic;
    }

    public void setQuestionPic(String questionPic) {
        this.questionPic = questionPic;
    }

    public String getQuestionDate() {
        return questionDate;
    }

    public void setQuestionDate(String questionDate) {
        this.questionDate = questionDate;
    }
}
