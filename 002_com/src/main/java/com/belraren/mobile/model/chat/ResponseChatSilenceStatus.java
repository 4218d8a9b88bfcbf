/*
 * Silence status reply wrapping one data record.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatSilenceStatus extends ResponseChatBase {

    public ResponseChatSilenceData silence_status;

    public static class ResponseChatSilenceData {
        public int enabled;
        public String user_id;
        public String silence_user_id;
        public String lastModified;

        /**
         * Only enabled == 1 counts as on; 0, -1 or 2 all return false.
         */
        public boolean isEnable() {
            return enabled == 1;
        }
    }
}
