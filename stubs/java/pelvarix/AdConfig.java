/*
 * Stand-in for the pelvarix ad SDK, which is not rebuilt here: no ad server can be had.
 */
package pelvarix;

public class AdConfig {
    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    /** No ad is loaded, so no load window is set. */
    public long getLoadStartTime() {
        return 0;
    }

    public long getLoadEndTime() {
        return 0;
    }
}
