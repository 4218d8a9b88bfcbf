// Stand-in for AndroidVideoCache's StorageUtils (see HttpProxyCacheServer): where the video cache lives.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    private StorageUtils() {
    }

    public static File getIndividualCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        return dir;
    }
}
