/*
 * Serializable body that holds club_id and the text of the announcement.
 */
package com.belraren.mobile.model.club;

import java.io.Serializable;

/**
 * 新增公告的实体类
 *
 */
public class CreateClubAnnouncementInfo implements Serializable {

    private static final long serialVersionUID = -8175104300291232226L;

    public String club_id;
    public String text;
}
