/*
 * A ClubMember entry plus creator_name, used in ClubBlackList pages.
 */
package com.belraren.mobile.model.club;

public class BlackListUser extends ClubMember {

    public String creator_name;
}
