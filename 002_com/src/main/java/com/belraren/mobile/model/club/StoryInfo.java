/*
 * One page of StoryItem stories with total and has_more.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class StoryInfo {
    public int total;
    public List<StoryItem> stories;
    public boolean has_more;
}
