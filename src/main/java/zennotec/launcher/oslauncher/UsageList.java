package zennotec.launcher.oslauncher;

/**
 * A package and its time in the foreground, in seconds.
 */
public class UsageList {

    private String packName;
    private float totaltime;

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public float getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(float totaltime) {
        this.totaltime = totaltime;
    }
}
