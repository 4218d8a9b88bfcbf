/*
 * Holds one page of FolloweeInfo users with a total count and has_more flag.
 */
package com.belraren.mobile.model.personal;

import java.util.List;

public class FolloweesActivityInfo {
    public int total;
    public boolean has_more;
    public List<FolloweeInfo> users;
}
