/*
 * Lets the signed-in user edit their profile. onCreate copies the session user into the local
 * userInfo, bindData shows it, and each picker, dialog or text watcher writes its change back into
 * userInfo and calls updateSaveButton, which shows the save button only while some field differs
 * from the session. saveUserInfo sends only the differing fields to ProfileApi and finishes the
 * activity on success. The avatar has its own path that bypasses the save button: camera or album,
 * a crop round trip through onActivityResult, then uploadAvatar fetches an upload config,
 * uploadToStorage sends the cropped file to that config's url, and refreshUserInfo stores the
 * returned user in the session. Binding a Lang account starts another app for a result, which
 * onActivityResult parses from a JSON string and writes into both userInfo and the session.
 */
package com.belraren.mobile.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import app.log.FileUtils;
import app.log.KeyboardUtils;
import app.log.LogUtils;
import app.log.NetworkUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.http.ApiClient;
import app.net.http.ProgressListener;
import app.net.http.ProgressRequestBody;
import app.net.observer.GeneralDataObserver;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.NavigationUtils;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.personal.UploadConfig;
import com.belraren.mobile.model.personal.UploadJsonObject;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.picker.ImagePicker;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.profile.dialog.SexSelectDialog;
import com.belraren.mobile.ui.profile.api.AvatarApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.BottomListDialog;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.mobile.widgets.hud.HudHelper;
import com.belraren.shortvideo.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑资料
 *
 */
public class EditUserInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by newInstance to the fragment it last created; nothing in this class clears it.
     */
    public static EditUserInfoFragment instance;

    public final String tag = EditUserInfoFragment.class.getSimpleName();

    /**
     * Filled by the first step of the avatar upload and read by uploadToStorage, so it only holds
     * a usable value after uploadAvatar's request has succeeded.
     */
    private UploadConfig uploadConfig;

    /**
     * Working copy that every edit writes into; the session user stays the baseline that
     * updateSaveButton and saveUserInfo compare it against field by field.
     */
    private UserInfo userInfo;

    private View rootView;
    /**
     * Starts in whatever state the layout gives it; from the first edit on, updateSaveButton
     * switches it between INVISIBLE and VISIBLE.
     */
    private View saveButton;

    private SimpleDraweeView avatarView;
    private TextView avatarText;
    private EditText nickInput;
    private TextView sexText;
    private TextView birthdayText, constellationText;
    private TextView addressText;
    private TextView liveIdText;
    private TextView bindButton;
    private EditText signatureInput;

    private ProgressDialog progressDialog;

    /**
     * Set from the cropped image in onActivityResult just before uploadAvatar runs, because
     * uploadToStorage builds the request body from this file.
     */
    private File avatarFile;

    // 地区联动,request code
    private final int REQUEST_REGION = 10000;
    /**
     * Used as the request code when the Lang app is started, and also as the result code that
     * onActivityResult expects back from that app.
     */
    private final int REQUEST_BIND_LANG = 10001;

    /**
     * Returned by ImagePicker.takePhoto; onActivityResult crops the camera result only when this
     * is non-null.
     */
    protected Uri cameraUri;

    /**
     * Crop targets, created just before ImagePicker.crop is called and read again when the crop
     * result (request 23 or 24) arrives.
     */
    protected Uri albumCropUri;
    protected Uri cameraCropUri;


    /**
     * Loaded in bindData; a constellation value from 1 to 12 indexes it at value minus one.
     */
    protected String[] constellationNames;

    /**
     * Read from the session in onCreate; while true, focusing the signature field clears the text
     * if it still equals defaultSignature.
     */
    private boolean hasDefaultSignature;
    private String defaultSignature;

    /**
     * Creates the fragment and keeps it in the static instance.
     */
    public static EditUserInfoFragment newInstance() {
        instance = new EditUserInfoFragment();
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built as a new object from the session getters, so edits made here land in this copy and
        // not in the session until a save or upload refreshes it.
        userInfo = new UserInfo();

        userInfo.user_id = UserSession.getInstance().getUserId();
        userInfo.avatar = UserSession.getInstance().getAvatar();
        userInfo.nick_name = UserSession.getInstance().getNickName();
        userInfo.nick_name = UserSession.getInstance().getNickName();
        userInfo.gender = UserSession.getInstance().getGender();
        userInfo.birthday = UserSession.getInstance().getBirthday();
        userInfo.constellation = UserSession.getInstance().getConstellation();
        userInfo.region = UserSession.getInstance().getRegion();
        userInfo.mobile = UserSession.getInstance().getMobile();
        userInfo.signature = UserSession.getInstance().getSignature();
        userInfo.im_open_id = UserSession.getInstance().getImOpenId();
        userInfo.lang_id = UserSession.getInstance().getLangId();

        // Remember the current signature as the default one so the focus listener can recognise it
        // unchanged and clear it.
        hasDefaultSignature = UserSession.getInstance().isDefaultSignature();
        if (hasDefaultSignature) {
            defaultSignature = userInfo.signature;
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_userinfo, container, false);
        // Views must be found before bindData fills them.
        findViews(rootView);
        bindData();
        // Listeners are attached only after bindData, so its setText calls don't fire the text
        // watchers, rewrite userInfo or call updateSaveButton.
        setListeners(rootView);
        return rootView;
    }

    private void findViews(View view) {
        saveButton = view.findViewById(R.id.save);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        avatarText = (TextView) view.findViewById(R.id.txt_avatar);
        nickInput = (EditText) view.findViewById(R.id.input_nick);
        sexText = (TextView) view.findViewById(R.id.sex);
        birthdayText = (TextView) view.findViewById(R.id.birthday);
        constellationText = (TextView) view.findViewById(R.id.constellation);
        addressText = (TextView) view.findViewById(R.id.txt_address);
        liveIdText = (TextView) view.findViewById(R.id.txt_live_id);
        bindButton = (TextView) view.findViewById(R.id.btn_bind);
        signatureInput = (EditText) view.findViewById(R.id.input_signature);
    }

    private void bindData() {
        constellationNames = getResources().getStringArray(R.array.constellation);

        if (userInfo != null) {
            ImageLoaderHelper.getLoader().displayImage(userInfo.avatar, avatarView);

            nickInput.setText(userInfo.nick_name);
            setGenderText(userInfo.gender);
            // Both the 0000-00-00 marker and an empty value count as no birthday and show the
            // unknown text.
            if (StringUtils.isEqual(userInfo.birthday, UNKNOWN_BIRTHDAY) || StringUtils.isEmpty(userInfo.birthday)) {
                birthdayText.setText(R.string.unknown);
            } else {
                birthdayText.setText(userInfo.birthday);
            }
            addressText.setText(userInfo.region);
            updateLangIdView();
            // Shows the name for the stored constellation number, or unknown when it is outside 1
            // to 12.
            constellationText.setText(getConstellationName(userInfo));
            signatureInput.setText(userInfo.signature);
        }
    }

    private String getConstellationName(UserInfo user) {
        // Values outside 1..12 give the unknown text; otherwise the value is an index plus one, so
        // constellation 3 reads constellationNames[2].
        if ((user == null) || (user.constellation < 1) || (user.constellation > 12)) {
            return getResources().getString(R.string.unknown);
        }
        return constellationNames[user.constellation - 1];
    }

    /**
     * Gender 1 maps to sex_boy, 2 to sex_girl, and any other value to unknown.
     */
    private void setGenderText(int gender) {
        int res = R.string.unknown;
        if (gender == 1) {
            res = R.string.sex_boy;
        } else if (gender == 2) {
            res = R.string.sex_girl;
        }
        sexText.setText(res);
    }


    private void updateLangIdView() {
        // The null check keeps this callable from onLangIdChanged even if findViews has not yet
        // run.
        if (liveIdText != null && bindButton != null) {
            // An empty lang_id clears both texts; otherwise the id is shown and the bind button's
            // text becomes a single space.
            if (StringUtils.isEmpty(userInfo.lang_id)) {
                liveIdText.setText("");
                bindButton.setText("");
            } else {
                liveIdText.setText(userInfo.lang_id);
                bindButton.setText(" ");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLangIdChanged(LangUnboundEvent event) {
        // The value is taken from the session, not from the event, so the session must already
        // hold the new lang_id when the event is posted, as the Lang branch of onActivityResult
        // arranges.
        userInfo.lang_id = UserSession.getInstance().getLangId();
        updateLangIdView();
    }

    private void setListeners(View view) {
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        avatarText.setOnClickListener(this);

        view.findViewById(R.id.sex_bg).setOnClickListener(this);
        view.findViewById(R.id.birthday_bg).setOnClickListener(this);
        view.findViewById(R.id.constellation_bg).setOnClickListener(this);

        // Taps on the background reach onClick and hide the soft keyboard.
        view.findViewById(R.id.parent_view).setOnClickListener(this);

        addressText.setOnClickListener(this);

        bindButton.setOnClickListener(this);

        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means added trailing spaces alone are no change: with session nick
                // "Amy", typing "Amy " stores "Amy" and save stays hidden.
                userInfo.nick_name = nickInput.getText().toString().trim();
                updateSaveButton();
            }
        });

        signatureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                userInfo.signature = signatureInput.getText().toString().trim();
                updateSaveButton();
                // limitLines may call setText, which runs this watcher again, so the signature and
                // save button are recomputed on the shortened text.
                limitLines(signatureInput);
            }
        });

        signatureInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Clearing fires the watcher, which sets signature to empty; that usually differs from
            // the session, so save appears, and saveUserInfo then refuses an empty signature.
            if (hasFocus && hasDefaultSignature && StringUtils.isEqual(userInfo.signature, defaultSignature)) {
                signatureInput.setText("");
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Every clickable view from setListeners is routed through this one switch by its view id.
        switch (view.getId()) {
            case R.id.parent_view:
                KeyboardUtils.hideKeyboard(getActivity());
                break;
            case R.id.back:
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
                break;
            case R.id.avatar:
            case R.id.txt_avatar:
                if (getContext() != null) {
                    String[] names = new String[]{CommonUtils.getString2(R.string.take_pic),
                            CommonUtils.getString2(R.string.photo_album),
                            CommonUtils.getString2(R.string.cancel)};
                    new OptionsDialog(getContext())
                            .setOptions(names)
                            .setOnOptionClickListener((dialog, index) -> {
                                dialog.dismiss();
                                // Index 0 takes a photo, 1 opens the album, and 2 (cancel) falls
                                // to default, so the dialog simply closes.
                                switch (index) {
                                    case 0:
                                        // The camera uri is kept because the crop in
                                        // onActivityResult needs it as its source.
                                        cameraUri = ImagePicker.takePhoto(this);
                                        break;
                                    case 1:
                                        ImagePicker.openAlbum(this);
                                        break;
                                    default:
                                        break;
                                }
                            })
                            .show();
                }
                break;
            case R.id.sex_bg:
                // The dialog reports the chosen gender code, which is shown, stored in userInfo
                // and checked against the session.
                new SexSelectDialog(getActivity(), gender -> {
                    setGenderText(gender);
                    userInfo.gender = gender;
                    updateSaveButton();
                }).show();
                break;
            case R.id.birthday_bg:
                showBirthdayPicker();
                break;
            case R.id.txt_address:
                // The double-click guard stops a quick second tap from opening the region screen
                // twice.
                if (!AnimationHelper.isDoubleClick()) {
                    // The selection comes back in onActivityResult under REQUEST_REGION as a
                    // "code|name" string.
                    NavigationUtils.navigateToRegionSelectFragment(this, REQUEST_REGION, 1, null);
                }
                break;
            case R.id.constellation_bg:
                showConstellationPicker();
                break;
            case R.id.save:
                AppAnalytics.logEvent("edit_profile_save", (Bundle) null);
                saveUserInfo();
                break;

            case R.id.btn_bind:
                if (!AnimationHelper.isDoubleClick()) {
                    // Three cases: no lang_id starts the Lang app for binding; a lang_id but no
                    // mobile asks the user to bind a phone first; both present go straight to
                    // phone binding with the stored mobile.
                    if (TextUtils.isEmpty(userInfo.lang_id)) {
                        try {
                            // The Lang app is started for a result; when it is missing, getLaunchIntentForPackage gives null and the catch below reports it.
                            startActivityForResult(getActivity().getPackageManager().getLaunchIntentForPackage(CommonUtils.LANG_PACKAGE)
                                    .putExtra("open_id", userInfo.im_open_id), REQUEST_BIND_LANG);
                        } catch (Exception e) {
                            ToastUtils.show(R.string.lang_not_install);
                        }
                    } else if (TextUtils.isEmpty(userInfo.mobile)) {
                        if (getContext() != null) {
                            // The confirm button opens phone binding with no number passed.
                            new MessageDialog(getContext())
                                    .setTitleAndMessage("提示", CommonUtils.getString2(R.string.lang_unbind_prompt))
                                    .setConfirmButton(R.string.lang_bind_phone, v -> NavigationUtils.navigateToPhoneBinding(getActivity(), 0, 1, null)).show();
                        }
                    } else {
                        NavigationUtils.navigateToPhoneBinding(getActivity(), 2, 0, userInfo.mobile);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void limitLines(EditText editText) {
        // Runs only when the text wraps past the field's maxLines; it removes one character per
        // call.
        if (editText.getLineCount() > editText.getMaxLines()) {
            String content = editText.getText().toString();
            int selectIndex = editText.getSelectionStart();
            String newContent;
            // With a collapsed caret strictly inside the text, the character before the caret
            // goes: "abcd" with caret at 2 becomes "acd"; otherwise the last character is dropped.
            if (selectIndex == editText.getSelectionEnd() && selectIndex < content.length() && selectIndex >= 1) {
                newContent = content.substring(0, selectIndex - 1) + content.substring(selectIndex);
            } else {
                newContent = content.substring(0, editText.getText().length() - 1);
            }
            // setText runs the signature watcher again, which calls limitLines again, so
            // characters keep being removed until the line count fits; the caret is then moved to
            // the end.
            editText.setText(newContent);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * 刷新保存按钮
     */
    private void updateSaveButton() {
        // Hidden first, then shown if any single field differs: changing gender 1 to 2 shows it,
        // and changing it back to 1 hides it again.
        saveButton.setVisibility(View.INVISIBLE);
        if (!TextUtils.equals(userInfo.avatar, UserSession.getInstance().getAvatar())) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(userInfo.nick_name, UserSession.getInstance().getNickName())) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (userInfo.gender != UserSession.getInstance().getGender()) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(userInfo.birthday, UserSession.getInstance().getBirthday())) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (userInfo.constellation != UserSession.getInstance().getConstellation()) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(userInfo.region, UserSession.getInstance().getRegion())) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(userInfo.signature, UserSession.getInstance().getSignature())) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored birthday value that means no birthday was set; it is treated like an empty value.
     */
    private static final String UNKNOWN_BIRTHDAY = "0000-00-00";

    // 弹出时间选择器
    private void showBirthdayPicker() {
        Activity activity = getActivity();
        // A finishing or detached activity can't host the picker, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DatePicker birthdayPicker = new DatePicker(activity);
        birthdayPicker.setCanceledOnTouchOutside(true);
        birthdayPicker.setUseWeight(true);
        birthdayPicker.setTopPadding(ConvertUtils.toPx(getActivity(), 12.0F));
        birthdayPicker.setContentPadding(
                ConvertUtils.toPx(getActivity(), 4.0F),
                ConvertUtils.toPx(getActivity(), 6.0F));
        // Selectable dates run from 1937-01-01 to 2017-12-31.
        birthdayPicker.setRangeStart(1937, 1, 1);
        birthdayPicker.setRangeEnd(2017, 12, 31);

        // Preselection needs the exact yyyy-MM-dd length of 10; year, month and day are read at
        // offsets 0-4, 5-7 and 8-10, and each part that fails to parse falls back to 1990, 1 or 1.
        if (!(StringUtils.isEqual(userInfo.birthday, UNKNOWN_BIRTHDAY) || StringUtils.isEmpty(userInfo.birthday)) && userInfo.birthday.length() == 10) {
            int year = app.util.StringUtils.safeParseInt(userInfo.birthday.substring(0, 4), 1990);
            int month = app.util.StringUtils.safeParseInt(userInfo.birthday.substring(5, 7), 1);
            int day = app.util.StringUtils.safeParseInt(userInfo.birthday.substring(8, 10), 1);
            // A date outside the picker's range can make setSelectedItem throw; the error is only
            // logged and the picker still opens.
            try {
                birthdayPicker.setSelectedItem(year, month, day);
            } catch (IllegalArgumentException e) {
                LogUtils.logError(tag, e.getMessage());
            }
        } else {
            // With no usable birthday, the picker starts at 1990-01-01.
            birthdayPicker.setSelectedItem(1990, 1, 1);
        }

        int mainColor = 0xFF4E4F52;
        birthdayPicker.setTopLineColor(mainColor);
        birthdayPicker.setLabelTextColor(mainColor);
        birthdayPicker.setTopBackgroundColor(0xFF252032);
        birthdayPicker.setTitleTextColor(0xFFFFFFFF);
        birthdayPicker.setCancelTextColor(0xFFFFFFFF);
        birthdayPicker.setSubmitTextColor(0xFFFFFFFF);
        birthdayPicker.setDividerColor(0xFFFFFFFF);
        birthdayPicker.setBackgroundColor(0xFF9EA3B0);
        birthdayPicker.setTextColor(0xFFFFFFFF, 0xFF909090);
        birthdayPicker.setCycleDisable(false);
        // The birthday is joined from the picker's year, month and day strings; the constellation
        // is then derived from month and day, replacing any earlier manual choice.
        birthdayPicker.setOnDatePickListener((DatePicker.OnYearMonthDayPickListener) (year, month, day) -> {
            userInfo.birthday = year + "-" + month + "-" + day;
            birthdayText.setText(userInfo.birthday);
            updateConstellation(month, day);
            updateSaveButton();
        });
        // While a wheel turns, the title shows the date currently selected across all three
        // wheels.
        birthdayPicker.setOnWheelListener(
                new DatePicker.OnWheelListener() {
                    @Override
                    public void onYearWheeled(int index, String year) {
                        birthdayPicker.setTitleText(year + "-" + birthdayPicker.getSelectedMonth() + "-" + birthdayPicker.getSelectedDay());
                    }

                    @Override
                    public void onMonthWheeled(int index, String month) {
                        birthdayPicker.setTitleText(birthdayPicker.getSelectedYear() + "-" + month + "-" + birthdayPicker.getSelectedDay());
                    }

                    @Override
                    public void onDayWheeled(int index, String day) {
                        birthdayPicker.setTitleText(birthdayPicker.getSelectedYear() + "-" + birthdayPicker.getSelectedMonth() + "-" + day);
                    }
                });

        birthdayPicker.show();
    }

    private void showConstellationPicker() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new BottomListDialog(activity)
                .setItems(constellationNames)
                .setOnItemClickListener((index, text) -> {
                    // The list position maps to constellation numbers 1 to 12, matching the
                    // index-plus-one rule of getConstellationName.
                    userInfo.constellation = index + 1;
                    constellationText.setText(text);
                    updateSaveButton();
                })
                .show();
    }

    private void updateConstellation(String m, String d) {
        // Text that fails to parse becomes 1, so an unreadable month is treated like January.
        int month = app.util.StringUtils.safeParseInt(m, 1);
        int day = app.util.StringUtils.safeParseInt(d, 1);
        int constellation = 1;
        // Each case splits a month at a cutoff day: March 20 gives 12 and March 25 gives 1.
        // January and any other month without a case go to default, so January 10 gives 10 and
        // January 25 gives 11.
        switch (month) {
            default:
                constellation = (day <= 19) ? 10 : 11;
                break;
            case 2:
                constellation = (day <= 18) ? 11 : 12;
                break;
            case 3:
                constellation = (day <= 20) ? 12 : 1;
                break;
            case 4:
                constellation = (day <= 20) ? 1 : 2;
                break;
            case 5:
                constellation = (day <= 20) ? 2 : 3;
                break;
            case 6:
                constellation = (day <= 21) ? 3 : 4;
                break;
            case 7:
                constellation = (day <= 22) ? 4 : 5;
                break;
            case 8:
                constellation = (day <= 22) ? 5 : 6;
                break;
            case 9:
                constellation = (day <= 22) ? 6 : 7;
                break;
            case 10:
                constellation = (day <= 22) ? 7 : 8;
                break;
            case 11:
                constellation = (day <= 21) ? 8 : 9;
                break;
            case 12:
                constellation = (day <= 21) ? 9 : 10;
                break;
        }
        userInfo.constellation = constellation;
        // The derived number is shown through the same index-minus-one lookup used by
        // getConstellationName.
        constellationText.setText(constellationNames[constellation - 1]);
    }


    private void saveUserInfo() {
        // Only fields that differ from the session go into the request map; an unchanged form
        // sends nothing.
        Map<String, Object> newUserInfo = new HashMap<>();

        if (!TextUtils.equals(userInfo.nick_name, UserSession.getInstance().getNickName())) {
            // An emptied nick name stops the whole save, so other changed fields are not sent
            // either.
            if (StringUtils.isEmpty(userInfo.nick_name)) {
                ToastUtils.show(R.string.nick_not_null);
                return;
            }
            newUserInfo.put("nick_name", userInfo.nick_name);
        }
        if (userInfo.gender != UserSession.getInstance().getGender()) {
            newUserInfo.put("gender", userInfo.gender);
        }
        if (!TextUtils.equals(userInfo.birthday, UserSession.getInstance().getBirthday())) {
            newUserInfo.put("birthday", userInfo.birthday);
        }
        if (userInfo.constellation != UserSession.getInstance().getConstellation()) {
            newUserInfo.put("constellation", userInfo.constellation);
        }
        if (!TextUtils.equals(userInfo.region, UserSession.getInstance().getRegion())) {
            // The change is detected by the region name, but the server receives regionCode, which
            // onActivityResult sets together with the name.
            newUserInfo.put("region", userInfo.regionCode);
        }
        if (!TextUtils.equals(userInfo.signature, UserSession.getInstance().getSignature())) {
            if (StringUtils.isEmpty(userInfo.signature)) {
                ToastUtils.show(R.string.signature_not_null);
                return;
            }
            newUserInfo.put("signature", userInfo.signature);
        }

        // The avatar is never part of this map, since it is uploaded on its own, so an avatar-only
        // change ends here with no request.
        if (newUserInfo.size() == 0) {
            return;
        }
        // The HUD is hidden again in both onSaved and onError.
        HudHelper.show(rootView);
        RetrofitClient.getRetrofit().create(ProfileApi.class)
                .updateProfile(newUserInfo)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<String>() {
                    @Override
                    public void handleValue(String result) {
                        onSaved(result);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the fragment's disposables with the other requests.
                        disposables.add(d);
                    }

                    public void onSaved(String result) {
                        // On success, all dialogs and the HUD close, a ProfileChangedEvent is
                        // posted for other screens, and the hosting activity finishes.
                        getDialogManager().dismissAll();
                        HudHelper.hide(rootView);
                        ToastUtils.show(R.string.modify_success);
                        EventBus.getDefault().post(new ProfileChangedEvent());
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        HudHelper.hide(rootView);
                        // The server's error message is logged and shown as a toast; the form
                        // stays open with its edits.
                        if (t != null) {
                            LogUtils.logError(tag, "save onFailure : " + t.getMessage());
                            ToastUtils.showText(t.getMessage());
                        }
                    }
                });
    }

    private void refreshUserInfo(String userId) {
        // Without a user id no request is made.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        RetrofitClient.getRetrofit()
                .create(PersonalApi.class)
                .getUserInfo(userId)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<UserInfo>() {
                    @Override
                    public void handleValue(UserInfo result) {
                        onUserInfo(result);
                    }

                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    public void onUserInfo(UserInfo result) {
                        if (result != null) {
                            // Storing the fresh user makes its avatar the session baseline, so the
                            // new avatar does not count as an unsaved edit in updateSaveButton.
                            UserSession.getInstance().updateUser(result);
                            LogUtils.logDebug("CheckAvatar", result.avatar);
                            if (!TextUtils.isEmpty(result.avatar)) {
                                ImageLoaderHelper.getLoader().displayImage(result.avatar, avatarView);
                                // Other screens learn the new avatar url through this event; an
                                // empty avatar neither updates the view nor posts it.
                                EventBus.getDefault().post(new UserInfoField(result.avatar));
                            }
                        }
                    }

                    @Override
                    public void notifyError(String serverErrorMsg) {
                        // Both failure paths here only log; the user has already seen the upload
                        // success toast.
                        LogUtils.logError(tag, serverErrorMsg);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LogUtils.logError(tag, t.getMessage());
                    }
                });
    }


    private void uploadAvatar() {
        // Without a connection the method does nothing and shows no message.
        if (NetworkUtils.isNetworkConnected(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            // The non-cancelable dialog covers both upload steps; every failure path and the final
            // success dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.setLoadingText(getString(R.string.upload_head));
            progressDialog.show();
            RetrofitClient.getRetrofit()
                    .create(AvatarApi.class)
                    .uploadAvatar()
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new GeneralDataObserver<UploadJsonObject>() {
                        @Override
                        public void handleValue(UploadJsonObject result) {
                            onUploadConfig(result);
                        }

                        @Override
                        public void onDisposable(Disposable d) {
                            disposables.add(d);
                        }

                        public void onUploadConfig(UploadJsonObject result) {
                            // A missing config ends the upload with a network error toast before
                            // any file is sent.
                            if (result != null && result.upload_config != null) {
                                uploadConfig = result.upload_config;
                                uploadToStorage();
                            } else {
                                progressDialog.dismiss();
                                ToastUtils.show(R.string.network_error);
                            }
                        }

                        @Override
                        public void notifyError(String serverErrorMsg) {
                            LogUtils.logError(tag, serverErrorMsg);
                            ToastUtils.show(R.string.network_error);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            LogUtils.logError(tag, t.getMessage());
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    private void uploadToStorage() {
        // The upload goes to the url from the config, with Cache-Control and Content-Type read
        // from the config's headers.
        String url = uploadConfig.url;
        if (uploadConfig.headers != null) {
            JSONObject headers = uploadConfig.headers;
            String cacheControl = headers.getString("Cache-Control");
            String contentType = headers.getString("Content-Type");
            // The request body is the cropped avatar file, typed with the Content-Type the config
            // supplied.
            RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), avatarFile);
            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void onProgress(long progress, long total) {
                }
            };
            // Wrapped in ProgressRequestBody, but its listener ignores progress, so the dialog
            // shows no percentage.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, progressListener);
            ApiClient.upload(url, progressRequestBody, cacheControl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ResponseBody result) {
                            onUploaded(result);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            onRequestError(e.getMessage());
                        }

                        protected void onRequestError(String serverErrorMsg) {
                            LogUtils.logError(tag, serverErrorMsg);
                            progressDialog.dismiss();
                            ToastUtils.show(R.string.network_error);
                        }

                        // After the storage upload succeeds, the profile is fetched again so the
                        // session and the avatar view pick up the new avatar url.
                        protected void onUploaded(ResponseBody response) {
                            progressDialog.dismiss();
                            ToastUtils.show(R.string.upload_head_success);
                            refreshUserInfo(UserSession.getInstance().getUserId());
                        }
                    });
        } else {
            // Without headers in the config, nothing is uploaded and the user sees a network
            // error.
            progressDialog.dismiss();
            ToastUtils.show(R.string.network_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera, album, crop and region results are handled only on RESULT_OK; the Lang app is
        // matched by its own result code below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 1: {
                    // The camera photo (request 1) is cropped into a new uri, and the crop result
                    // comes back as request 24.
                    if (cameraUri != null) {
                        cameraCropUri = ImagePicker.createCameraCropUri();
                        ImagePicker.crop(this, cameraUri, cameraCropUri, 24);
                    }
                    break;
                }
                // 相册
                case 2: {
                    // The album pick (request 2) is resolved to a usable uri first, then cropped
                    // into a new uri, and the result comes back as request 23.
                    if (intent != null) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            Uri tempUri = ImagePicker.resolveUri(getContext(), uri);
                            if (tempUri != null) {
                                albumCropUri = ImagePicker.createAlbumCropUri();
                                ImagePicker.crop(this, tempUri, albumCropUri, 23);
                            }
                        }
                    }
                    break;
                }
                // 拍照裁剪完成
                case 24: {
                    if (cameraCropUri != null) {
                        // The cropped camera image becomes the file that uploadAvatar sends.
                        avatarFile = FileUtils.uriToFile(cameraCropUri);
                        uploadAvatar();
                    }
                    break;
                }
                // 相册裁剪完成
                case 23: {
                    if (albumCropUri != null) {
                        // The cropped album image becomes the file that uploadAvatar sends.
                        avatarFile = FileUtils.uriToFile(albumCropUri);
                        LogUtils.logError("headImg", avatarFile.getAbsolutePath());
                        uploadAvatar();
                    }
                    break;
                }
                case REQUEST_REGION: {
                    if (intent != null) {
                        // The extra has the form "code|name": "A|B" gives regionCode "A" and
                        // region "B".
                        String[] region = intent.getStringExtra("selected_region").split("\\|");
                        userInfo.regionCode = region[0];
                        userInfo.region = region[1];
                        addressText.setText(userInfo.region);
                        updateSaveButton();
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (resultCode == REQUEST_BIND_LANG) {
            // Besides the result code, the request code must also be REQUEST_BIND_LANG and the
            // reply must carry a "data" extra.
            if (requestCode == REQUEST_BIND_LANG && intent != null && intent.hasExtra("data")) {
                // The reply is a JSON string with a "code" field; code 0 may carry "data" with
                // "lang_id", and any other code may carry "msg".
                JSONObject object = JSONObject.parseObject(intent.getStringExtra("data"));
                if (object.containsKey("code")) {
                    // Code 0 means the binding succeeded; the new lang_id is applied only if the
                    // nested data contains it.
                    if (object.getInteger("code") == 0) {
                        ToastUtils.show(R.string.lang_bind_success);
                        if (object.containsKey("data")) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            if (jsonObject.containsKey("lang_id")) {
                                userInfo.lang_id = jsonObject.getString("lang_id");
                                // The new lang_id is persisted, and LangIdChangedEvent is posted
                                // so subscribers, this fragment included, re-read it from
                                // LoginManager.
                                // A copy of the stored user with only lang_id changed, so unsaved
                                // edits of this form stay out of the session. Without a stored
                                // user (logged out) the copy is null and the session is left alone.
                                UserInfo sessionUser = JSON.parseObject(JSON.toJSONString(UserSession.getInstance().getUser()), UserInfo.class);
                                if (sessionUser != null) {
                                    sessionUser.lang_id = userInfo.lang_id;
                                    UserSession.getInstance().updateUser(sessionUser);
                                }
                                updateLangIdView();
                                EventBus.getDefault().post(new LangUnboundEvent());
                            }
                        }

                    } else {
                        // A failed binding shows the app's message in a dialog; without a "msg"
                        // field nothing is shown.
                        if (object.containsKey("msg")) {
                            String msg = object.getString("msg");
                            if (getContext() != null) {
                                new MessageDialog(getContext())
                                        .setTitleAndMessage("提示", msg)
                                        .setConfirmButton(R.string.i_know, null).show();
                            }
                        }
                    }
                }
            }
        }
    }

}
