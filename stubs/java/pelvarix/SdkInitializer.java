/*
 * Stand-in for the pelvarix ad SDK, which is not rebuilt here: no ad server can be had.
 */
package pelvarix;

public class SdkInitializer {
    /** Nothing to set up without an ad server. */
    public static void init(android.content.Context context) {
    }
}
