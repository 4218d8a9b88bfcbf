/*
 * Public-field model wrapping a list of Content entries, each pairing a user id with a recording
 * id.
 */
package com.belraren.mobile.model.websocket;

import java.util.List;

public class RecentUpload {
    public List<Content> result;

    /**
     * Delegates to the list's toString, which prints each entry in Content's format.
     */
    @Override
    public String toString() {
        return "RecentUpload{" +
                "result=" + result +
                '}';
    }

    public static class Content {
        public String user_id;
        public String recording_id;

        @Override
        public String toString() {
            return "Content{" +
                    "user_id='" + user_id + '\'' +
                    ", recording_id='" + recording_id + '\'' +
                    '}';
        }
    }
}
