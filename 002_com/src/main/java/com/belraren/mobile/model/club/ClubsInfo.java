/*
 * Holds a list of ClubInfo entries as a single public field.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class ClubsInfo {
    public List<ClubInfo> clubs;
}
