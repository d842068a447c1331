/*
 * Stand-in for Universal Image Loader's DisplayImageOptions and its Builder (b_2) under ProGuard's
 * renamed names; it hands on to the served com.nostra13.universalimageloader 1.9.5.
 * b_2.a(boolean) sets cacheInMemory, b_2.b(boolean) cacheOnDisk, b_2.a(int) showImageOnLoading,
 * b_2.a() builds.
 */
package b.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class b_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** cacheInMemory */
        public b_2 a(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** cacheOnDisk */
        public b_2 b(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** showImageOnLoading */
        public b_2 a(int drawableId) {
            builder.showImageOnLoading(drawableId);
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
