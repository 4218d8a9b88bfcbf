/*
 * Public way to build the params base: it passes the club id to the package-private super
 * constructor and adds nothing more.
 */
package com.belraren.mobile.model.club;

public class CreateClubAnnouncementActivityParams extends ClubAnnouncementActivityParams {

    private static final long serialVersionUID = -1166880155210000480L;

    public CreateClubAnnouncementActivityParams(String clubId) {
        super(clubId);
    }
}
