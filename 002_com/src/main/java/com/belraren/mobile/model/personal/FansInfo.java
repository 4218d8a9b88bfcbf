/*
 * Holds one page of follower UserInfo entries and whether more remain.
 */
package com.belraren.mobile.model.personal;

import java.util.ArrayList;

public class FansInfo {
    public boolean has_more;
    public ArrayList<UserInfo> followers;
}
