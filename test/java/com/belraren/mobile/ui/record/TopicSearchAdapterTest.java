/*
 * Builds a topic search adapter inside a Robolectric activity and types a keyword into the search
 * box of its first row. It then binds a topic whose name starts with that keyword to a hand-built
 * row. It checks that the shown name carries exactly one colour span over the keyword's
 * characters. The keyword is typed before the topic row is bound, which is the order this check
 * relies on.
 */
package com.belraren.mobile.ui.record;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.widgets.TopicTagView;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The topic search list: a keyword typed in its search box is marked in the topics found. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class TopicSearchAdapterTest {

    @Test
    public void theKeywordIsMarkedInATopicFound() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TopicSearchAdapter adapter = new TopicSearchAdapter(host, 1, 5);
        adapter.setSearchListener(keyword -> { });
        adapter.getItemCount();
        // The holder for position 0 is created with that position's view type, and the test treats
        // it as the search row that holds edt_search.
        RecyclerView.ViewHolder search = adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        ((EditText) search.itemView.findViewById(R.id.edt_search)).setText("dance");

        // a row with the views a topic row of this list holds
        LinearLayout row = new LinearLayout(host);
        // The tag view is built with a null attribute set, and the R.id.topic text read later is
        // found inside it, so the tag view supplies that child itself.
        TopicTagView tag = new TopicTagView(host, null);
        tag.setId(R.id.topic_tag_view);
        TextView count = new TextView(host);
        count.setId(R.id.topic_videos);
        View selected = new View(host);
        selected.setId(R.id.ico_selected);
        row.addView(tag);
        row.addView(count);
        row.addView(selected);
        TopicItemInfo topic = new TopicItemInfo();
        topic.name = "dancechallenge";
        // TopicViewHolder is an inner class, so it has to be created through the adapter instance.
        adapter.new TopicViewHolder(row).bind(topic);
        CharSequence shown = ((TextView) tag.findViewById(R.id.topic)).getText();
        assertEquals("dancechallenge", shown.toString());
        // For "dance" in "dancechallenge", the range 0 to 5 covers exactly the keyword; if the
        // text came back as a plain string with no spans, this yields 0 and fails.
        assertEquals(1, shown instanceof Spanned ? ((Spanned) shown).getSpans(0, 5, ForegroundColorSpan.class).length : 0);
    }
}
