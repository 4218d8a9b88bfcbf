/*
 * Serializable holder of a club id that is fixed at construction. Its package-private constructor
 * leaves creation to code in this package, such as its two subclasses.
 */
package com.belraren.mobile.model.club;

import java.io.Serializable;

public class ClubAnnouncementActivityParams implements Serializable {

    private static final long serialVersionUID = -8398802586553758946L;
    private final String mClubId;

    ClubAnnouncementActivityParams(String clubId) {
        mClubId = clubId;
    }

    public String getClubId() {
        return mClubId;
    }
}
