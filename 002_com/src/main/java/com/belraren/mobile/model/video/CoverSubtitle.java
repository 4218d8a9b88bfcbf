/*
 * Cover subtitle that round-trips through a base64-encoded JSON string. toString encodes the four
 * fields as JSON and then base64, and the String constructor decodes and parses such a string back
 * into the fields. The four-argument and no-argument constructors build instances directly.
 */
package com.belraren.mobile.model.video;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverSubtitle {

    public String style_id;
    public int x_axis;
    public int y_axis;
    public String text;

    /**
     * Both style_id and text must be non-blank; the coordinates are not checked.
     */
    public boolean isValidData() {
        return !StringUtils.isNullOrEmptyTrimmed(style_id) && !StringUtils.isNullOrEmptyTrimmed(text);
    }

    @NonNull
    @Override
    public String toString() {
        // A JSONException is swallowed, so a failed put leaves that key out. The returned value is
        // base64 text, not readable JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("style_id", style_id);
            jsonObject.put("x_axis", x_axis);
            jsonObject.put("y_axis", y_axis);
            jsonObject.put("text", text);
        } catch (JSONException e) {
        }
        return StringUtils.base64Encode(jsonObject.toString());
    }

    public CoverSubtitle() {
        // for json object conversion
    }

    /**
     * Blank input, or any failure while decoding or parsing, leaves the defaults: null strings and
     * zero coordinates. isValidData rejects that result.
     */
    public CoverSubtitle(String jsonData) {
        if (StringUtils.isNullOrEmptyTrimmed(jsonData)) {
            return;
        }
        String json = StringUtils.base64Decode(jsonData);
        try {
            // A null parse result throws at the field copy below, which the catch absorbs, and the
            // fields keep their defaults.
            CoverSubtitle subtitle = JSON.parseObject(json, CoverSubtitle.class);
            style_id = subtitle.style_id;
            x_axis = subtitle.x_axis;
            y_axis = subtitle.y_axis;
            text = subtitle.text;
        } catch (Exception e) {

        }
    }

    public CoverSubtitle(String style_id, int x_axis, int y_axis, String text) {
        this.style_id = style_id;
        this.x_axis = x_axis;
        this.y_axis = y_axis;
        this.text = text;
    }
}
