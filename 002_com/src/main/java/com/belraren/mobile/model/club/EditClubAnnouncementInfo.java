/*
 * Identifies the announcement by story_id rather than club_id, and carries the new text.
 */
package com.belraren.mobile.model.club;

import java.io.Serializable;

/**
 * 编辑公告的实体类
 *
 */
public class EditClubAnnouncementInfo implements Serializable {

    private static final long serialVersionUID = -8175104300291232226L;

    public String story_id;
    public String text;
}
