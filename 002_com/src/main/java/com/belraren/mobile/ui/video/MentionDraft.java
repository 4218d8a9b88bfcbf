/*
 * Plain holder for draft text, a label, an enabled flag and a MentionInfo list, all public fields
 * assigned once by the constructor with no checks.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.MentionInfo;

import java.util.List;

public class MentionDraft {
    public String label;
    public List<MentionInfo> mentions;
    public String text;
    public boolean enabled;

    public MentionDraft(String theText, String theLabel, boolean isEnabled, List<MentionInfo> theMentions){
        super();
        this.text = theText;
        this.label = theLabel;
        this.enabled = isEnabled;
        this.mentions = theMentions;
    }
}
