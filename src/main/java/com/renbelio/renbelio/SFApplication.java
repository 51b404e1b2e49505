/*
 * At app start, builds one set of image-display options that cache each loaded image both in
 * memory and on disk. These options are kept in the static Imageoptions field for app-wide use.
 */
package com.renbelio.renbelio;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SFApplication extends Application {

    // true while the Splash screen is shown
    public static boolean isopen = false;
    public static DisplayImageOptions Imageoptions;

    @Override
    public void onCreate() {
        super.onCreate();
        Imageoptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
