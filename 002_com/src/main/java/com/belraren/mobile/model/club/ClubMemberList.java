/*
 * One page of ClubMember data, with has_more for further pages.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class ClubMemberList {

    public List<ClubMember> data;
    public boolean has_more;
}
