/*
 * Holds the single process-wide ImageLoader and the URL-to-headers table that the Fresco loader
 * reads. init must run before getLoader or getInstance return a non-null loader.
 */
package com.belraren.library.image;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageLoaderHelper {

    private static ImageLoader loader;

    private static final int MAX_CACHE_SIZE = 150;

    /**
     * Insertion-ordered, so once a put raises the size above 150 the earliest-inserted URL is
     * dropped; for example, the 151st distinct URL evicts the first. Putting a URL again keeps its
     * old position.
     */
    private static Map<String, Map<String, String>> headersCache = new LinkedHashMap<String, Map<String, String>>(MAX_CACHE_SIZE) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Map<String, String>> entry) {
            return size() > MAX_CACHE_SIZE;
        }

    };

    public static ImageLoader getLoader(){
        return loader;
    }

    /**
     * The same loader as getLoader(), for callers that load through getInstance().
     */
    public static ImageLoader getInstance() {
        return loader;
    }

    public static void releaseLoader(){
        if (loader != null){
            loader.release();
        }
    }

    public static void init(Context context, Strategy strategy){

        switch (strategy){
            case Fresco:
                loader = LoaderHolder.instance;
                break;
        }

        loader.init(context);
    }

    public static void putCacheEntry(String url,Map<String, String> headers){
        headersCache.put(url,headers);
    }

    private static class LoaderHolder{
        /**
         * Created once, on first access of LoaderHolder, and given the live headersCache map.
         */
        private static final ImageLoader instance = new FrescoImageLoader(headersCache);
    }

    public enum Strategy{
        Fresco
    }

}
