/*
 * Builds explicit Intents for the app's screens, fills their extras under fixed string keys, and
 * starts them. Most launches go through startActivityWithAnim or one of its two result-returning
 * siblings, which add a right-to-left slide and log the failure instead of throwing when the start
 * fails. A few methods call startActivity directly, with no animation and no exception handling.
 * The only shared state is the static clubMode flag: a recording opened from a club sets it, and
 * the next navigateToHome consumes it to choose the club page over MainActivity. Methods that
 * reach the external app check checkLangInstalled first, then launch its WelcomeActivity with a
 * push_data JSON string; the short methods near the end delegate to the ones above them.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.model.club.CreateClubAnnouncementActivityParams;
import com.belraren.mobile.model.club.EditClubAnnouncementActivityParams;
import com.belraren.mobile.model.club.StoryItem;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.ui.chat.ChatListActivity;
import com.belraren.mobile.ui.chat.ChatMessageActivity;
import com.belraren.mobile.ui.chat.ChatRoomSettingActivity;
import com.belraren.mobile.ui.chat.MessageCenterActivity;
import com.belraren.mobile.ui.club.CommonManagementActivity;
import com.belraren.mobile.ui.club.create.ClubAnnounceActivity;
import com.belraren.mobile.ui.club.create.ClubCreateActivity;
import com.belraren.mobile.ui.club.invite.ClubInviteUserActivity;
import com.belraren.mobile.ui.club.main.ClubMainPageActivity;
import com.belraren.mobile.ui.comment.CommentDetailActivity;
import com.belraren.mobile.ui.comment.CommentDetailParams;
import com.belraren.mobile.ui.login.IGRecoverActivity;
import com.belraren.mobile.ui.login.LoginActivity;
import com.belraren.mobile.ui.login.LoginSmsVerifyActivity;
import com.belraren.mobile.ui.login.RegisterProfileActivity;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.main.SplashActivity;
import com.belraren.mobile.ui.message.CommentListActivity;
import com.belraren.mobile.ui.message.MentionedListActivity;
import com.belraren.mobile.ui.message.MessageActivity;
import com.belraren.mobile.ui.message.OfficialAnnouncementActivity;
import com.belraren.mobile.ui.message.PraiseListActivity;
import com.belraren.mobile.ui.music.MusicCategoryActivity;
import com.belraren.mobile.ui.music.SelectMusicActivity;
import com.belraren.mobile.ui.music.SelectMusicFragmentParams;
import com.belraren.mobile.ui.personal.AvatarActivity;
import com.belraren.mobile.ui.personal.CollectActivity;
import com.belraren.mobile.ui.personal.FansListActivity;
import com.belraren.mobile.ui.personal.FollowListActivity;
import com.belraren.mobile.ui.personal.PersonalActivity;
import com.belraren.mobile.ui.place.PlaceDetailActivity;
import com.belraren.mobile.ui.place.SearchPlaceActivity;
import com.belraren.mobile.ui.profile.EditUserInfoActivity;
import com.belraren.mobile.ui.profile.PhoneBindingActivity;
import com.belraren.mobile.ui.profile.RegionSelectActivity;
import com.belraren.mobile.ui.recommend.RecommendFollowActivity;
import com.belraren.mobile.ui.record.MentionFriendsActivity;
import com.belraren.mobile.ui.record.RecordActivity;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.record.RecordState;
import com.belraren.mobile.ui.record.TopicSelectActivity;
import com.belraren.mobile.ui.record.VideoEditorActivity;
import com.belraren.mobile.ui.record.VideoEditorActivityParams;
import com.belraren.mobile.ui.record.draft.RecordDraftsActivity;
import com.belraren.mobile.ui.record.local.LocalVideoActivity;
import com.belraren.mobile.ui.record.local.LocalVideoActivityParams;
import com.belraren.mobile.ui.record.local.VideoCutActivity;
import com.belraren.mobile.ui.record.local.VideoCutActivityParams;
import com.belraren.mobile.ui.search.SearchActivity;
import com.belraren.mobile.ui.setting.AboutActivity;
import com.belraren.mobile.ui.setting.EnvSettingActivity;
import com.belraren.mobile.ui.setting.NotificationSettingActivity;
import com.belraren.mobile.ui.setting.SettingActivity;
import com.belraren.mobile.ui.share.LangShareActivity;
import com.belraren.mobile.ui.tag.TagCollectionActivity;
import com.belraren.mobile.ui.task.TaskActivity;
import com.belraren.mobile.ui.task.TwentyEightTaskManager;
import com.belraren.mobile.ui.topic.MusicActivity;
import com.belraren.mobile.ui.topic.TopicActivity;
import com.belraren.mobile.ui.topic.faceu.FaceuActivity;
import com.belraren.mobile.ui.tour.RecordingTemplateVideoActivity;
import com.belraren.mobile.ui.video.VideoActivity;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.ui.video.watchreward.WatchVideoRewardManager;
import com.belraren.mobile.ui.webview.WebViewActivity;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class NavigationUtils {

    /**
     * Tag for every log call in this class: the start failures caught by the three animated
     * starters, and the logAny traces of tab and club navigation.
     */
    private static String LOG_TAG = NavigationUtils.class.getSimpleName();

    /**
     * The cast to Activity sits inside the try, so a non-Activity context never starts the screen.
     * The ClassCastException is caught with everything else and only logged. The options enter
     * with slide_in_from_right and exit with slide_out_from_left, the same pair the other two
     * starters use.
     */
    public static void startActivityWithAnim(Context context, Intent intent) {
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(
                context, R.anim.slide_in_from_right, R.anim.slide_out_from_left);
        try {
            ContextCompat.startActivity((Activity) context, intent, compat.toBundle());
        } catch (Throwable e) {
            // Catching Throwable means any failure ends here, including an intent that cannot be
            // resolved or extras too large for the binder. Callers get no return value or
            // exception and cannot tell whether the screen opened.
            LogUtils.logWtf(LOG_TAG, "[jian][start activity exception] parcel data too large!" + e);
        }
    }

    /**
     * Same animation and failure handling as startActivityWithAnim, but the result comes back to
     * the Activity's onActivityResult tagged with requestCode, so context again has to be an
     * Activity.
     */
    public static void startActivityForResultWithAnim(Context context, Intent intent, int requestCode) {
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(
                context, R.anim.slide_in_from_right, R.anim.slide_out_from_left);
        try {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, compat.toBundle());
        } catch (Throwable e) {
            LogUtils.logWtf(LOG_TAG, "[jian][start activity exception] parcel data too large!" + e);
        }
    }

    /**
     * The result goes to the fragment's own onActivityResult, not its host's. Here context is used
     * only to build the animation options.
     */
    public static void startFragmentActivityForResultWithAnim(Fragment fragment, Context context, Intent intent, int requestCode) {
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(
                context, R.anim.slide_in_from_right, R.anim.slide_out_from_left);
        try {
            fragment.startActivityForResult(intent, requestCode, compat.toBundle());
        } catch (Throwable e) {
            LogUtils.logWtf(LOG_TAG, "[jian][start activity exception] parcel data too large!" + e);
        }
    }

    /**
     * Resets VideoDataSource and the two manager singletons before the launch call, so those
     * resets run before any screen of the new task is created.
     */
    public static void navigateToSplash(Context context) {
        VideoDataSource.reset();
        WatchVideoRewardManager.getInstance().reset();
        TwentyEightTaskManager.getInstance().reset();
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task and makes
        // SplashActivity its only root. NEW_TASK also lets a non-Activity context start it.
        // Because plain startActivity is used, there is no slide and no exception handling here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void navigateToSettings(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToNotificationSettingsPage(Activity activity) {
        Intent intent = new Intent(activity, NotificationSettingActivity.class);
        NavigationUtils.startActivityWithAnim(activity, intent);
    }

    public static void navigateToEnvSetting(Context context) {
        Intent intent = new Intent(context, EnvSettingActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToAbout(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        NavigationUtils.startActivityWithAnim(activity, intent);
    }

    public static void navigateToEditUserInfo(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    /**
     * The page index is passed through unchecked under extras_page_index.
     */
    public static void navigateToRegisterProfile(Context context, int pageIndex) {
        Intent i = new Intent(context, RegisterProfileActivity.class);
        i.putExtra("extras_page_index", pageIndex);
        NavigationUtils.startActivityWithAnim(context, i);
    }

    /**
     * Consumes clubMode: whichever branch runs, the flag is cleared at the end. For example, after
     * navigateToRecordWithClubFlag(ctx, p, true), the first navigateToHome opens
     * ClubMainPageActivity and sets clubMode to false, so a second call opens MainActivity on tab
     * 0.
     */
    public static void navigateToHome(Context context) {
        if (clubMode) {
            Intent intent = new Intent(context, ClubMainPageActivity.class);
            // As in the MainActivity branch, CLEAR_TOP with SINGLE_TOP finishes whatever sits
            // above an existing ClubMainPageActivity and delivers this intent to it instead of
            // creating another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("switch_tab_index", 0);
            // CLEAR_TOP with SINGLE_TOP finishes the recorder and editor above MainActivity and
            // hands it this intent, so the next recording starts a new recorder.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
        // Cleared on both paths, so one club recording affects exactly one return to home.
        clubMode = false;
    }

    /**
     * No extras and no flags: a new MainActivity is stacked even if one already exists, unlike the
     * tab-switching variants below.
     */
    public static void navigateToMain(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * SINGLE_TOP alone reuses MainActivity only when it is already on top, handing it the new tab
     * index. Otherwise a new instance is created above the current stack, because CLEAR_TOP is not
     * set.
     */
    public static void navigateToMainTab(Context context, int tabIndex) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("switch_tab_index", tabIndex);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }

    /**
     * Same launch as navigateToMainTab, but it carries IS_PUSH_EVENT instead of a tab index.
     */
    public static void navigateToMainFromPush(Context context, boolean isPushEvent) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("IS_PUSH_EVENT", isPushEvent);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 打开主界面并传入跳转链接。
     */
    public static void navigateToMainWithLink(Context context, String jumpLink) {
        // The link is not parsed here; it is forwarded untouched under jump_link.
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("jump_link", jumpLink);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }

    /**
     * First step of a chain: navigateToLogin passes a null source, navigateToLoginFrom passes a
     * null H5 URL, and navigateToLoginWithUrl builds the intent, so all three share one launch
     * path.
     */
    public static void navigateToLogin(Context context) {
        navigateToLoginFrom(context, null);
    }

    public static void navigateToLoginFrom(Context context, String from) {
        navigateToLoginWithUrl(context, from, null);
    }

    public static void navigateToLoginWithUrl(Context context, String from, String h5Url) {
        // A null context returns silently. Null from or h5Url values are still put as extras, so
        // LoginActivity finds the keys present with null values.
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("extra_h5_url", h5Url);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToMessageCenter(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    /**
     * Opens the same screen as navigateToMessageCenter. Only this variant sets the page extra, so
     * after the plain call the receiver finds no page key.
     */
    public static void navigateToMessageCenterPage(Context context, int page) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra("page", page);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    /**
     * Short form: it sets only user_name and user_id. The followed, avatar and message_type extras
     * stay unset, unlike in navigateToChatMessageWithType.
     */
    public static void navigateToChatMessage(Context context, String name, String id) {
        Intent intent = new Intent(context, ChatMessageActivity.class);
        intent.putExtra("user_name", name);
        intent.putExtra("user_id", id);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToChatList(Context context, String title, String id) {
        Intent intent = new Intent(context, ChatListActivity.class);
        // The title goes under the name key and the id under the type key, so the id argument is
        // read back as a type.
        intent.putExtra("name", title);
        intent.putExtra("type", id);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToChatRoomSetting(Context context, String id) {
        Intent intent = new Intent(context, ChatRoomSettingActivity.class);
        intent.putExtra("user_id", id);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToChatMessageFollow(Context context, String name, String id, boolean follow, String avatarUrl) {
        // Fixes message_type to "msg"; callers that need another type call
        // navigateToChatMessageWithType directly.
        navigateToChatMessageWithType(context, name, id, follow, avatarUrl, "msg");
    }

    public static void navigateToChatMessageWithType(Context context, String name, String id, boolean follow, String avatarUrl, String type) {
        Intent intent = new Intent(context, ChatMessageActivity.class);
        intent.putExtra("user_name", name);
        intent.putExtra("user_id", id);
        intent.putExtra("followed", follow);
        intent.putExtra("avatar", avatarUrl);
        intent.putExtra("message_type", type);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToCommentList(Context context) {
        Intent intent = new Intent(context, CommentListActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToMentionedList(Context context) {
        Intent intent = new Intent(context, MentionedListActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToMessage(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToPraiseList(Context context) {
        Intent intent = new Intent(context, PraiseListActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToOfficialAnnouncement(Context context, String title, String officialId) {
        Intent intent = new Intent(context, OfficialAnnouncementActivity.class);
        intent.putExtra("title_text", title);
        intent.putExtra("official_id", officialId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToPersonal(Context context, String userId) {
        Intent intent = new Intent(context, PersonalActivity.class);
        // PersonalActivity gets the id under user_id, while the follow and fans lists below get it
        // under extra_user_id; the two keys are not interchangeable.
        intent.putExtra("user_id", userId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToFollowList(Context context, String userId) {
        Intent intent = new Intent(context, FollowListActivity.class);
        intent.putExtra("extra_user_id", userId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToFansList(Context context, String userId) {
        Intent intent = new Intent(context, FansListActivity.class);
        intent.putExtra("extra_user_id", userId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToRecommendFollow(Context context, int mode, String userId) {
        Intent intent = new Intent(context, RecommendFollowActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("user_id", userId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    /**
     * 打开指定应用的系统应用详情设置页
     */
    public static void openAppDetailSettings(Context context) {
        // Opens the system app-details page for this package through a package: URI. There is no
        // try here, so if nothing resolves the action, ActivityNotFoundException reaches the
        // caller. That includes the case where this runs as the fallback of
        // openNotificationSettings.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        context.startActivity(intent);
    }

    /**
     * 打开指定应用的系统通知开关设置页，不支持时转到应用详情设置
     */
    public static void openNotificationSettings(Context context) {
        // Which page opens depends on the device. For one exact manufacturer string, the
        // app-details page opens directly. From API 26 the notification-settings action gets the
        // package under the framework extra keys. From API 21 to 25 the same action gets it under
        // app_package and app_uid. Below 21 the intent is left without an action. Any exception
        // from building or starting the intent falls back to openAppDetailSettings.
        try {
            Intent intent = new Intent();
            String brand = Build.MANUFACTURER;
            // isEmpty guards against a missing manufacturer value before the exact, case-sensitive
            // equals comparison.
            if (!StringUtils.isEmpty(brand) && brand.equals("Xiaomi")) {
                openAppDetailSettings(context);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailSettings(context);
        }
    }

    public static void navigateToCollect(Activity activity) {
        Intent intent = new Intent(activity, CollectActivity.class);
        NavigationUtils.startActivityWithAnim(activity, intent);
    }

    public static void navigateToTopic(Context context, long topicId) {
        Intent intent = new Intent(context, TopicActivity.class);
        // The id is keyed by TopicActivity's own constant, so sender and receiver share one key;
        // navigateToFaceu does the same with FaceuActivity.EXTRA_TOOL_ID.
        intent.putExtra(TopicActivity.EXTRA_TOPIC_ID, topicId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    /**
     * This method and the next both put the id under extra_music_topic. Only the next one adds a
     * TOPInfo under extra_topic_info, so MusicActivity receives topic info only through that call.
     */
    public static void navigateToMusicTopic(Context context, long topicId) {
        Intent intent = new Intent(context, MusicActivity.class);
        intent.putExtra("extra_music_topic", topicId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToMusicTopicWithInfo(Context context, long topicId, TOPInfo topInfo) {
        Intent intent = new Intent(context, MusicActivity.class);
        intent.putExtra("extra_music_topic", topicId);
        intent.putExtra("extra_topic_info", topInfo);
        NavigationUtils.startActivityWithAnim(context, intent);
    }


    public static void navigateToFaceu(Context context, long toolId) {
        Intent intent = new Intent(context, FaceuActivity.class);
        intent.putExtra(FaceuActivity.EXTRA_TOOL_ID, toolId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    /**
     * The only static state in the class, and it is not synchronized. navigateToRecordWithClubFlag
     * sets it, navigateToRecordDrafts and navigateToHome clear it, and only navigateToHome reads
     * it. It persists for the life of the process, so a club recording marks the next return to
     * home unless the drafts screen is opened first.
     */
    private static boolean clubMode = false;

    public static void navigateToRecord(Context context, RecordActivityParams params) {
        // RecordState.canRecord is checked here and again inside navigateToRecordWithClubFlag.
        // Because clubMode is passed as false, a plain recording clears any club mark left by an
        // earlier one.
        if (!RecordState.canRecord(context)) {
            return;
        }
        navigateToRecordWithClubFlag(context, params, false);
    }

    public static void navigateToRecordWithClubFlag(Context context, RecordActivityParams params, boolean clubMode) {
        if (!RecordState.canRecord(context)) {
            return;
        }
        // The parameter shadows the field, hence the class-qualified assignment. It runs only
        // after canRecord passes, so a refused recording leaves the previous flag value in place.
        NavigationUtils.clubMode = clubMode;
        Intent intent = new Intent(context, RecordActivity.class);
        // The params object travels under extra_record. RecordActivityParams must be Parcelable or
        // Serializable for this putExtra call to compile.
        intent.putExtra("extra_record", params);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToRecordDrafts(Context context) {
        // Opening drafts clears clubMode first, so a later navigateToHome goes to MainActivity
        // unless a club recording sets the flag again.
        clubMode = false;
        Intent intent = new Intent(context, RecordDraftsActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToRecordingTemplateVideo(Context context) {
        Intent intent = new Intent(context, RecordingTemplateVideoActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToVideo(Context context) {
        // VideoActivity.canStart can veto the launch; when it returns false, nothing opens and no
        // message is shown here.
        if (!VideoActivity.canStart(context)) {
            return;
        }
        Intent intent = new Intent(context, VideoActivity.class);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToPlaceDetail(Context context, String id) {
        Intent intent = new Intent(context, PlaceDetailActivity.class);
        intent.putExtra("PLACE_ID", id);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToSearchPlace(Context context, boolean flag) {
        Intent intent = new Intent(context, SearchPlaceActivity.class);
        // The request code is fixed at 67 and the result returns to the calling Activity, so
        // context has to be an Activity.
        startActivityForResultWithAnim(context, intent, 67);
    }

    /**
     * The three media screens below each take one params object under their own key:
     * EXTRA_LOCAL_VIDEO, extra_video_editor and extra_video_cut.
     */
    public static void navigateToLocalVideo(Context context, LocalVideoActivityParams params) {
        Intent intent = new Intent(context, LocalVideoActivity.class);
        intent.putExtra("EXTRA_LOCAL_VIDEO", params);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToVideoEditor(Context context, VideoEditorActivityParams params) {
        Intent intent = new Intent(context, VideoEditorActivity.class);
        intent.putExtra("extra_video_editor", params);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToVideoCut(Context context, VideoCutActivityParams params) {
        Intent intent = new Intent(context, VideoCutActivity.class);
        intent.putExtra("extra_video_cut", params);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    /**
     * Unlike most methods here, this method, navigateToSelectMusic and navigateToMusicCategoryPage
     * call context.startActivity directly. There is no slide animation, and any exception reaches
     * the caller.
     */
    public static void navigateToMusicCategory(Context context, SelectMusicFragmentParams params) {
        Intent intent = new Intent(context, MusicCategoryActivity.class);
        intent.putExtra("extra_select_music", params);
        context.startActivity(intent);
    }

    public static void navigateToSelectMusic(Context context, SelectMusicFragmentParams params) {
        Intent intent = new Intent(context, SelectMusicActivity.class);
        intent.putExtra("extra_select_music", params);
        context.startActivity(intent);
    }

    public static void navigateToMusicCategoryPage(Context context, SelectMusicFragmentParams params) {
        Intent intent = new Intent(context, MusicCategoryActivity.class);
        intent.putExtra("extra_select_music", params);
        context.startActivity(intent);
    }

    /**
     * The search key goes out under search_key, and the result comes back to the fragment under
     * the caller's requestCode.
     */
    public static void navigateToSearchForResult(Fragment fragment, Context context, String key, int requestCode) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_key", key);
        NavigationUtils.startFragmentActivityForResultWithAnim(fragment, context, intent, requestCode);
    }

    public static void navigateToTagCollection(Context context, long tagId) {
        Intent intent = new Intent(context, TagCollectionActivity.class);
        intent.putExtra("tag_id", tagId);
        NavigationUtils.startActivityWithAnim(context, intent);
    }

    public static void navigateToRegionSelectForResult(Activity activity, int requestCode,
                                                       int regionLevel, String selectedRegion) {
        Intent intent = new Intent(activity, RegionSelectActivity.class);
        intent.putExtra("region_level", regionLevel);
        intent.putExtra("selected_region", selectedRegion);
        startActivityForResultWithAnim(activity, intent, requestCode);
    }

    /**
     * Unlike the Activity variant above, this one builds the intent from fragment.getActivity()
     * and starts it without the slide, and the result is delivered to the fragment. The fragment
     * must be attached, because getActivity() is null otherwise.
     */
    public static void navigateToRegionSelectFragment(Fragment fragment, int requestCode,
                                                      int regionLevel, String selectedRegion) {
        Intent intent = new Intent(fragment.getActivity(), RegionSelectActivity.class);
        intent.putExtra("region_level", regionLevel);
        intent.putExtra("selected_region", selectedRegion);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void navigateToTopicSelect(Activity activity, int requestCode, String musicId, List<TOPInfo> data) {
        Intent intent = new Intent(activity, TopicSelectActivity.class);
        // The cast is needed because Intent has no List overload. Unless the list's runtime class
        // is Serializable, as ArrayList is, it throws ClassCastException before any launch.
        intent.putExtra("transfer_data", (Serializable) data);
        intent.putExtra("song_id", musicId);
        startActivityForResultWithAnim(activity, intent, requestCode);
    }

    public static void navigateToMentionFriends(Activity activity, int requestCode) {
        navigateToMentionFriendsForResult(null, activity, requestCode);
    }

    public static void navigateToMentionFriendsForResult(Fragment fragment, Activity activity, int requestCode) {
        // Returns only when both arguments are null. The intent is always built from activity, so
        // the fragment path also needs a non-null activity. When a fragment is given, the result
        // goes to it and no slide is used.
        if (fragment == null && activity == null) {
            return;
        }

        Intent intent = new Intent(activity, MentionFriendsActivity.class);
        if (fragment == null) {
            startActivityForResultWithAnim(activity, intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void navigateToLoginSmsVerify(Context context, String phone, int requestCode) {
        Intent intent = new Intent(context, LoginSmsVerifyActivity.class);
        intent.putExtra("extra_login_phone", phone);
        // The result goes to the context's Activity under requestCode; the phone number travels as
        // extra_login_phone.
        startActivityForResultWithAnim(context, intent, requestCode);
    }

    /**
     * mode, step and phone are forwarded unvalidated, and unlike the SMS screen this one is
     * started without expecting a result.
     */
    public static void navigateToPhoneBinding(Context context, int mode, int step, String phone) {
        Intent intent = new Intent(context, PhoneBindingActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("step", step);
        intent.putExtra("phone", phone);
        startActivityWithAnim(context, intent);
    }

    /**
     * 通过Google Play打开指定链接。
     */
    public static void openGooglePlay(Context context, String url) {
        // Nothing happens unless both a context and a non-empty url are given. setPackage
        // restricts resolution to the Play Store app, so if that app is absent the start fails
        // inside startActivityWithAnim and is only logged.
        if (context != null && !StringUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.vending");
            startActivityWithAnim(context, intent);
        }
    }

    /**
     * 打开Lang主站的用户中心页面。
     */
    public static void openLangUserCenter(Context context, String profileId) {
        // checkLangInstalled shows its own install dialog when it returns false, so this method
        // simply stops.
        if (!checkLangInstalled(context)) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // push_data is assembled by string concatenation. For profileId "42" the result is
        // {"link_android":"com.belraren.lang.ui.activity.user.UserCenterActivity","param_android":{"pfid":"42"}}.
        stringBuilder.append("{\"link_android\":\"com.belraren.lang.ui.activity.user.UserCenterActivity\"");
        stringBuilder.append(",");
        stringBuilder.append("\"param_android\":{\"pfid\":\"" + profileId + "\"}");
        stringBuilder.append("}");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The explicit component names another package's WelcomeActivity; the screen it should
        // show travels in push_data, not in the component. setFlags replaces any existing flags
        // with CLEAR_TASK alone. Plain startActivity is used, so failures reach the caller.
        intent.setClassName("com.belraren.lang", "com.belraren.lang.ui.activity.WelcomeActivity");
        intent.putExtra("push_data", stringBuilder.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开Lang主站并认证。
     */
    public static void openLangAuthForResult(Fragment fragment, String openId, int requestCode) {
        // The install check and its dialog use fragment.getContext(), so the fragment must be
        // attached.
        if (!checkLangInstalled(fragment.getContext())) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // For openId "abc" the payload is
        // {"link_android":"com.belraren.lang.ui.activity.AuthActivity","param_android":{"type":1,"openid":"abc"},"not_to_lang":true}.
        stringBuilder.append("{\"link_android\":\"com.belraren.lang.ui.activity.AuthActivity\"");
        stringBuilder.append(",");
        // Compared with openLangUserCenter, this payload adds a numeric type field and the
        // top-level "not_to_lang":true entry. The start asks for a result, which is delivered to
        // the fragment.
        stringBuilder.append("\"param_android\":{\"type\":1,\"openid\":\"" + openId + "\"}");
        stringBuilder.append(",");
        stringBuilder.append("\"not_to_lang\":true");
        stringBuilder.append("}");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.belraren.lang", "com.belraren.lang.ui.activity.WelcomeActivity");
        intent.putExtra("push_data", stringBuilder.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 短视频App分享视频到Lang。
     */
    public static void shareToLang(Activity activity, String videoId, String imgPath, String videoPath) {
        // Opens this app's own LangShareActivity with the three values as extras; there is no
        // install check and no animation.
        Intent intent = new Intent(activity, LangShareActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("coverPath", imgPath);
        intent.putExtra("videoPath", videoPath);
        activity.startActivity(intent);
    }

    /**
     * 打开Lang主站的SNS发布页面，用于分享。
     */
    public static void openLangSnsPublish(Activity activity, String imgPath, String link, int requestCode)
            throws ActivityNotFoundException {
        // The declared ActivityNotFoundException is what startActivityForResult throws when the
        // component cannot be resolved. A missing app is caught earlier by the install check,
        // which returns instead of throwing.
        if (!checkLangInstalled(activity)) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"link_android\":\"com.belraren.lang.ui.activity.sns.SnsPublishActivity\"");
        stringBuilder.append(",");
        // Example: with imgPath "p.jpg" and link "q" the finished string is
        // {"link_android":"com.belraren.lang.ui.activity.sns.SnsPublishActivity","param_android":{"type":1,"imgpaths":[{"sourcePath":"p.jpg"}],"link":"q","external":1},"not_to_lang":true}.
        stringBuilder.append("\"param_android\":{\"type\":1,\"imgpaths\":[{\"sourcePath\":\"" + imgPath + "\"}]," +
                "\"link\":\"" + link + "\",\"external\":1}");
        stringBuilder.append(",");
        stringBuilder.append("\"not_to_lang\":true");
        stringBuilder.append("}");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.belraren.lang", "com.belraren.lang.ui.activity.WelcomeActivity");
        intent.putExtra("push_data", stringBuilder.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 通过push_data打开Lang主站的指定页面。
     */
    public static void openLangPushData(Context context, String pushData) {
        // The install check comes before the emptiness check. So an empty pushData still shows the
        // install dialog when the app is missing, while with the app installed an empty pushData
        // does nothing.
        if (!checkLangInstalled(context)) {
            return;
        }
        if (!StringUtils.isEmpty(pushData)) {
            // Unlike the builders above, the caller's push_data string is forwarded as given,
            // without being assembled or checked here.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.belraren.lang", "com.belraren.lang.ui.activity.WelcomeActivity");
            intent.putExtra("push_data", pushData);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static void navigateToAvatar(Activity activity, String uri) {
        Intent intent = new Intent(activity, AvatarActivity.class);
        intent.putExtra("avatar_uri", uri);
        // The uri string is forwarded as avatar_uri and is not parsed here.
        startActivityWithAnim(activity, intent);
    }

    public static void navigateToTask(Context context) {
        Intent intent = new Intent(context, TaskActivity.class);
        startActivityWithAnim(context, intent);
    }

    public static void navigateToMainTabAndSubTab(Context context, int tabIndex, int subTabIndex) {
        // Logs both indices before the launch. With SINGLE_TOP, a MainActivity already on top
        // receives both indices in one new intent.
        LogUtils.logAny(LOG_TAG, "toMainActivity tabIndex=%s, subTabIndex=%s", tabIndex, subTabIndex);
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("switch_tab_index", tabIndex);
        i.putExtra("switch_sub_tab_index", subTabIndex);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }

    /**
     * Opens the management screen with destination code 0x03e8 and the fixed request code 0x64,
     * with the result going to the fragment. navigateToClubMembers sends the same destination
     * without asking for a result.
     */
    public static void navigateToClubManagementFragment(Fragment fragment, Context context, String clubId) {
        Intent intent = new Intent(context, CommonManagementActivity.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_destination", 0x03e8);
        startFragmentActivityForResultWithAnim(fragment, context, intent, 0x64);
    }

    /**
     * This method and navigateToClubManagementMode1002 differ only in the destination code, 0x03e9
     * versus 0x03ea. Neither asks for a result.
     */
    public static void navigateToClubManagementMode1001(Context context, String clubId) {
        Intent intent = new Intent(context, CommonManagementActivity.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_destination", 0x03e9);
        startActivityWithAnim(context, intent);
    }

    public static void navigateToClubManagementMode1002(Context context, String clubId) {
        Intent intent = new Intent(context, CommonManagementActivity.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_destination", 0x03ea);
        startActivityWithAnim(context, intent);
    }

    /**
     * CommentDetailParams travels under extra_comment_detail and is opened with the slide.
     */
    public static void navigateToCommentDetail(Context context, CommentDetailParams params) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("extra_comment_detail", params);
        startActivityWithAnim(context, intent);
    }

    /**
     * 打开浏览器而不是在app内打开H5页面
     */
    public static void openUrlInBrowser(Context context, String url) {
        // An implicit ACTION_VIEW lets the system pick a handler for the URI. There is no try, so
        // ActivityNotFoundException reaches the caller if nothing can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * The result goes to the fragment. The activity only supplies the package for the intent, and
     * no slide is used.
     */
    public static void navigateToNotificationSettingForResult(Fragment fragment, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NotificationSettingActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void navigateToIGRecover(Activity activity, String token) {
        // A null activity returns silently; token is forwarded even when it is null.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, IGRecoverActivity.class);
        intent.putExtra("token", token);
        activity.startActivity(intent);
    }

    public static void navigateToWebView(Activity activity, String url) {
        // Delegates with EXPANDED_LAYOUT false, the normal layout.
        navigateToWebViewExpanded(activity, url, false);
    }

    public static void navigateToWebViewExpanded(Activity activity, String url, boolean isExpandedLayout) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        // Every web view launch in this class puts the page URL under ordinal_url, including the
        // result and ad variants below.
        intent.putExtra("ordinal_url", url);
        intent.putExtra("EXPANDED_LAYOUT", isExpandedLayout);
        startActivityWithAnim(activity, intent);
    }

    public static void navigateToWebViewForResult(Activity activity, String url, int requestCode, String loginType) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("ordinal_url", url);
        // loginType travels with the URL, and the page's result returns to the activity under
        // requestCode.
        intent.putExtra("login_type", loginType);
        startActivityForResultWithAnim(activity, intent, requestCode);
    }

    public static void navigateToAdWebView(Context context, String url) {
        if (context == null) {
            return;
        }

        Uri uri = Uri.parse(url);
        // The layout flag is derived from the URL itself, since DeepLinkParser.shouldHideTitleBar
        // inspects the parsed Uri. The advertise extra is always true on this path.
        boolean expandedLayout = DeepLinkParser.shouldHideTitleBar(uri);

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("ordinal_url", url);
        intent.putExtra("advertise", true);
        intent.putExtra("EXPANDED_LAYOUT", expandedLayout);
        startActivityWithAnim(context, intent);
    }

    public static void navigateToClubMainPage(Context context, String clubId) {
        LogUtils.logAny(LOG_TAG, "toClubMainPageActivity clubId=%s", clubId);
        Intent i = new Intent(context, ClubMainPageActivity.class);
        // club_page_type decides which extras go with it. Type 0 comes with club_id only, type 1
        // with club_id and story_id, and type 2 with a JSON story_item and no club id.
        i.putExtra("club_page_type", 0);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    /**
     * Package-private, unlike its neighbours, so only classes in app.util can call it.
     */
    static void navigateToClubStory(Context context, String clubId, String storyId) {
        LogUtils.logAny(LOG_TAG, "toClubMainPageActivity clubId=%s, storyId=%s", clubId, storyId);
        Intent i = new Intent(context, ClubMainPageActivity.class);
        i.putExtra("club_page_type", 1);
        i.putExtra("club_id", clubId);
        i.putExtra("story_id", storyId);
        context.startActivity(i);
    }

    public static void navigateToClubStoryItem(Context context, StoryItem storyItem) {
        // The StoryItem is serialized with fastjson and passed as a string rather than as a
        // Parcelable; the same JSON is logged first.
        String json = JSON.toJSONString(storyItem);
        LogUtils.logAny(LOG_TAG, "toClubMainPageActivity with item=%s", json);
        Intent i = new Intent(context, ClubMainPageActivity.class);
        i.putExtra("club_page_type", 2);
        i.putExtra("story_item", json);
        context.startActivity(i);
    }

    public static void navigateToClubCreate(Context context) {
        // No extras and no animation, and any start failure reaches the caller.
        context.startActivity(new Intent(context, ClubCreateActivity.class));
    }

    /**
     * 创建俱乐部公告
     */
    public static void navigateToClubAnnounceEdit(Fragment fragment, Context context, String clubId) {
        Intent intent = new Intent(context, ClubAnnounceActivity.class);
        // Create and edit both use request code 100 and the club_params key; only the class of the
        // params object differs, and the edit one also carries the image URL and content.
        intent.putExtra("club_params", new CreateClubAnnouncementActivityParams(clubId));
        fragment.startActivityForResult(intent, 100);
    }

    /**
     * 编辑俱乐部公告
     */
    public static void navigateToClubAnnounceEditWithParams(Fragment fragment, Context context, String clubId, String imgUrl, String content) {
        Intent intent = new Intent(context, ClubAnnounceActivity.class);
        intent.putExtra("club_params", new EditClubAnnouncementActivityParams(clubId, imgUrl, content));
        fragment.startActivityForResult(intent, 100);
    }

    public static void navigateToClubInviteUser(Context context, String clubId, Integer clubType) {
        Intent intent = new Intent(context, ClubInviteUserActivity.class);
        intent.putExtra("club_id", clubId);
        // Because clubType is a boxed Integer, Java resolves putExtra(String, Serializable) rather
        // than the int overload. A null clubType is therefore stored as null instead of failing on
        // unboxing.
        intent.putExtra("club_type", clubType);
        context.startActivity(intent);
    }

    public static void navigateToClubMembers(Context context, String clubId) {
        Intent intent = new Intent(context, CommonManagementActivity.class);
        intent.putExtra("extra_club_id", clubId);
        // Same destination code as navigateToClubManagementFragment, but started with the slide
        // and without a result.
        intent.putExtra("extra_destination", 0x03e8);
        startActivityWithAnim(context, intent);
    }

    // The names below are the ones other screens call; each opens the screen of the method it
    // delegates to.

    public static void navigateToClubApplications(Context context, String clubId) {
        navigateToClubManagementMode1001(context, clubId);
    }

    public static void navigateToClubManage(Fragment fragment, Context context, String clubId) {
        // The management screen's result returns to this fragment under the fixed request code
        // 0x64.
        navigateToClubManagementFragment(fragment, context, clubId);
    }

    public static void navigateToAnnouncement(Fragment fragment, Context context, String clubId) {
        navigateToClubAnnounceEdit(fragment, context, clubId);
    }

    public static void navigateToClubInvite(Context context, String clubId, Integer clubType) {
        navigateToClubInviteUser(context, clubId, clubType);
    }

    public static void openClub(Context context, String clubId) {
        navigateToClubMainPage(context, clubId);
    }

    public static void startSelectMusic(Context context, SelectMusicFragmentParams params) {
        navigateToSelectMusic(context, params);
    }

    public static void navigateToRecordingTemplate(Context context) {
        navigateToRecordingTemplateVideo(context);
    }

    public static void navigateToPlace(Context context, String placeId) {
        navigateToPlaceDetail(context, placeId);
    }

    public static void openInAppStore(Context context, String url) {
        openGooglePlay(context, url);
    }

    public static void openUserProfile(Context context, String userId) {
        navigateToPersonal(context, userId);
    }

    public static void openLogin(Context context, String from) {
        // Passes the source through but no H5 URL.
        navigateToLoginFrom(context, from);
    }

    public static void openVideoPlayer(Context context) {
        // Still subject to the VideoActivity.canStart check.
        navigateToVideo(context);
    }

    public static void openCommentDetail(Context context, CommentDetailParams params) {
        navigateToCommentDetail(context, params);
    }

    /**
     * 打开App市场。
     */
    public static void openAppStoreMarket(String appPackageName, WeakReference<? extends Context> weakReferenceContext) {
        try {
            String url = "market://details?id=" + appPackageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (weakReferenceContext != null) {
                Context context = weakReferenceContext.get();
                if (context != null) {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showCustomShortRes(R.string.open_app_store_fail);
        }
    }

    /**
     * 检查Lang是否已安装，如果未安装则弹框引导安装。
     */
    public static boolean checkLangInstalled(Context context) {
        // Returns true at once when the app is installed. Otherwise it shows a dialog and returns
        // false without waiting for the user. Every caller here stops on false, and the original
        // action is not retried after installing.
        final boolean langInstalled = CommonUtils.isLangInstalled(context);
        if (!langInstalled) {
            // The dialog is built on the given context, which must be able to host a window, in
            // practice an Activity. setCancelable(false) blocks dismissal by the back key or an
            // outside touch, so only the two buttons close it.
            AlertDialog builder = new AlertDialog.Builder(context)
                    .setMessage(R.string.lang_not_installed)
                    .setPositiveButton(R.string.goto_market, (dialog, which) -> {
                        // Wrapping context in a WeakReference keeps the click callback from
                        // holding it strongly. If it has been collected by the time of the click,
                        // openAppStoreMarket does nothing.
                        NavigationUtils.openAppStoreMarket("com.belraren.lang", new WeakReference<>(context));
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            // The buttons exist only once the dialog's views are built on show, so the recolouring
            // runs in an OnShowListener rather than right after create().
            builder.setOnShowListener(dialogInterface -> {
                Button button = builder.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(context.getResources().getColor(R.color.color_black));
                button = builder.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setTextColor(context.getResources().getColor(R.color.color_gray));
            });
            builder.show();

            return false;
        }

        return true;
    }

}
