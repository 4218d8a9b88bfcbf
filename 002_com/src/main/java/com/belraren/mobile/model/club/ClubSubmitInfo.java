/*
 * Editable club fields for submission; ClubInfo.toSubmitInfo fills all seven of them from an
 * existing club.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class ClubSubmitInfo {

    public String title;
    public String description;
    public List<String> categories;
    public List<String> categoryIds;
    public List<String> tags;
    public int type;
    public int auto_verify;

}
