/*
 * Wraps a list of FolloweeActivityAndVideoInfo entries, one per user.
 */
package com.belraren.mobile.model.personal;

import java.util.List;

public class FolloweeActivityAndVideo {

    public List<FolloweeActivityAndVideoInfo> users;

}
