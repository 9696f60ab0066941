/*
 * Holds one about entry as strings: its id, who posted it, when it was edited and the text itself.
 * Fields a constructor or setter has not filled stay null.
 */
package btc.askthepresident.AssignRoles;

public class AboutDetails {
    String aboutId,postedBy,editedtDate,aboutText;

    public AboutDetails() {

    }


    /**
     * Sets only the id, leaving the poster, date and text null.
     */
    public AboutDetails(String aboutId) {
        this.aboutId = aboutId;
    }

    /**
     * The id is the third argument here, not the first, so callers must pass poster and date first
     * and the text last.
     */
    public AboutDetails(String postedBy, String editedtDate, String aboutId, String aboutText) {
        this.postedBy = postedBy;
        this.editedtDate = editedtDate;
        this.aboutId = aboutId;
        this.aboutText = aboutText;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getEditedtDate() {
        return editedtDate;
    }

    public void setEditedtDate(String editedtDate) {
        this.editedtDate = editedtDate;
    }

    public String getAboutId() {
        return aboutId;
    }

    public void setAboutId(String aboutId) {

        this.aboutId = aboutId;
    }

    public String getAboutText() {
        return aboutText;
    }

    public void setAboutText(String aboutText) {
        this.aboutText = aboutText;
    }
}
