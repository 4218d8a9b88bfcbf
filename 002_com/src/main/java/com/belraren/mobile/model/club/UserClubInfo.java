/*
 * Wraps a list of full ClubInfo records.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class UserClubInfo {
    public List<ClubInfo> clubs;
}
