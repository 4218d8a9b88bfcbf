/*
 * Serializable user entry for follow and friend lists. Identity rests only on user_id, so equals
 * and hashCode ignore every other field, and viewType is filled in on the client by list builders
 * such as FriendsInfo.
 */
package com.belraren.mobile.model.friends;

import com.belraren.mobile.model.personal.UserInfo;

import java.io.Serializable;
import java.util.List;

public class Follower implements Serializable {

    private static final long serialVersionUID = 1896944556627371485L;

    public String user_id;
    public String nick_name;
    public String avatar;
    public String moyin_id;
    public String birthday;
    public int gender;
    public int age;
    public int constellation;
    public String rules;
    public String signature;
    public boolean followed;
    public UserInfo.LabelTypes new_type;

    // Non-Server
    public int viewType;

    /**
     * Two followers with the same user_id are equal, and two with null ids are also equal.
     * hashCode returns 0 for a null id, which keeps it consistent with this rule.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Follower)) {
            return false;
        }
        String other = ((Follower) o).user_id;
        return user_id == null ? other == null : user_id.equals(other);
    }

    @Override
    public int hashCode() {
        return user_id == null ? 0 : user_id.hashCode();
    }

    public static class LabelTypes {
        public long id;
        public String image;
        public String type_name;
        public List<String> location;
    }
}
