/*
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration and its Builder (b_2) under
 * ProGuard's renamed names; it hands on to the served com.nostra13.universalimageloader 1.9.5.
 * b_2.a(c_2) sets defaultDisplayImageOptions, b_2.a() builds.
 */
package b.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class b_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public b_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** defaultDisplayImageOptions */
        public b_2 a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /** build */
        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
