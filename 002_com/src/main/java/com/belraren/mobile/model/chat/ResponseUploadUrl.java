/*
 * Upload reply whose config gives an upload url, a public_url and request headers held as a
 * fastjson JSONObject.
 */
package com.belraren.mobile.model.chat;

import com.alibaba.fastjson.JSONObject;

public class ResponseUploadUrl {

    public UploadConfig upload_config;

    public class UploadConfig {
        public String url;
        public String public_url;
        public JSONObject headers;
    }
}
