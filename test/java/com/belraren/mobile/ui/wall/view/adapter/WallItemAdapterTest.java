/*
 * Builds WallItemAdapter with proxy callbacks from WallTestSupport and with recordings fetched
 * from the backend replacement. The recordings become Story items through RecordingStory's two
 * factories. Holders are then created and bound by direct calls to onCreateViewHolder and
 * onBindViewHolder, with no RecyclerView. The first test checks which holder class each position's
 * view type yields and the description each one binds. The second binds a story card of a type 2
 * club and calls its comment handler, with a hand-written WallInfoProvider.
 */
package com.belraren.mobile.ui.wall.view.adapter;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.StoryItem;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.wall.WallTestSupport;
import com.belraren.mobile.ui.wall.callback.ItemCallback;
import com.belraren.mobile.ui.wall.callback.ListCallback;
import com.belraren.mobile.ui.wall.playback.story.RecordingStory;
import com.belraren.mobile.ui.wall.playback.story.Story;
import com.belraren.mobile.ui.wall.view.TextureHost;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The story wall and the feed show their items through one adapter: a feed video becomes a video
 * card, a club video story a story card with the club, each bound to its recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class WallItemAdapterTest {

    @Test
    public void feedVideoAndClubStoryGetTheirOwnCards() throws Exception {
        // No one signs in, so the recording GETs go without the User-ID and User-Token headers.
        WallTestSupport.startBackend();
        VideoInfo feedVideo = WallTestSupport.video("2002");
        VideoInfo clubVideo = WallTestSupport.video("2003");
        // This builds the story around recording 2003, with its author as user_info and an empty
        // ClubInfo.
        StoryItem storyItem = new StoryItem();
        storyItem.story_id = "5102";
        storyItem.type = 0;
        storyItem.recording = clubVideo;
        storyItem.user_info = clubVideo.recording_author;
        storyItem.club_info = new ClubInfo();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // The proxy implements ItemCallback and ListCallback, so the cast to WallAdapterCallback
        // holds only if that type is one of them or a superinterface. Every proxy here writes into
        // the same calls list.
        WallItemAdapter adapter = new WallItemAdapter(0,
                (WallAdapterCallback) WallTestSupport.listener(calls, ItemCallback.class, ListCallback.class),
                (TextureHost) WallTestSupport.listener(calls, TextureHost.class));
        adapter.setItemListener((WallInfoProvider) WallTestSupport.listener(calls, WallInfoProvider.class));
        // The order sets the positions used below: the feed video at 0, the club story at 1.
        List<Story> items = Arrays.asList(RecordingStory.fromVideoInfo(feedVideo), RecordingStory.fromStoryItem(storyItem));
        adapter.setItems(items, false, false);

        FrameLayout parent = new FrameLayout(activity);
        // The view type of each position decides which holder class onCreateViewHolder returns.
        WallItemViewHolder2 card = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(card, 0);
        WallItemViewHolder2 story = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(story, 1);

        assertTrue(card instanceof FeedVideoViewHolder);
        assertTrue(story instanceof VideoStoryViewHolder);
        assertEquals(feedVideo.description,
                ((TextView) card.itemView.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(clubVideo.description,
                ((TextView) story.itemView.findViewById(R.id.tv_description)).getText().toString());
        // getVideoInfos gives the recordings in item order, the same objects that were passed in.
        assertEquals(Arrays.asList(feedVideo, clubVideo), adapter.getVideoInfos());
    }

    @Test
    public void aCommentTapOnAStoryOfAClubWithoutShareOpensTheComments() throws Exception {
        WallTestSupport.startBackend();
        VideoInfo clubVideo = WallTestSupport.video("2003");
        StoryItem storyItem = new StoryItem();
        storyItem.story_id = "5102";
        storyItem.type = 0;
        storyItem.recording = clubVideo;
        storyItem.user_info = clubVideo.recording_author;
        storyItem.club_info = new ClubInfo();
        // a club of type 2 turns share off; comments stay on for a member
        storyItem.club_info.type = 2;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        WallItemAdapter adapter = new WallItemAdapter(0,
                (WallAdapterCallback) WallTestSupport.listener(calls, ItemCallback.class, ListCallback.class),
                (TextureHost) WallTestSupport.listener(calls, TextureHost.class));
        // The provider says the user is not a manager and not the story's author, and that actions
        // are allowed on a wall of type 0.
        adapter.setItemListener(new WallInfoProvider() {
            @Override public boolean canManageStory() { return false; }
            @Override public boolean isCurrentUser(String userId) { return false; }
            @Override public int getWallType() { return 0; }
            @Override public boolean isAllowed() { return true; }
        });
        adapter.setItems(Arrays.<Story>asList(RecordingStory.fromStoryItem(storyItem)), false, false);
        VideoStoryViewHolder story = (VideoStoryViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(story, 0);
        // Clearing the list drops whatever binding recorded, so only calls caused by the click
        // remain.
        calls.clear();

        // what the comment icon's click runs
        story.onCommentClick(story.itemView.findViewById(R.id.img_ic_comment), false);
        assertTrue(calls.toString(), calls.contains("onCommentReport"));
        // The click reaches the comment path only, never onActionClicked.
        assertFalse(calls.toString(), calls.contains("onActionClicked"));
    }
}
