/*
 * Holds an upload target url and its request headers as a fastjson JSONObject.
 */
package com.belraren.mobile.model.personal;

import com.alibaba.fastjson.JSONObject;

/**
 * 上传配置
 */
public class UploadConfig {
    public String url;
    public JSONObject headers;
}
