/*
 * Agreement notice payload with a title, a message, a link with its label, and the text for the
 * acknowledge button.
 */
package com.belraren.mobile.model.version;

public class RocketAgreementInfo {

    public Agreement agreement;

    public static class Agreement {

        public int id;

        public String create_time;

        public String title;

        public String message;

        public String url;

        public String url_text;

        public String iknow_button_text;
    }
}
