package com.drateto.securities.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the accounts page icons (files of the app's files directory) into the icon cache in the
 * background, with Glide.
 */
public class GlideUtility {

    private final Context context;

    public GlideUtility(Context context) {
        this.context = context.getApplicationContext();
    }

    public void doAsyncTaskLoadImage(final Activity activity, final LruCache<String, Bitmap> cache,
                                     final List<String> fileNames) {
        if (fileNames == null || fileNames.isEmpty()) {
            return;
        }
        final ArrayList<String> names = new ArrayList<>(fileNames);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String name : names) {
                    if (name == null || cache.get(name) != null) {
                        continue;
                    }
                    File file = context.getFileStreamPath(name);
                    if (!file.exists()) {
                        continue;
                    }
                    try {
                        Bitmap bitmap = Glide.with(context).asBitmap().load(file).submit().get();
                        if (bitmap != null) {
                            cache.put(name, bitmap);
                        }
                    } catch (Exception e) {
                        Logger.debug("GlideUtility: " + name, e);
                    }
                }
            }
        }, "GlideUtility").start();
    }
}
