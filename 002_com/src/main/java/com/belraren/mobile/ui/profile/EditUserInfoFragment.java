package com.belraren.mobile.ui.profile;

import android.app.Activity;
import android.content.Context;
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

import cn.qqtheme.framework.picker.d;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.util.FileUtils;
import com.belraren.library.util.KeyboardUtils;
import com.belraren.library.util.Logger;
import com.belraren.library.util.StringUtils;
import com.belraren.library.http.ApiClient;
import com.belraren.library.http.rx.RxSchedulers;
import com.belraren.library.http.observer.ResponseObserver;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.library.http.upload.ProgressRequestBody;
import com.belraren.library.http.upload.UploadApi;
import com.belraren.library.http.upload.UploadProgressListener;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.util.AnalyticsEvent;
import com.belraren.mobile.util.Analytics;
import com.belraren.mobile.util.ClickFilter;
import com.belraren.mobile.util.Navigator;
import com.belraren.mobile.util.ResourceUtils;
import com.belraren.mobile.util.SongParams;
import com.belraren.mobile.model.personal.UploadConfig;
import com.belraren.mobile.model.personal.UploadJsonObject;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.picker.ImagePicker;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.personal.WorksService;
import com.belraren.mobile.ui.profile.dialog.GenderPickerDialog;
import com.belraren.mobile.ui.profile.api.UploadTokenService;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.BottomListDialog;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.mobile.widgets.hud.HudHelper;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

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

    public static EditUserInfoFragment instance;

    public final String tag = EditUserInfoFragment.class.getSimpleName();

    private UploadConfig uploadConfig;

    private UserInfo userInfo;

    private View rootView;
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

    private File avatarFile;

    // 地区联动,request code
    private final int REQUEST_REGION = 10000;
    private final int REQUEST_BIND_LANG = 10001;

    protected Uri cameraUri;

    protected Uri albumCropUri;
    protected Uri cameraCropUri;


    protected String[] constellationNames;

    private boolean hasDefaultSignature;
    private String defaultSignature;

    /**
     * The avatar dialog passes the static instance to ImagePicker, so the fragment must be created
     * through this method.
     */
    public static EditUserInfoFragment newInstance() {
        instance = new EditUserInfoFragment();
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = new UserInfo();

        userInfo.user_id = LoginManager.getInstance().getUserId();
        userInfo.avatar = LoginManager.getInstance().getAvatar();
        userInfo.nick_name = LoginManager.getInstance().getNickName();
        userInfo.nick_name = LoginManager.getInstance().getNickName();
        userInfo.gender = LoginManager.getInstance().getGender();
        userInfo.birthday = LoginManager.getInstance().getBirthday();
        userInfo.constellation = LoginManager.getInstance().getConstellation();
        userInfo.region = LoginManager.getInstance().getRegion();
        userInfo.mobile = LoginManager.getInstance().getMobile();
        userInfo.signature = LoginManager.getInstance().getSignature();
        userInfo.im_open_id = LoginManager.getInstance().getImOpenId();
        userInfo.lang_id = LoginManager.getInstance().getLangId();

        // The current signature is remembered only when LoginManager marks it as the default.
        // Focusing the field then clears it, so the user starts from empty text.
        hasDefaultSignature = LoginManager.getInstance().isDefaultSignature();
        if (hasDefaultSignature) {
            defaultSignature = userInfo.signature;
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_userinfo, container, false);
        findViews(rootView);
        bindData();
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

    /**
     * Load the constellation names before any lookup, because getConstellationName indexes this
     * array.
     */
    private void bindData() {
        constellationNames = getResources().getStringArray(R.array.constellation);

        if (userInfo != null) {
            ImageLoaderHelper.getInstance().loadImage(userInfo.avatar, avatarView);

            nickInput.setText(userInfo.nick_name);
            setGenderText(userInfo.gender);
            // "0000-00-00" and an empty birthday are both shown as unknown.
            if (StringUtils.isEqual((Object) userInfo.birthday, (Object) UNKNOWN_BIRTHDAY) || StringUtils.isEmpty((CharSequence) userInfo.birthday)) {
                birthdayText.setText(R.string.unknown);
            } else {
                birthdayText.setText(userInfo.birthday);
            }
            addressText.setText(userInfo.region);
            updateLangIdView();
            constellationText.setText(getConstellationName(userInfo));
            signatureInput.setText(userInfo.signature);
        }
    }

    /**
     * Only values 1 to 12 map to a name. Anything else, or a null user, shows as unknown.
     */
    private String getConstellationName(UserInfo user) {
        if ((user == null) || (user.constellation < 1) || (user.constellation > 12)) {
            return getResources().getString(R.string.unknown);
        }
        return constellationNames[user.constellation - 1];
    }

    /**
     * Gender 1 and 2 have labels, and every other value shows as unknown.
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


    /**
     * The null checks allow this to run from the event handler before the views exist.
     */
    private void updateLangIdView() {
        if (liveIdText != null && bindButton != null) {
            if (StringUtils.isEmpty((CharSequence) userInfo.lang_id)) {
                liveIdText.setText("");
                bindButton.setText("");
            } else {
                liveIdText.setText(userInfo.lang_id);
                bindButton.setText(" ");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLangIdChanged(LangIdChangedEvent event) {
        userInfo.lang_id = LoginManager.getInstance().getLangId();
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
                // The nickname is trimmed, so added leading or trailing spaces do not count as a
                // change.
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
                limitLines(signatureInput);
            }
        });

        signatureInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Clearing fires the watcher, so userInfo.signature becomes empty. Saving is then
            // refused until something is typed.
            if (hasFocus && hasDefaultSignature && StringUtils.isEqual((Object) userInfo.signature, (Object) defaultSignature)) {
                signatureInput.setText("");
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.parent_view:
                KeyboardUtils.hideSoftInput(getActivity());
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
                    String[] names = new String[]{ResourceUtils.getString(R.string.take_pic),
                            ResourceUtils.getString(R.string.photo_album),
                            ResourceUtils.getString(R.string.cancel)};
                    new OptionsDialog(getContext())
                            .setOptions(names)
                            .setOnOptionClickListener((dialog, index) -> {
                                dialog.dismiss();
                                switch (index) {
                                    case 0:
                                        cameraUri = ImagePicker.takePhoto(instance);
                                        break;
                                    case 1:
                                        ImagePicker.openAlbum(instance);
                                        break;
                                    default:
                                        break;
                                }
                            })
                            .show();
                }
                break;
            case R.id.sex_bg:
                new GenderPickerDialog(getActivity(), gender -> {
                    setGenderText(gender);
                    userInfo.gender = gender;
                    updateSaveButton();
                }).show();
                break;
            case R.id.birthday_bg:
                showBirthdayPicker();
                break;
            case R.id.txt_address:
                // ClickFilter drops rapid repeat taps, so the region picker is not opened twice.
                if (!ClickFilter.isFastClick()) {
                    Navigator.openRegionPicker(this, REQUEST_REGION, 1, null);
                }
                break;
            case R.id.constellation_bg:
                showConstellationPicker();
                break;
            case R.id.save:
                // This event is logged on every tap, even when nothing has changed.
                Analytics.logEvent(AnalyticsEvent.EDIT_PROFILE_SAVE, (Bundle) null);
                saveUserInfo();
                break;

            case R.id.btn_bind:
                // There are three states. Without a lang_id, the external app is opened to bind,
                // and an exception there is reported as the app not being installed. With a
                // lang_id but no mobile number, the user is prompted to bind a phone. Otherwise
                // the phone page opens with the number.
                if (!ClickFilter.isFastClick()) {
                    if (TextUtils.isEmpty(userInfo.lang_id)) {
                        try {
                            Navigator.openLangApp(this, userInfo.im_open_id, REQUEST_BIND_LANG);
                        } catch (Exception e) {
                            ToastUtils.show(R.string.lang_not_install);
                        }
                    } else if (TextUtils.isEmpty(userInfo.mobile)) {
                        if (getContext() != null) {
                            new MessageDialog(getContext())
                                    .setTitleAndMessage("提示", ResourceUtils.getString(R.string.lang_unbind_prompt))
                                    .setPositiveButton(R.string.lang_bind_phone, v -> Navigator.openPhonePage((Context) getActivity(), 0, 1, (String) null)).show();
                        }
                    } else {
                        Navigator.openPhonePage((Context) getActivity(), 2, 0, userInfo.mobile);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the text within the EditText's max lines by removing one character per pass. If the
     * caret is collapsed and strictly inside the text, the character just before it goes;
     * otherwise the last character goes. For example, "abc|d" with the caret at 3 becomes "abd".
     * setText fires the signature watcher again, which calls back in here, so the loop repeats
     * until the line count fits. Each pass also refreshes userInfo.signature.
     */
    private void limitLines(EditText editText) {
        if (editText.getLineCount() > editText.getMaxLines()) {
            String content = editText.getText().toString();
            int selectIndex = editText.getSelectionStart();
            String newContent;
            if (selectIndex == editText.getSelectionEnd() && selectIndex < content.length() && selectIndex >= 1) {
                newContent = content.substring(0, selectIndex - 1) + content.substring(selectIndex);
            } else {
                newContent = content.substring(0, editText.getText().length() - 1);
            }
            editText.setText(newContent);
            // After trimming, the caret always ends up at the end of the text, wherever the user
            // was typing.
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * 刷新保存按钮
     */
    private void updateSaveButton() {
        // Starts hidden on every call, so undoing an edit hides the button again. It shows as soon
        // as any edited field differs from the value held by LoginManager. lang_id is not part of
        // this check.
        saveButton.setVisibility(View.INVISIBLE);
        if (!TextUtils.equals(userInfo.avatar, LoginManager.getInstance().getAvatar())) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(userInfo.nick_name, LoginManager.getInstance().getNickName())) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (userInfo.gender != LoginManager.getInstance().getGender()) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(userInfo.birthday, LoginManager.getInstance().getBirthday())) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (userInfo.constellation != LoginManager.getInstance().getConstellation()) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(userInfo.region, LoginManager.getInstance().getRegion())) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(userInfo.signature, LoginManager.getInstance().getSignature())) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private static final String UNKNOWN_BIRTHDAY = "0000-00-00";

    // 弹出时间选择器
    private void showBirthdayPicker() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        d birthdayPicker = new d(activity);
        birthdayPicker.l(true);
        birthdayPicker.g(true);
        birthdayPicker.u(cn.qqtheme.framework.d.b.a(getActivity(), 12.0F));
        birthdayPicker.l(
                cn.qqtheme.framework.d.b.a(getActivity(), 4.0F),
                cn.qqtheme.framework.d.b.a(getActivity(), 6.0F));
        birthdayPicker.c(1937, 1, 1);
        birthdayPicker.d(2017, 12, 31);

        // Only a 10-character "yyyy-MM-dd" value is parsed, sliced at 0-4, 5-7 and 8-10. For
        // example, "1995-07-08" gives 1995, 7 and 8. The "0000-00-00" sentinel, an empty value or
        // any other length starts at 1990-01-01. A part that fails to parse falls back to 1990, 1
        // or 1.
        if (!(StringUtils.isEqual((Object) userInfo.birthday, (Object) UNKNOWN_BIRTHDAY) || StringUtils.isEmpty((CharSequence) userInfo.birthday)) && userInfo.birthday.length() == 10) {
            int year = SongParams.parseInt(userInfo.birthday.substring(0, 4), 1990);
            int month = SongParams.parseInt(userInfo.birthday.substring(5, 7), 1);
            int day = SongParams.parseInt(userInfo.birthday.substring(8, 10), 1);
            // An IllegalArgumentException from the picker for the parsed date is only logged, so
            // the picker still opens.
            try {
                birthdayPicker.e(year, month, day);
            } catch (IllegalArgumentException e) {
                Logger.e(tag, e.getMessage());
            }
        } else {
            birthdayPicker.e(1990, 1, 1);
        }

        int mainColor = 0xFF4E4F52;
        birthdayPicker.F(mainColor);
        birthdayPicker.s(mainColor);
        birthdayPicker.q(0xFF252032);
        birthdayPicker.y(0xFFFFFFFF);
        birthdayPicker.z(0xFFFFFFFF);
        birthdayPicker.A(0xFFFFFFFF);
        birthdayPicker.h(0xFFFFFFFF);
        birthdayPicker.k(0xFF9EA3B0);
        birthdayPicker.i(0xFFFFFFFF, 0xFF909090);
        birthdayPicker.a(false);
        birthdayPicker.a((d.d_2) (year, month, day) -> {
            // The picker's year, month and day strings are joined with "-" as given. Only a
            // 10-character result will be parsed back into the picker next time.
            userInfo.birthday = year + "-" + month + "-" + day;
            birthdayText.setText(userInfo.birthday);
            // Choosing a birthday overwrites any constellation picked by hand.
            updateConstellation(month, day);
            updateSaveButton();
        });
        birthdayPicker.a(
                new d.c_2() {
                    @Override
                    public void a(int index, String year) {
                        birthdayPicker.d(year + "-" + birthdayPicker.c() + "-" + birthdayPicker.f());
                    }

                    @Override
                    public void b(int index, String month) {
                        birthdayPicker.d(birthdayPicker.a() + "-" + month + "-" + birthdayPicker.f());
                    }

                    @Override
                    public void c(int index, String day) {
                        birthdayPicker.d(birthdayPicker.a() + "-" + birthdayPicker.c() + "-" + day);
                    }
                });

        birthdayPicker.t();
    }

    private void showConstellationPicker() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new BottomListDialog(activity)
                .setItems(constellationNames)
                .setOnItemSelectedListener((index, text) -> {
                    // The dialog index is 0-based, while the stored constellation is 1-based.
                    userInfo.constellation = index + 1;
                    constellationText.setText(text);
                    updateSaveButton();
                })
                .show();
    }

    /**
     * Maps a month and day to a constellation number from 1 to 12, in the same order as
     * constellationNames. For example, March 20 gives 12 and March 21 gives 1. The day is compared
     * with "<=", so each boundary day belongs to the earlier sign.
     */
    private void updateConstellation(String m, String d) {
        int month = SongParams.parseInt(m, 1);
        int day = SongParams.parseInt(d, 1);
        int constellation = 1;
        switch (month) {
            // The default branch handles January. It also catches any month outside 2..12,
            // including an unparsable month, because that defaults to 1. January 19 gives 10 and
            // January 20 gives 11.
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
        // The stored value is 1-based, so the array lookup subtracts one.
        constellationText.setText(constellationNames[constellation - 1]);
    }


    /**
     * Sends only the fields that differ from LoginManager's copy. An empty nickname or signature
     * cancels the whole save with a toast before any request. When nothing changed, no request is
     * made.
     */
    private void saveUserInfo() {
        Map<String, Object> newUserInfo = new HashMap<>();

        if (!TextUtils.equals(userInfo.nick_name, LoginManager.getInstance().getNickName())) {
            if (StringUtils.isEmpty((CharSequence) userInfo.nick_name)) {
                ToastUtils.show(R.string.nick_not_null);
                return;
            }
            newUserInfo.put("nick_name", userInfo.nick_name);
        }
        if (userInfo.gender != LoginManager.getInstance().getGender()) {
            newUserInfo.put("gender", userInfo.gender);
        }
        if (!TextUtils.equals(userInfo.birthday, LoginManager.getInstance().getBirthday())) {
            newUserInfo.put("birthday", userInfo.birthday);
        }
        if (userInfo.constellation != LoginManager.getInstance().getConstellation()) {
            newUserInfo.put("constellation", userInfo.constellation);
        }
        if (!TextUtils.equals(userInfo.region, LoginManager.getInstance().getRegion())) {
            // Region changes are detected by display name, but the region code is what gets sent.
            newUserInfo.put("region", userInfo.regionCode);
        }
        if (!TextUtils.equals(userInfo.signature, LoginManager.getInstance().getSignature())) {
            if (StringUtils.isEmpty((CharSequence) userInfo.signature)) {
                ToastUtils.show(R.string.signature_not_null);
                return;
            }
            // The signature is sent through SongParams.encodeText, while the other fields are sent
            // as they are.
            newUserInfo.put("signature", SongParams.encodeText(userInfo.signature));
        }

        if (newUserInfo.size() == 0) {
            return;
        }
        HudHelper.show(rootView);
        ApiClient.getInstance().create(UserInfoService.class)
                .updateUserInfo(newUserInfo)
                .a(RxSchedulers.ioToMain())
                .e(new SimpleObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        onSaved((String) result);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is added to the fragment's disposables.
                        disposables.add(d);
                    }

                    // On success all dialogs are dismissed and ProfileChangedEvent is posted
                    // before the activity finishes.
                    public void onSaved(String result) {
                        getDialogManager().dismissAll();
                        HudHelper.hide(rootView);
                        ToastUtils.show(R.string.modify_success);
                        EventBus.a().d(new ProfileChangedEvent());
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onServerError(String serverErrorMsg) {
                        HudHelper.hide(rootView);
                        ToastUtils.show(R.string.request_fail);
                        Logger.e(tag, "save : " + serverErrorMsg);
                    }

                    @Override
                    public void onError(Throwable t) {
                        HudHelper.hide(rootView);
                        // A null throwable hides the HUD but shows no message.
                        if (t != null) {
                            Logger.e(tag, "save onFailure : " + t.getMessage());
                            ToastUtils.showText(t.getMessage());
                        }
                    }
                });
    }

    private void refreshUserInfo(String userId) {
        if (StringUtils.isEmpty((CharSequence) userId)) {
            return;
        }
        ApiClient.getInstance()
                .create(WorksService.class)
                .getUserInfo(userId)
                .a(RxSchedulers.ioToMain())
                .e(new SimpleObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        onUserInfo((UserInfo) result);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    // The fetched user replaces LoginManager's copy. The avatar view is reloaded
                    // and HeadPortraitEvent is posted only when the avatar URL is non-empty.
                    public void onUserInfo(UserInfo result) {
                        if (result != null) {
                            LoginManager.getInstance().saveUserInfo(result);
                            Logger.d("CheckAvatar", result.avatar);
                            if (!TextUtils.isEmpty(result.avatar)) {
                                ImageLoaderHelper.getInstance().loadImage(result.avatar, avatarView);
                                EventBus.a().d(new HeadPortraitEvent(result.avatar));
                            }
                        }
                    }

                    @Override
                    public void onServerError(String serverErrorMsg) {
                        Logger.e(tag, serverErrorMsg);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.e(tag, t.getMessage());
                    }
                });
    }


    /**
     * Uploading the avatar takes two requests. The first fetches an UploadConfig, and the second
     * sends avatarFile to the URL it names. Without network the method does nothing. The progress
     * dialog cannot be cancelled, so every failure callback must dismiss it.
     */
    private void uploadAvatar() {
        if (ResourceUtils.isNetworkAvailable(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.upload_head));
            progressDialog.show();
            ApiClient.getInstance()
                    .create(UploadTokenService.class)
                    .getUploadConfig()
                    .a(RxSchedulers.ioToMain())
                    .e(new SimpleObserver() {
                        @Override
                        public void onSuccess(Object result) {
                            onUploadConfig((UploadJsonObject) result);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        public void onUploadConfig(UploadJsonObject result) {
                            if (result != null && result.upload_config != null) {
                                uploadConfig = result.upload_config;
                                uploadToStorage();
                            }
                        }

                        @Override
                        public void onServerError(String serverErrorMsg) {
                            Logger.e(tag, serverErrorMsg);
                            ToastUtils.show(R.string.network_error);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable t) {
                            Logger.e(tag, t.getMessage());
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * The upload goes ahead only when the config carries headers. Their Content-Type is used for
     * the body, and their Cache-Control is passed to UploadApi.
     */
    private void uploadToStorage() {
        String url = uploadConfig.url;
        if (uploadConfig.headers != null) {
            JSONObject headers = uploadConfig.headers;
            String cacheControl = headers.getString("Cache-Control");
            String contentType = headers.getString("Content-Type");
            RequestBody requestBody = RequestBody.create(MediaType.a(contentType), avatarFile);
            UploadProgressListener progressListener = new UploadProgressListener() {
                @Override
                public void onProgress(long progress, long total) {
                }
            };
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, progressListener);
            UploadApi.upload(url, progressRequestBody, cacheControl)
                    .e(new ResponseObserver() {
                        @Override
                        protected void onResponse(Object result) {
                            onUploaded((ResponseBody) result);
                        }

                        @Override
                        protected void onRequestError(String serverErrorMsg) {
                            Logger.e(tag, serverErrorMsg);
                            progressDialog.dismiss();
                            ToastUtils.show(R.string.network_error);
                        }

                        protected void onUploaded(ResponseBody response) {
                            progressDialog.dismiss();
                            ToastUtils.show(R.string.upload_head_success);
                            // userInfo.avatar is never set locally. The new avatar URL comes from
                            // reloading the user from the server.
                            refreshUserInfo(LoginManager.getInstance().getUserId());
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 1: {
                    if (cameraUri != null) {
                        cameraCropUri = ImagePicker.createCameraCropUri();
                        ImagePicker.crop(this, cameraUri, cameraCropUri, 24);
                    }
                    break;
                }
                // 相册
                case 2: {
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
                        avatarFile = FileUtils.uriToFile(cameraCropUri);
                        uploadAvatar();
                    }
                    break;
                }
                // 相册裁剪完成
                case 23: {
                    if (albumCropUri != null) {
                        avatarFile = FileUtils.uriToFile(albumCropUri);
                        Logger.e("headImg", avatarFile.getAbsolutePath());
                        uploadAvatar();
                    }
                    break;
                }
                case REQUEST_REGION: {
                    if (intent != null) {
                        // The region picker returns "code|name". The code is sent to the server,
                        // and the name is displayed and compared.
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
            if (requestCode == REQUEST_BIND_LANG && intent != null && intent.hasExtra("data")) {
                JSONObject object = JSONObject.parseObject(intent.getStringExtra("data"));
                if (object.containsKey("code")) {
                    if (object.getInteger("code") == 0) {
                        ToastUtils.show(R.string.lang_bind_success);
                        if (object.containsKey("data")) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            if (jsonObject.containsKey("lang_id")) {
                                userInfo.lang_id = jsonObject.getString("lang_id");
                                // The new lang_id is persisted, and LangIdChangedEvent is posted
                                // so subscribers, this fragment included, re-read it from
                                // LoginManager.
                                LoginManager.getInstance().saveUserInfo(userInfo);
                                updateLangIdView();
                                EventBus.a().d(new LangIdChangedEvent());
                            }
                        }

                    } else {
                        if (object.containsKey("msg")) {
                            String msg = object.getString("msg");
                            if (getContext() != null) {
                                new MessageDialog(getContext())
                                        .setTitleAndMessage("提示", msg)
                                        .setPositiveButton(R.string.i_know, null).show();
                            }
                        }
                    }
                }
            }
        }
    }

}
