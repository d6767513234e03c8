/*
 * Plain holder for one contact's data: a display name, an image string, a numeric id, a starred
 * value, a contact count and a lookup key. Each field is written by its setter and read back
 * unchanged by its getter, with no checks, so a field that was never set stays null or zero.
 */
package zennotec.launcher.oslauncher.search;

public class ContactsSingle {

    private String CONTACT_NAME;
    private String CONTACT_IMAGE;
    private long CONTACT_ID;
    /**
     * Kept as an int, not a boolean; it holds whatever value the caller passes in.
     */
    private int STARRED;
    private int TIMES_CONTACTED;
    private String LOOK_UP_KEY;

    public String getCONTACT_NAME() {
        return CONTACT_NAME;
    }

    public void setCONTACT_NAME(String CONTACT_NAME) {
        this.CONTACT_NAME = CONTACT_NAME;
    }

    public String getCONTACT_IMAGE() {
        return CONTACT_IMAGE;
    }

    public void setCONTACT_IMAGE(String CONTACT_IMAGE) {
        this.CONTACT_IMAGE = CONTACT_IMAGE;
    }

    public long getCONTACT_ID() {
        return CONTACT_ID;
    }

    public void setCONTACT_ID(long CONTACT_ID) {
        this.CONTACT_ID = CONTACT_ID;
    }

    public int getSTARRED() {
        return STARRED;
    }

    public void setSTARRED(int STARRED) {
        this.STARRED = STARRED;
    }

    public int getTIMES_CONTACTED() {
        return TIMES_CONTACTED;
    }

    public void setTIMES_CONTACTED(int TIMES_CONTACTED) {
        this.TIMES_CONTACTED = TIMES_CONTACTED;
    }

    public String getLOOK_UP_KEY() {
        return LOOK_UP_KEY;
    }

    public void setLOOK_UP_KEY(String LOOK_UP_KEY) {
        this.LOOK_UP_KEY = LOOK_UP_KEY;
    }
}
