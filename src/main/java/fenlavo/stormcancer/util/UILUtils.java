/*
 * Shows an image from a URI in an ImageView through the shared Universal-Image-Loader instance,
 * which must already be initialized. The same placeholder resource is used while loading, for an
 * empty URI and on failure.
 */
package fenlavo.stormcancer.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Universal-Image-Loader 加载图片（http:// 与 file://）
 */
public class UILUtils {

    public static void loadImg(String uri, ImageView imageView, int defaultResId) {
        // Built anew on each call. Images are cached in memory only, since no disk cache is set
        // here.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
