/*
 * Holds a created recording, an upload type code and an upload config with a target url, a
 * JSONObject of headers and a play url.
 */
package com.belraren.mobile.model.record;

import com.alibaba.fastjson.JSONObject;

public class RecordCreate {

    public int video_upload_type;
    public Record recording;

    /**
     * Upload type value 2, the only upload type constant declared here.
     */
    public static final int UPLOAD_TO_AWS  = 2;

    /**
     * Both Record and UploadConfig are non-static inner classes, so each instance holds a
     * reference to an enclosing RecordCreate.
     */
    public class Record {
        public String id;
        public String user_id;
        public String url;
        public String topic_id;
        public String song_id;
        public String description;
        public String static_cover_url;
        public String dynamic_cover_url;
        public int status;
        public int singer_id;
        public int deleted;
    }

    public UploadConfig upload_config;

    public class UploadConfig {
        public String url;
        public JSONObject headers;
        public String play_url;
    }

}
