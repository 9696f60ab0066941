/*
 * Holds one like as strings: its id, its owner, its date and the id of the answer it belongs to.
 * Fields that were not set stay null.
 */
package btc.askthepresident.Like;

public class Like {
    String likeId,likeOwner,likeDate,answerId;

    /**
     * Sets only likeId, leaving owner, date and answer id null.
     */
    public Like(String likeId) {
        this.likeId = likeId;
    }
    public Like() {

    }

    /**
     * Sets all four fields; the answer id is the last argument.
     */
    public Like(String likeId, String likeOwner, String likeDate, String answerId) {
        this.likeId = likeId;
        this.likeOwner = likeOwner;
        this.likeDate = likeDate;
        this.answerId=answerId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getLikeId() {
        return likeId;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
    }

    public String getLikeOwner() {
        return likeOwner;
    }

    public void setLikeOwner(String likeOwner) {
        this.likeOwner = likeOwner;
    }

    public String getLikeDate() {
        return likeDate;
    }

    public void setLikeDate(String likeDate) {
        this.likeDate = likeDate;
    }
}
