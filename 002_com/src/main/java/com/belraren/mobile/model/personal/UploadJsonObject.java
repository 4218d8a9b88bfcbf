/*
 * Has one field, which holds the UploadConfig for an upload.
 */
package com.belraren.mobile.model.personal;

/**
 * Json最上层的那个Class
 */
public class UploadJsonObject {
    public UploadConfig upload_config;
}
