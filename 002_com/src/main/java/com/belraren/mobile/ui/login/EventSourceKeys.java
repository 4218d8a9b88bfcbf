/*
 * Holds string constants that name where an action started, such as following, liking, commenting,
 * recording or a given tab, plus one for a login started by an auth error. ACTIVITY_ENTRY holds
 * the same value as ACTIVITY, so a receiver comparing the strings cannot tell the two apart.
 */
package com.belraren.mobile.ui.login;

public class EventSourceKeys {
    public static final String LOGIN_FROM_AUTH_ERROR = "login_from_request_auth_error";

    public static final String FOLLOW = "follow";

    public static final String LIKE = "like";

    public static final String ROCKET = "rocket";

    public static final String COMMENT = "comment";
    public static final String REWARD_ICON = "reward_icon";
    public static final String TASK_TAB = "task_tab";

    public static final String MY_INFO_TAB = "my_info_tab";

    public static final String RECORD = "record";
    public static final String MUSIC_JOIN = "music_join";
    public static final String TOPIC_JOIN = "topic_join";
    public static final String FACEU_JOIN = "faceu_join";
    public static final String ACTIVITY = "activity";

    public static final String ACTIVITY_ENTRY = "activity";

    public static final String MESSAGE_BOX = "message_box";

    public static final String DISLIKE = "dislike";

    public static final String CLUB_TAB = "club_tab";
}
