/*
 * Upload reply holding only a url, without the public_url and headers of the chat version.
 */
package com.belraren.mobile.model.club;

public class ResponseUploadUrl {

    public UploadConfig upload_config;

    public class UploadConfig {
        public String url;
    }
}
