/*
 * Sets Glide's memory cache and bitmap pool to the sizes MemorySizeCalculator suggests for this
 * device, and puts the disk cache in the app's download directory with a fixed limit. Resizing
 * work runs on the shared single-thread executor. It also registers a factory so that
 * ImageStreamLoader models can be loaded as InputStreams.
 */
package com.valrevio.kdtk.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.valrevio.common.glide.ImageStreamLoader;
import com.valrevio.common.glide.InputStreamFactory;
import com.valrevio.download.ExecutorHelper;

import java.io.InputStream;

public class SimpleGlideModule implements GlideModule {
	
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int memoryCacheSize;
        
        // One calculator supplies both sizes, so the memory cache and bitmap pool are sized
        // against the same device memory figures.
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        
        // 设置内存
        memoryCacheSize = calculator.getMemoryCacheSize();
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));

        // 设置内存
        int bitmapPoolSize = calculator.getBitmapPoolSize();
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
        
        // 设置硬盘缓存
        int DISK_CACHE_SIZE = 1024 * 1024 * 100;//100M
        String downloadDirectoryPath = AppPaths.DOWNLOAD_DIR;
        // The limit is 1024 * 1024 * 100 = 104,857,600 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, DISK_CACHE_SIZE));
        
        // 单线程池处理
        builder.setResizeService(ExecutorHelper.getSingleExecutorService());
        
    }

    /**
     * After this registration, Glide can turn an ImageStreamLoader model into an InputStream
     * through InputStreamFactory.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
     // 注册loadProvider
        glide.register(ImageStreamLoader.class, InputStream.class,
        		new InputStreamFactory());

    }
}
