// Stand-in for AndroidVideoCache (com.danikula:videocache, a patched fork the app shipped; not served):
// told how much of a URL's cache file is available.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
