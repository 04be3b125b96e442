/*
 * Configures the process-wide Universal Image Loader singleton once, when the application process
 * starts, so every later ImageLoader.getInstance() call uses these thread, cache and default
 * display settings. It also keeps the Application object in a static field.
 */
package com.km.photo.objecterase;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class
            .getSimpleName();

    private static ApplicationController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the loader is configured. Application.onCreate runs before any activity is
        // created, so the field is already set when screens exist.
        instance = this;
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        // These are the defaults for any request that passes no options of its own: the loader
        // drawable shows while loading, results are cached in memory and on disk, and decoded
        // images are scaled to the exact target size. The configuration that follows uses five
        // loader threads at priority 4. It keeps only one decoded size per image in memory and
        // names disk files by the hash code of the image URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The LruMemoryCache holds at most 10 MiB (10 * 1024 * 1024 bytes) of decoded images.
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(5)
                        .threadPriority(4)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new WeakMemoryCache())
                        .memoryCache(new LruMemoryCache(10 * 1024 * 1024))

                        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())

                        .defaultDisplayImageOptions(options)
                        .build());

    }
}
