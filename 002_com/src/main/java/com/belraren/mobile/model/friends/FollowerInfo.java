/*
 * One page of followees with the total count and a has-more flag.
 */
package com.belraren.mobile.model.friends;

import java.util.List;

public class FollowerInfo {

    public List<Follower> followees;
    public int total;
    public boolean has_more;
}
