/*
 * Announcement text with a MutualInfo attached in aside.
 */
package com.belraren.mobile.model.club;

import com.belraren.mobile.model.video.MutualInfo;

public class ClubAnnouncement {
    public String text;
    public MutualInfo aside;
}
