package com.facebook.appevents;

/**
 * Stand-in for the Facebook SDK's app-event names and parameter keys (the values the SDK uses).
 */
public class AppEventsConstants {
    public static final String EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
