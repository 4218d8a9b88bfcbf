/*
 * Holds the socket event names and private-message paths shared between SocketIOClient and its
 * callers. After connecting, the client emits AUTHENTICATION_EVENT with the stored user id and
 * token. The server's AUTHENTICATED_EVENT or UNAUTHORIZED_EVENT reply then sets the client's
 * authentication status.
 */
package com.belraren.library.http.communication;

public class SocketConstants {

    // Emitters
    public static final String AUTHENTICATION_EVENT = "authentication";

    // Listeners
    public static final String AUTHENTICATED_EVENT = "authenticated";
    /**
     * This reply drives SocketIOClient into AUTHENTICATION_ERROR and onAuthenticationFailed.
     */
    public static final String UNAUTHORIZED_EVENT = "unauthorized";
    public static final String MSG_REFRESH_EVENT= "msg_refresh";
    public static final String RECENT_UPLOADS_EVENT= "recent_uploads";
    public static final String PUSH_EVENT= "push";

	public static final String HOME_RECORDING_EVENT = "home_recording";

    // Private Message
    public static final String PMSG_LIST_PATH = "pmsg/v1/list";
    public static final String PMSG_SAY_PATH = "pmsg/v1/say";
    public static final String PMSG_SAID_PATH = "pmsg/v1/said";
    public static final String PMSG_READ_PATH = "pmsg/v1/read";
    public static final String PMSG_DEL_PATH = "pmsg/v1/del";
    public static final String PMSG_MSGLIST_PATH = "pmsg/v1/msglist";
    public static final String PMSG_DELALL_PATH = "pmsg/v1/delall";
    public static final String PMSG_SILENCE_PATH = "pmsg/v1/silence";
    public static final String PMSG_SILENCE_STATUS_PATH = "pmsg/v1/silence_status";
    public static final String PMSG_UNREAD_COUNT_PATH = "pmsg/v1/unread_count";

}
