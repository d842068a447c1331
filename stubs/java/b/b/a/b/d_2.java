/*
 * Stand-in for Universal Image Loader's ImageLoader under ProGuard's renamed names; it hands on to
 * the served com.nostra13.universalimageloader 1.9.5.
 */
package b.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 instance = new d_2();

    /** getInstance */
    public static d_2 b() {
        return instance;
    }

    /** init */
    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.configuration);
    }

    /** displayImage */
    public void a(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
