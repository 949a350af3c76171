/*
 * A plain holder of four texts with getters and setters; nothing checks or converts them, and each
 * stays null until it is set.
 */
package gz.calrovia.lsecg.logic.user.database.module;

/**
 * The profile values a new user is asked to confirm, as shown text.
 */
public class UserConfirmInfo {
    private String confirmSex;
    private String confirmBirthday;
    /**
     * Height and weight are held as strings, so any unit or number format is left to whoever sets
     * them.
     */
    private String confirmHeight;
    private String confirmWeight;

    public String getConfirmSex() {
        return confirmSex;
    }

    public void setConfirmSex(String confirmSex) {
        this.confirmSex = confirmSex;
    }

    public String getConfirmBirthday() {
        return confirmBirthday;
    }

    public void setConfirmBirthday(String confirmBirthday) {
        this.confirmBirthday = confirmBirthday;
    }

    public String getConfirmHeight() {
        return confirmHeight;
    }

    public void setConfirmHeight(String confirmHeight) {
        this.confirmHeight = confirmHeight;
    }

    public String getConfirmWeight() {
        return confirmWeight;
    }

    public void setConfirmWeight(String confirmWeight) {
        this.confirmWeight = confirmWeight;
    }
}
