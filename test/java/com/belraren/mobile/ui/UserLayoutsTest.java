/*
 * Inflates a fixed list of layouts by name against the app's theme, and fails on the first one
 * whose resource is missing or whose inflation throws. The test config uses a plain Application,
 * so the setup LangApplication would do runs by hand at the start of the single test. The SoLoader
 * shadow and the instrumented soloader package let Fresco initialise under Robolectric.
 */
package com.belraren.mobile.ui;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belraren.shortvideo.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The layouts that the login, profile, personal, search, topic, tour, place and widget screens
 * inflate all inflate with the app's theme (a view class or attribute that does not fit fails here
 * before a screen shows it). Layouts holding views that are not yet in the build are left out.
 * Fresco and the app's context holder (StorageConfig, read by the video views) are set up first, as the
 * app's Application does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        shadows = com.belraren.library.image.ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class UserLayoutsTest {

    /**
     * These are names, not R.layout fields: each is resolved at run time, so a renamed or removed
     * layout fails its own assertion with its name instead of breaking the build. The order only
     * decides which failure is reported first.
     */
    private static final String[] LAYOUTS = {
            "activity_avatar",
            "activity_collect",
            "activity_edituserinfo",
            "activity_login",
            "activity_phone_binding",
            "activity_region_select",
            "activity_register_profile",
            "activity_search",
            "activity_search_place",
            "activity_tag_collection",
            "activity_topic_layout",
            "activity_user_list",
            "dialog_enable_notification",
            "dialog_facebook_bind",
            "dialog_invite_award",
            "dialog_login_area",
            "dialog_long_press_my_collection",
            "dialog_long_press_my_works",
            "dialog_options",
            "dialog_popup_ads_layout",
            "dialog_select_sex",
            "dialog_topping_condition",
            "dlg_bottom_list",
            "dlg_list_item",
            "dlg_msg",
            "dlg_progress",
            "fragment_choose_gender",
            "fragment_choose_interest",
            "fragment_collect",
            "fragment_edit_userinfo",
            "fragment_faceu_collection",
            "fragment_hot_layout",
            "fragment_identifying_code",
            "fragment_music_collection",
            "fragment_phone_bind_done",
            "fragment_phone_enter",
            "fragment_recording_tour",
            "fragment_recording_tour_video",
            "fragment_searchbase_layout",
            "fragment_topic_collection",
            "fragment_work_layout",
            "item_banner_item",
            "item_collect_music",
            "item_collect_place",
            "item_collect_video",
            "item_collection_stick_to_top",
            "item_fans_follow",
            "item_interest_layout",
            "item_location",
            "item_more_layout",
            "item_options",
            "item_phone_area",
            "item_recording_tour_video",
            "item_region",
            "item_region_bottom",
            "item_region_top",
            "item_remove_search_place",
            "item_search_club_result",
            "item_draft",
            "item_search_history",
            "item_string",
            "item_search_music_result",
            "item_search_place",
            "item_search_section",
            "item_search_topic_result",
            "item_search_user_result",
            "item_search_video_grid",
            "item_search_video_result",
            "item_trend_key",
            "keyborad_popupwindow",
            "layout_album_icon",
            "layout_big_topic_tag",
            "layout_custom_dialog",
            "layout_ig_recover",
            "layout_loading_more",
            "layout_pic_select_dialog",
            "layout_progress_dialog",
            "layout_record_delete_bubble",
            "layout_record_progress_bubble",
            "layout_simple_title_bottom",
            "layout_simple_title_center",
            "layout_simple_title_left",
            "layout_simple_title_right",
            "layout_smscode_verify",
            "layout_title_bar_base",
            "layout_title_bar_search",
            "layout_topic_tag",
            "layout_twenty_eight_seek_bar",
            "toast_layout",
            "view_guide_double_tap_praise",
            "view_guide_gallery_newbie",
            "view_guide_home_page_follow",
            "view_guide_home_page_search",
            "view_guide_recording_template_newbie",
            "view_guide_slide_to_personal_page",
            "view_guide_slide_up_switch_video",
    };

    @Test
    public void everyLayoutOfThePartInflates() {
        // This must come before inflation, because layouts holding Fresco's Drawee views need
        // Fresco set up before those views are constructed.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The video views read their context from this holder, which LangApplication would
        // otherwise set.
        app.config.StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // A bare Activity driven through create, start and resume gives a themed context with a
        // window, without starting any screen of the app.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the inflater is taken from the activity, so theme attributes
        // used in the layouts resolve against AppTheme rather than the default theme.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The parent only serves to build layout params from each root's layout_ attributes. With
        // attachToRoot false nothing is added to it, so it stays empty across every iteration.
        FrameLayout parent = new FrameLayout(activity);
        for (String name : LAYOUTS) {
            // getIdentifier returns 0 for a name with no layout resource, such as a misspelt
            // entry.
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            // The layout name is the failure message, so a missing resource names itself.
            assertNotEquals(name, 0, id);
            try {
                // inflate returns the root view; a null here would also fail, labelled with the
                // name.
                assertNotNull(name, inflater.inflate(id, parent, false));
            } catch (RuntimeException e) {
                // InflateException and the errors thrown by view constructors are
                // RuntimeExceptions; rethrowing them as an AssertionError adds the layout name and
                // keeps the thrown exception as the cause.
                throw new AssertionError("layout " + name + " fails to inflate", e);
            }
        }
    }
}
