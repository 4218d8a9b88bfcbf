// Stand-in for AndroidVideoCache's HeaderInjector (see HttpProxyCacheServer): extra request headers per URL.
package com.danikula.videocache.headers;

import java.util.Map;

public interface HeaderInjector {
    Map<String, String> addHeaders(String url);
}
