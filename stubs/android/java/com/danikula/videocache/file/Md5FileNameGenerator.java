// Stand-in for AndroidVideoCache's Md5FileNameGenerator (see HttpProxyCacheServer): the cache file name of a URL,
// md5 of the URL plus its short extension.
package com.danikula.videocache.file;

import android.net.Uri;

import java.security.MessageDigest;

public class Md5FileNameGenerator {
    public String generate(String url) {
        String path = Uri.parse(url).getPath();
        String ext = "";
        if (path != null) {
            int dot = path.lastIndexOf('.'), slash = path.lastIndexOf('/');
            if (dot > slash && path.length() - dot - 1 <= 4 && path.length() - dot > 1) ext = "." + path.substring(dot + 1);
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb + ext;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
