/*
 * One page of BlackListUser entries, with has_more for further pages.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class ClubBlackList {

    public List<BlackListUser> list;
    public boolean has_more;
}
