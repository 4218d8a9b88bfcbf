/*
 * Agreement payload with an id, a version string, a url and an effective_time kept as a string.
 */
package com.belraren.mobile.model.version;

public class GeneralAgreementInfo {

    public Agreement agreement;

    public static class Agreement {

        public int id;

        public String version;

        public String url;

        public String effective_time;
    }
}
