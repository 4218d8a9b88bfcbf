/*
 * Runs the publish screen for an edited video inside VideoEditorActivity: a description with
 * mentions, topics, place, club and a save-to-camera toggle. onCreate loads the starting values
 * either from the current draft (when opened from the draft page) or from the activity's params,
 * and onCreateView then binds the views, applies the club rules and loads the cover frame on a
 * background thread. Results from the topic picker, friend picker and place search come back
 * through onActivityResult and update the same fields. Publishing and saving a draft both write
 * the inputs into DraftManager's current draft first. Publishing then builds a ShareDraft for the
 * activity, while saving returns to MainActivity.
 */
package com.belraren.mobile.ui.record;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.friends.Follower;
import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.topic.TopicCollection;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.record.cover.CoverExtractor;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.draft.DraftsUpdatedEvent;
import com.belraren.mobile.ui.record.model.ShareDraft;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.mention.MentionEditText;
import com.belraren.mobile.widgets.mention.MentionFormatter;
import com.belraren.mobile.widgets.mention.MentionSpan;
import com.belraren.shortvideo.R;

import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;
import app.log.KeyboardUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.location.LocationHelper;
import app.repository.TopicRepository;
import app.repository.UserClubRepository;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.AppSettings;
import app.util.NavigationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoPublishFragment extends BaseFragment {

    private MentionEditText descriptionInput;

    private TextView placeText;

    /**
     * Null means no place is chosen, and refreshPlaceText then shows the default check-in prompt.
     */
    private PlaceInfo placeInfo;

    /**
     * Set in initParams and shared with topicSelector; refreshClubState empties this same list for
     * a non-public club.
     */
    private List<TOPInfo> topics;

    private View clubButton;

    private TextView clubText;

    /**
     * Null means no club. A non-public club makes refreshClubState disable and clear the place,
     * friend and topic inputs.
     */
    ClubInfo clubInfo;

    private View maskView;

    private View placeButton;

    private View atFriendsButton;

    private SelectedTopicsController topicSelector;

    private ImageView coverView;

    /**
     * Preference key that the private-club dialog's dismiss listener writes; isPrivateNoticeShown
     * reads it with false as the default.
     */
    private static final String PRIVATE_NOTICE_KEY = "is_never_show_private_notice";

    /**
     * Loads the cover frame at the draft's coverTime and does nothing when that time equals the
     * last one handled, so repeated calls from onHiddenChanged cost nothing. lastCoverTime starts
     * at -1, so a first coverTime of 0 differs from it and runs.
     */
    private void refreshCover() {
        long coverTime = draftManager.getCurrentDraft().coverTime;
        if (lastCoverTime == coverTime) {
            return;
        } else {
            // Updated before extraction, so an empty or failed result is not retried for the same
            // cover time.
            lastCoverTime = coverTime;
        }
        // Resolved on the calling thread before the io work starts, so the worker only captures
        // the path string.
        final String videoPath = getVideoPath();
        Disposable disposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            String coverDir = ThumbnailUtils2.getThumbnailDir().getAbsolutePath();
            String coverPath = CoverExtractor.extract(lastCoverTime, videoPath, coverDir);
            emitter.onNext(coverPath);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) value -> {
                    String coverPath = (String)value;
                    // An empty path from the extractor leaves the cover image as it was.
                    if (StringUtils.isEmpty(coverPath)) {
                        return;
                    }
                    ImageLoaderHelper.getLoader().display("file://" + coverPath, coverView);
                }, Functions.emptyConsumer());

        // Registered with the base class's disposables so this subscription is disposed along with
        // the fragment's others.
        disposables.add(disposable);
    }

    /**
     * Hands the activity's current video model to WatermarkExportHelper. It does nothing when the
     * fragment has no activity.
     */
    private void exportWithoutWatermark() {
        VideoEditorActivity activity = (VideoEditorActivity) getActivity();
        if (activity != null) {
            WatermarkExportHelper.export(getActivity(), activity.getVideoModel());
        }
    }

    private DraftManager draftManager;

    /**
     * True only when opened from the draft page. It decides whether initParams, fillInputs,
     * setupChallenge and setupWatermarkButton use draft data.
     */
    private boolean fromDraft;

    private long lastCoverTime = -1;

    /**
     * Returns the first non-empty path of finalVideoPath, currentPath and mergePath. If all three
     * are empty, mergePath is returned as it is.
     */
    private String getVideoPath() {
        String videoPath = draftManager.getCurrentDraft().finalVideoPath;
        if (StringUtils.isEmpty(videoPath)) {
            videoPath = draftManager.getCurrentDraft().currentPath;
        }
        if (StringUtils.isEmpty(videoPath)) {
            videoPath = draftManager.getCurrentDraft().mergePath;
        }
        return videoPath;
    }

    /**
     * The icon and its label both toggle the same setting, and the icon's first image reflects the
     * value stored in AppSettings.
     */
    private void setupSaveToCameraDir(View itemView) {
        TextView saveToCameraDirText = itemView.findViewById(R.id.tx_save_to_camera_dir);
        // Kept in a field because toggleSaveToCameraDir swaps this icon's image later.
        saveToCameraIcon = itemView.findViewById(R.id.img_save_to_camera_dir);
        saveToCameraIcon.setOnClickListener(view -> {
            toggleSaveToCameraDir();
        });
        saveToCameraDirText.setOnClickListener(view -> {
            toggleSaveToCameraDir();
        });
        if (AppSettings.getSaveToCamera()) {
            saveToCameraIcon.setImageResource(R.drawable.shape_ic_save_to_camera_dir_selected);
        } else {
            saveToCameraIcon.setImageResource(R.drawable.shape_ic_save_to_camera_dir_normal);
        }
    }

    /**
     * Requires the "extra_video_editor" argument. For a draft, topics, place, BGM and club come
     * from the current draft. Otherwise they come from the params, with the single topInfo wrapped
     * in a new list. restrictionFlag is set only from params, so for a draft it stays 0 and
     * onPlaceClick never blocks.
     */
    private void initParams() {
        draftManager = DraftManager.getInstance();
        VideoEditorActivityParams params = (VideoEditorActivityParams) getArguments().getSerializable("extra_video_editor");
        fromDraft = params.getFromPage() == UIPage.RECORD_DRAFT;
        if (fromDraft) {
            topics = draftManager.getCurrentDraft().topicInfo;
            // A draft without topics gets an empty list, so later clear() and setSelectedTopics
            // calls always have a list to work on.
            if (topics == null) topics = new ArrayList<>();

            placeInfo = draftManager.getCurrentDraft().placeInfo;
            bgmInfo = draftManager.getCurrentDraft().bgmInfo2;
            clubInfo = draftManager.getCurrentDraft().clubInfo;
        } else {
            TOPInfo topInfo = params.getTopInfo();
            topics = new ArrayList<TOPInfo>();
            topics.add(topInfo);

            placeInfo = params.getPlaceInfo();
            bgmInfo = params.getBGMInfo();
            restrictionFlag = params.getRestrictionFlag();
            clubInfo = params.getClubInfo();
        }
    }

    /**
     * Only a draft makes the button visible and clickable; otherwise the view is left untouched.
     * Rapid double taps are ignored.
     */
    private void setupWatermarkButton(View view) {
        View btn = view.findViewById(R.id.btn_save_without_watermark);
        if (fromDraft) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(v -> {
                if (AnimationHelper.isDoubleClick()) return;
                exportWithoutWatermark();
            });
        }
    }

    /**
     * Must run after initViews because it writes into descriptionInput. A draft restores its text
     * and mention ranges. A new video whose BGM matches instead gets a preset text plus a mention
     * of the BGM's cooperator. Both cases end by loading the cover.
     */
    private void fillInputs() {
        if (fromDraft) {
            String text = draftManager.getCurrentDraft().description;
            if (!StringUtils.isEmpty(text)) {
                descriptionInput.setText(text);
                descriptionInput.setMentions(draftManager.getCurrentDraft().ranges);
                // Puts the cursor after the last character, for example at index 12 for a
                // 12-character description.
                descriptionInput.setSelection(text.length());
            }
        } else if (bgmInfo != null && bgmInfo.isMatch()) {
            descriptionInput.setText(getResources().getString(R.string.take_together_with_you));
            String name = "@" + bgmInfo.getCooperator_nickname();
            descriptionInput.insertMention(bgmInfo.getCooperator(), bgmInfo.getCooperator_moyinId(), name, true);
        }

        refreshCover();
    }

    /**
     * For a draft that has topics, fetches the first topic's collection so its tag cover image can
     * be filled in.
     */
    private void setupChallenge(View view) {
        topicSelector = new SelectedTopicsController(view);
        topicSelector.setSelectedTopics(topics);
        if (fromDraft && !StringUtils.isEmpty(topics)) {
            requestTopicTag(topics.get(0).topicId);
        }
        // the "Add challenge" tile and a picked topic open the topic picker, as the other tile does
        topicSelector.setOnItemClickListener((position, item) -> openTopicSelect());
        topicSelector.setAddClickListener((position, item) -> openTopicSelect());
    }

    /**
     * Sends request code 0, the BGM id (or an empty string when there is none) and the current
     * selection to the picker. The picked topics are read back in onActivityResult.
     */
    private void openTopicSelect() {
        String bgmId = "";
        if (bgmInfo != null && bgmInfo.getId() != null) {
            bgmId = bgmInfo.getId();
        }
        AppAnalytics.logEvent("record_pub_addchallenge", (Bundle) null);
        NavigationUtils.navigateToTopicSelect(getActivity(), 0, bgmId, topicSelector.getSelectedTopics());
    }

    /**
     * Reads placeInfo, clubInfo and topics, so it depends on initParams having run in onCreate.
     */
    private void initViews(View view) {
        descriptionInput = view.findViewById(R.id.publish_description);
        descriptionInput.setCurrentActivity(getActivity());

        coverView = view.findViewById(R.id.publish_cover);

        maskView = view.findViewById(R.id.publish_mask);

        placeButton = view.findViewById(R.id.btn_place_video_publish);
        placeText = view.findViewById(R.id.tv_place_video_publish);
        if (placeInfo != null && !StringUtils.isEmpty(placeInfo.name)) {
            placeText.setText(placeInfo.name);
        }

        clubButton = view.findViewById(R.id.btn_club_video_publish);
        clubText = view.findViewById(R.id.tv_club_video_publish);
        // The club button is shown only once UserClubRepository reports the user's clubs as
        // loaded.
        clubButton.setVisibility(UserClubRepository.isClubsLoaded() ? View.VISIBLE : View.GONE);
        if (clubInfo != null && !StringUtils.isEmpty(clubInfo.title)) {
            clubText.setText(clubInfo.title);
        }

        setupChallenge(view);

        setupSaveToCameraDir(view);

        coverView.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) return;
            VideoEditorActivity activity = (VideoEditorActivity)getActivity();
            // Previews the same file that getVideoPath picks for the cover.
            activity.showPreview(getVideoPath());
        });

        maskView.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) return;
            // The mask is visible only while the keyboard is open, so a tap on it just closes the
            // keyboard.
            KeyboardUtils.hideKeyboard(descriptionInput);
        });

        placeButton.setOnClickListener(v -> onPlaceClick(v.getContext()));

        clubButton.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) return;
            // Fetches the user's clubs on every tap and delivers them on the main thread to a
            // ClubSelectObserver holding this fragment.
            new UserClubRepository().fetchUserClubs()
                    .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ClubSelectObserver(this));

            AppAnalytics.logEvent("record_pub_club", (Bundle) null);
        });

        view.findViewById(R.id.publish_back).setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) return;
            getActivity().onBackPressed();
        });

        setupAtFriends(view);
        setupPublish(view);
        setupSaveDraft(view);
        // Called after setupChallenge and setupAtFriends because it uses topicSelector,
        // placeButton and atFriendsButton, which those set up.
        refreshClubState();
        if (UserSession.getInstance().isInWatermarkWhitelist()) {
            setupWatermarkButton(view);
        }

        // Shows the private-club warning unless the stored flag is true. The dialog's dismiss
        // listener writes whatever boolean it reports into that flag.
        if (clubInfo != null && clubInfo.isPrivateClub() && !isPrivateNoticeShown()) {
            MessageDialog messageDialog = new MessageDialog(getActivity())
                    .setMessage(R.string.non_public_club_select_warn)
                    .setConfirmButton(R.string.i_know, null)
                    .setDismissListener(value -> CommonPrefs.getInstance().putBoolean(PRIVATE_NOTICE_KEY, value));
            messageDialog.show();
        }
    }

    final boolean isPrivateNoticeShown() {
        return CommonPrefs.getInstance().getBoolean(PRIVATE_NOTICE_KEY, false);
    }

    /**
     * Saves the draft first without leaving the screen, so the draft holds the same inputs as the
     * share. It then requests a location update and builds a ShareDraft from the video model, the
     * converted description, the topics, the search keyword and the mentions. The keyword is
     * stored under data_history only after the editor is opened.
     */
    private void publish() {
        saveDraft(false);
        LocationHelper.getInstance().requestLocation(null,true);
        String description = descriptionInput.getText().toString().trim();
        List<MentionSpan> list = descriptionInput.getMentionList();
        String text = MentionFormatter.replaceMentionsWithText(description, list);
        VideoEditorActivity activity = (VideoEditorActivity) getActivity();
        ShareDraft.Builder builder = new ShareDraft.Builder(activity.getVideoModel())
                .setDescription(text)
                .setSearchKeyword(topicSelector.getSearchKeyword())
                .setTopInfos(topicSelector.getSelectedTopics())
                .setMentions(descriptionInput.getMentionList())
                ;
        // Place and club are added only when chosen; a club sets both its id and its type.
        if (placeInfo != null) builder.setPlaceInfo(placeInfo);
        if (clubInfo != null) {
            builder.setClubId(clubInfo.club_id);
            builder.setClubType(clubInfo.type);
        }

        activity.openEditor(builder.build());

        CommonPrefs.getInstance().setString("data_history", topicSelector.getSearchKeyword());
    }

    private void setupAtFriends(View view) {
        atFriendsButton = view.findViewById(R.id.at_friends);
        atFriendsButton.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) return;
            // With 0 to 2 mentions already in the text, the friend picker opens; with 3 or more, a
            // toast is shown instead.
            int maxNumber = 3;
            if (descriptionInput.getMentionList().size() < maxNumber) {
                AppAnalytics.logEvent("record_pub_friend", (Bundle) null);
                // Request code 3 is what onActivityResult checks to insert the friend with an '@'
                // prefix.
                NavigationUtils.navigateToMentionFriends(getActivity(), 3);
            } else {
                ToastUtils.showMessageLonger(getString(R.string.less_then_three_friends));
            }
        });
    }

    private ImageView saveToCameraIcon;

    /**
     * Flips the stored setting and the icon together, so the icon always shows the saved value.
     */
    private void toggleSaveToCameraDir() {
        boolean isOn = AppSettings.getSaveToCamera();
        if (isOn) {
            saveToCameraIcon.setImageResource(R.drawable.shape_ic_save_to_camera_dir_normal);
            AppSettings.setSaveToCamera(false);
        } else {
            saveToCameraIcon.setImageResource(R.drawable.shape_ic_save_to_camera_dir_selected);
            AppSettings.setSaveToCamera(true);
        }
    }

    private void setupPublish(View view) {
        view.findViewById(R.id.video_publish).setOnClickListener(v -> {

            if (AnimationHelper.isDoubleClick()) return;

            // Logs a separate event when a club is chosen, even if the description check below
            // then stops the publish.
            String event = (clubInfo == null) ? "tap_publish" : "record_pub_with_club";
            AppAnalytics.logEvent(event, (Bundle) null);

            String description = descriptionInput.getText().toString();
            // The raw, untrimmed text is checked; a description that is too short gets a notice
            // dialog and is not published.
            if (isDescriptionEmpty(description)) {
                MessageDialog dialog = new MessageDialog(getActivity())
                        .setMessage(R.string.public_video_notice_msg)
                        .setConfirmButton(R.string.i_know, null) ;
                dialog.show();
                return;
            }
            publish();
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the cover when the fragment is shown again, because the cover time may have
        // changed while it was hidden.
        if (!hidden) {
            refreshCover();
        }
    }

    private boolean hasLocationPermission(Context context) {
        // Either fine or coarse location permission is enough to open place search.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Not cancelable, so the user must choose between the app settings page and a manual place
     * search.
     */
    private void showLocationDialog(Context context) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.prompt_request_location_permission_for_place)
                .setPositiveButton(R.string.prompt_request_location_action_setting_page, (dialog1, which) -> {
                    NavigationUtils.openAppDetailSettings(context);
                    dialog1.dismiss();
                })
                .setNegativeButton(R.string.prompt_request_location_action_search_place, (dialog1, which) -> {
                    NavigationUtils.navigateToSearchPlace(context, true);
                    dialog1.dismiss();
                })
                .setCancelable(false)
                .create();
        // Button colors are set in the show listener because the dialog's buttons are only
        // available once it is shown.
        dialog.setOnShowListener(dialog12 -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_black));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_gray));
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode: 1 carries topics, 2 a friend, -100 clears the place and 100
        // sets one.
        if (resultCode == 1) {
            //选择话题
            if (data == null) return;
            Serializable serializable = data.getSerializableExtra("return_data");

            // Only an Object[] replaces the selection, and entries that are not TOPInfo are
            // dropped. For example, [TOPInfo, String] becomes a one-topic list.
            if (serializable instanceof Object[]) {
                Object[] objectArray = (Object[]) serializable;
                List<TOPInfo> selected = new ArrayList<>(objectArray.length);
                for (Object o : objectArray) {
                    if (o instanceof TOPInfo) {
                        selected.add((TOPInfo) o);
                    }
                }
                topicSelector.setSelectedTopics(selected);
            }
            // The search keyword is read even when return_data is not an array.
            String data_history = data.getStringExtra("data_history");
            topicSelector.setSearchKeyword(data_history);
        } else if (resultCode == 2) {
            //  选择好友
            if (requestCode == 3) {
                handleFriendResult(data, true);
            } else {
                handleFriendResult(data, false);
            }
            // Reopens the keyboard after 100 ms so the user can keep typing after picking a
            // friend.
            descriptionInput.postDelayed(() -> KeyboardUtils.showKeyboard(descriptionInput), 100);
        } else if (resultCode == -100) {
            placeInfo = null;
            refreshPlaceText();
        } else if (resultCode == 100 && data != null) {
            placeInfo = (PlaceInfo) data.getSerializableExtra("KEY_PLACE");
            refreshPlaceText();
        }
    }

    private BGMInfo bgmInfo;
    /**
     * Stays 0 for drafts, since initParams sets it only from params.
     */
    private int restrictionFlag;

    /**
     * A place whose name is empty keeps the previous label text.
     */
    private void refreshPlaceText() {
        if (placeInfo != null) {
            if (!StringUtils.isEmpty(placeInfo.name)) {
                placeText.setText(placeInfo.name);
            }
        } else {
            placeText.setText(getResources().getString(R.string.check_in_place));
        }
    }

    private void setupSaveDraft(View view) {
        view.findViewById(R.id.save_draft).setOnClickListener(button -> {
            if (AnimationHelper.isDoubleClick()) return;
            AppAnalytics.logEvent("record_pub_draft", (Bundle) null);
            saveDraft(true);
        });
    }

    /**
     * With no club, only the label changes and the controls keep their state. A public club
     * enables place, friends and topics. A non-public club disables them and also clears the
     * place, the topic list and all mentions.
     */
    final void refreshClubState() {
        if (clubInfo == null) clubText.setText(R.string.empty_club_desc);
        else {
            boolean isPublic = clubInfo.isPublicClub();
            placeButton.setEnabled(isPublic);
            atFriendsButton.setEnabled(isPublic);
            topicSelector.setEnabled(isPublic);

            clubText.setText(clubInfo.title);
            if (!isPublic) {
                placeInfo = null;
                refreshPlaceText();

                // Clears the shared list itself, so the topics field is emptied as well.
                topics.clear();
                topicSelector.setSelectedTopics(topics);

                descriptionInput.clearMentions();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here so the fields are ready before onCreateView binds the views.
        initParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_publish, container, false);
        // initViews must come before fillInputs, which writes into the views it binds.
        initViews(view);
        fillInputs();
        return view;
    }

    /**
     * Removes only plain spaces and then needs at least two characters. For example, " a " becomes
     * "a" (length 1) and counts as empty, while "ab" passes. Tabs and line breaks still count as
     * characters.
     */
    private boolean isDescriptionEmpty(String description) {
        if (StringUtils.isEmpty(description)) {
            return true;
        }
        description = description.replaceAll(" ", "");
        if (StringUtils.isEmpty(description)) {
            return true;
        }
        char[] strNumber = description.toCharArray();
        return strNumber.length < 2;
    }

    /**
     * Errors are only logged. On success, the tag cover URL goes to whatever topic is first in the
     * selection when the response arrives, and the selection is set again to refresh the view.
     */
    private void requestTopicTag(String topicId) {
        new TopicRepository().fetchTopicCollection(topicId)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<TopicCollection>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf("requestTopicTag", e.getMessage());
                    }

                    @Override
                    public void onSuccess(TopicCollection topicCollection) {
                        // A null collection leaves the topics as they are.
                        if (topicCollection == null) return;
                        List<TOPInfo> topInfos = topicSelector.getSelectedTopics();
                        if (!StringUtils.isEmpty(topInfos)) {
                            topInfos.get(0).topicTagUrl = topicCollection.topic.tag_cover_url;
                            topicSelector.setSelectedTopics(topInfos);
                        }
                    }
                });
    }

    /**
     * The restriction check comes before any permission check. With permission, place search opens
     * directly; without it, the settings-or-search dialog is shown.
     */
    private void onPlaceClick(Context context) {
        // bit 4 of the restriction flag forbids changing the location
        if ((restrictionFlag & 4) != 0) {
            ToastUtils.showMessageLonger(getResources().getString(R.string.change_location_forbidden));
            return;
        }
        if (hasLocationPermission(context)) {
            NavigationUtils.navigateToSearchPlace(context, true);
        } else {
            showLocationDialog(context);
        }
    }

    @Override
    public void onKeyboardHeightChanged(int visibleHeight, int landscapeHeight) {
        // Shows the mask only while the keyboard has a height, which is what makes tapping outside
        // the text close it.
        maskView.setVisibility(visibleHeight > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the topics, trimmed description, mentions, place and club into the current draft and
     * saves it. It then posts DraftsUpdatedEvent and marks the activity's model ready. publish
     * calls it with false, and the save-draft button calls it with true.
     */
    private void saveDraft(boolean shouldJump) {
        List<TOPInfo> topicInfos = topicSelector.getSelectedTopics();

        String description = descriptionInput.getText().toString().trim();
        List<MentionSpan> mentionSpanList = descriptionInput.getMentionList();
        draftManager.updateTopicInfo(topicInfos, description, mentionSpanList, placeInfo, clubInfo);
        draftManager.saveDraft();
        EventBus.getDefault().post(new DraftsUpdatedEvent());
        VideoEditorActivity activity = (VideoEditorActivity) getActivity();
        activity.markModelReady();

        if (shouldJump) {
            CommonPrefs.getInstance().setString("data_history", topicSelector.getSearchKeyword());
            ToastUtils.showCustomShortMessage(getResources().getString(R.string.msg_draft_saved));
            // Returns to MainActivity on tab index 2. CLEAR_TOP with SINGLE_TOP clears the
            // activities above an existing instance and reuses that instance rather than stacking
            // a new one.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("switch_tab_index", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    private void handleFriendResult(Intent intent, boolean isAt) {
        Follower follower;
        // Nothing happens when no follower extra is present. A follower missing its nickname, user
        // id or moyin_id is ignored.
        if (intent.getSerializableExtra("extra_data_select") != null) {
            follower = (Follower) intent.getSerializableExtra("extra_data_select");
            if (StringUtils.isEmpty(follower.nick_name)
                    || StringUtils.isEmpty(follower.user_id)
                    || StringUtils.isEmpty(follower.moyin_id)) {
                return;
            }

            // skip a friend who is already mentioned
            for(MentionSpan mentionSpan: descriptionInput.getMentionList()) {
                if (mentionSpan.moyinId.equals(follower.user_id)) {
                    ToastUtils.showMessageLonger(getString(R.string.already_notice_friends));
                    return;
                }
            }
            
            String at = isAt ? "@" : "";
            String description = descriptionInput.getText().toString();
            if (!StringUtils.isEmpty(at)) {
                // The limit is 55 characters including the prefix. For example, a 50-character
                // description plus '@' plus a 5-character name makes 56 and is refused.
                if (description.length() + at.length() + follower.nick_name.length() > 55) {
                    ToastUtils.showMessageLonger(getString(R.string.str_max_length));
                    return;
                }
            } else if (description.length() + follower.nick_name.length() > 55) {
                ToastUtils.showMessageLonger(getString(R.string.str_max_length));
                return;
            }
            // Inserted with the user id, the moyin_id and the display name, which carries '@' only
            // when isAt is true.
            descriptionInput.insertMention(follower.user_id, follower.moyin_id, at + follower.nick_name,  isAt);
        }
    }
}
