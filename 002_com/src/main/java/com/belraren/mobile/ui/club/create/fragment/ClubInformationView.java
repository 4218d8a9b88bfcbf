/*
 * Shows a form for creating or editing a club, and keeps every field the user edits in one
 * ClubInfo. Text watchers and dialog callbacks write straight into that ClubInfo, and the update
 * methods copy it back into the views. The mode read from XML picks create or update. Update mode
 * shows the creator and the creation date, and locks the club type. The host must inject a
 * repository, a CompositeDisposable and a Fragment, forward onActivityResult, and then read the
 * result through getClubSubmitInfo, getCoverPath and isIncomplete. Category data and the club data
 * can arrive in either order, because each one rebuilds the selected categories from
 * clubInfo.categoryIds.
 */
package com.belraren.mobile.ui.club.create.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubSubmitInfo;
import com.belraren.mobile.ui.club.create.dialog.CategoryPickerDialog;
import com.belraren.mobile.ui.club.create.dialog.TagAdapter;
import com.belraren.mobile.ui.club.create.dialog.TagDialog;
import com.belraren.mobile.ui.club.create.dialog.TypeDialog;
import com.belraren.mobile.ui.club.create.dialog.VerifyDialog;
import com.belraren.mobile.ui.club.repository.ClubRepository;
import com.belraren.mobile.ui.picker.ImagePicker;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.shortvideo.R;

import app.util.CommonUtils;

import app.log.FileUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.net.observer.SingleGeneralObserver;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ClubInformationView extends FrameLayout {

    /**
     * The attribute integer is compared only with MODE_UPDATE, so any value other than 1 behaves
     * as create mode.
     */
    private static final int MODE_CREATE = 0;
    private static final int MODE_UPDATE = 1;

    private static final String TAG = ClubInformationView.class.getSimpleName();

    /**
     * The order must match the click handler in bindClickListeners: index 0 opens the camera, 1
     * opens the album, and 2 only dismisses the dialog.
     */
    private final String[] pictureOptions = {
            CommonUtils.getString2(R.string.take_pic),
            CommonUtils.getString2(R.string.photo_album),
            CommonUtils.getString2(R.string.cancel),
    };

    /**
     * Starts as an empty object so that the watchers and updateView work before setClubInfo.
     * setClubInfo then swaps in the caller's object itself, so later edits change that object.
     */
    private ClubInfo clubInfo = new ClubInfo();

    private ClubRepository repository;
    private TextView creatorView;
    private TextView createDateView;
    /**
     * Holds the list last passed to setClubCategoryList after filterCategories, which is the
     * caller's own list. It is null until categories load.
     */
    private List<ClubCategoryInfo.CategoryItem> categoryList;
    private View creatorContainer;
    private int mode;
    /**
     * Injected by the host; setDisposables must be called before loadCategories, because the
     * category request's onSubscribe adds to it.
     */
    private CompositeDisposable disposables;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private TextView descriptionCountView;
    private TextView tagEmptyView;
    private TextView categoryView;
    private TextView typeView;
    private TextView verifyView;
    private View verifyContainer;
    private View typeContainer;
    private RecyclerView tagRecyclerView;
    private SimpleDraweeView coverImage;
    private TextView uploadTextView;
    private TagAdapter tagAdapter;

    /**
     * Held weakly. The picture options and the crop steps do nothing once the fragment is unset or
     * collected.
     */
    private WeakReference<Fragment> fragmentRef;
    private WeakReference<CategoryPickerDialog> categoryDialogRef;
    /**
     * Once created, this list is cleared and refilled in place by refreshSelectedCategories and
     * never replaced. A CategoryPickerDialog built after that point therefore receives the same
     * instance that this view keeps updating.
     */
    List<ClubCategoryInfo.CategoryItem> selectedCategories;
    private View typeArrow;
    /**
     * Set when the camera is launched and read later, when the camera result (request code 1)
     * starts a crop.
     */
    protected Uri cameraSourceUri;
    protected Uri cameraCropUri;
    protected Uri albumCropUri;
    /**
     * Set only after a crop finishes, so getCoverPath returns an empty string until the user has
     * picked and cropped a picture.
     */
    private File coverFile;

    public ClubInformationView(Context context) {
        // With no attributes, mode keeps its default of 0, which is MODE_CREATE.
        super(context);
        init(context, null);
    }

    public ClubInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClubInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化视图
     */
    void init(Context context, AttributeSet attrs) {
        // Attributes are read before anything else so that mode is set when updateCoverState and
        // updateView check isEditMode. Mode is only set here, so it stays fixed for the life of
        // the view.
        if (attrs != null) {
            initAttrs(context, attrs);
        }
        // The layout is inflated unattached and added explicitly. initViews runs only after
        // addView, because findViewById searches this view's children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_club_information, this, false);
        addView(v);
        // initViews has to run before the later steps, because they read the view fields it fills.
        // The last step, updateView, draws the starting ClubInfo.
        initViews();
        updateCoverState();
        addTextWatchers();
        bindClickListeners();
        updateView();
    }


    private void initViews() {
        coverImage = findViewById(R.id.dv_select_picture);
        uploadTextView = findViewById(R.id.tv_picture_upload);
        titleEdit = findViewById(R.id.et_club_title);

        creatorContainer = findViewById(R.id.ll_creator_container);
        creatorView = findViewById(R.id.tv_create_user);
        createDateView = findViewById(R.id.tv_create_date);

        descriptionEdit = findViewById(R.id.et_description);
        descriptionCountView = findViewById(R.id.tv_description_count);

        tagEmptyView = findViewById(R.id.tv_club_tag);
        tagRecyclerView = findViewById(R.id.rv_tag_selected);
        tagAdapter = new TagAdapter(TagAdapter.MODE_NONE);
        tagRecyclerView.setAdapter(tagAdapter);
        // Selected tags are shown in a single horizontal row.
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        categoryView = findViewById(R.id.tv_club_category);

        typeContainer = findViewById(R.id.rl_club_type_container);
        typeView = findViewById(R.id.tv_club_type);
        typeArrow = findViewById(R.id.club_type_arrow);

        verifyContainer = findViewById(R.id.rl_club_verify_container);
        verifyView = findViewById(R.id.tv_club_verify);
    }

    /**
     * Does nothing until setRepository has been called. The result arrives asynchronously and
     * passes through setClubCategoryList, which also refreshes a category dialog that has already
     * been built. A failure only logs and shows a toast, and the previous categoryList is kept.
     */
    final void getClubCategoryList() {
        if (repository != null) {
            repository.getCategories().subscribe(new SingleGeneralObserver<ClubCategoryInfo>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.logWtf(TAG, "onError() error=%s", e.getMessage());
                    ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                }

                @Override
                public void handleValue(ClubCategoryInfo clubCategoryInfo) {
                    LogUtils.logVerbose(TAG, "onComplete() list=%s", JSON.toJSONString(clubCategoryInfo));
                    // A null response, or one whose list StringUtils.isEmpty reports as empty,
                    // leaves the current categories untouched.
                    if (clubCategoryInfo != null && !StringUtils.isEmpty(clubCategoryInfo.list)) {
                        setClubCategoryList(clubCategoryInfo.list);
                    }
                }
            });

        }
    }

    /**
     * Runs once from init, because the mode never changes afterwards. In update mode the type row
     * is disabled and its arrow hidden, so a club's type cannot be changed after creation. In
     * create mode the row is left as inflated.
     */
    private void updateCoverState() {
        final boolean isEditMode = isEditMode();
        if (uploadTextView != null) {
            uploadTextView.setText(isEditMode ? R.string.club_create_update_cover_text : R.string.club_create_upload_picture_text);
        }
        if (creatorContainer != null) {
            creatorContainer.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        }

        if (typeContainer != null) {
            typeContainer.setEnabled(!isEditMode);
            typeView.setEnabled(!isEditMode);
            if (isEditMode) {
                typeArrow.setVisibility(View.GONE);
            }
        }
    }

    private boolean isEditMode() {
        return mode == MODE_UPDATE;
    }

    final void updateCategories() {
        if (categoryView == null) {
            LogUtils.logWtf(TAG, "updateCategories() view is null, return!");
            return;
        }

        // Both categories and categoryIds are rebuilt from selectedCategories in the same order,
        // so index i in each list refers to the same item. Names are joined with single spaces and
        // the trailing space is trimmed: "Music" and "Travel" give "Music Travel". With nothing
        // selected, the label is cleared, and the clubInfo lists are cleared too once a selection
        // list exists.
        if (!StringUtils.isEmpty(selectedCategories)) {
            StringBuilder stringBuilder = new StringBuilder();
            // Existing lists are cleared in place instead of replaced, so any list object that
            // came in through setClubInfo is the one rewritten here.
            if (clubInfo.categories == null) {
                clubInfo.categories = new ArrayList<>();
            } else {
                clubInfo.categories.clear();
            }
            if (clubInfo.categoryIds == null) {
                clubInfo.categoryIds = new ArrayList<>();
            } else {
                clubInfo.categoryIds.clear();
            }
            for (ClubCategoryInfo.CategoryItem v : selectedCategories) {
                clubInfo.categories.add(v.name);
                stringBuilder.append(v.name).append(" ");
                clubInfo.categoryIds.add(v.categoryId);
            }
            categoryView.setText(stringBuilder.toString().trim());
        } else {
            categoryView.setText("");
            // Before categories load, selectedCategories is still null. Skipping the clear in that
            // case keeps the categoryIds from setClubInfo, so refreshSelectedCategories can match
            // them once the list arrives.
            if (selectedCategories != null) {
                if (clubInfo.categories != null) {
                    clubInfo.categories.clear();
                }
                if (clubInfo.categoryIds != null) {
                    clubInfo.categoryIds.clear();
                }
            }
        }
    }

    /**
     * Wraps each tag string for the adapter. With no tags, only the visibility swaps to the empty
     * label, and the adapter keeps whatever tags it held before.
     */
    private void updateTags() {
        if (clubInfo.tags != null && clubInfo.tags.size() > 0) {
            List<TagAdapter.Tag2> tags = new ArrayList<>();
            for (String tag : clubInfo.tags) {
                tags.add(new TagAdapter.Tag2(tag));
            }
            tagAdapter.setTags(tags);

            tagRecyclerView.setVisibility(View.VISIBLE);
            tagEmptyView.setVisibility(View.GONE);
        } else {
            tagRecyclerView.setVisibility(View.GONE);
            tagEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void updateType() {
        if (typeView == null) {
            LogUtils.logWtf(TAG, "updateType() view is null, return!");
            return;
        }

        // -1 未选择，0 公开，1 非公开，2 私密
        switch (clubInfo.type) {
            case 0:
                typeView.setText(R.string.club_type_public_text);
                setVerifyEnabled(true);
                break;

            case 1:
                typeView.setText(R.string.club_type_non_public_text);
                setVerifyEnabled(false);
                break;

            case 2:
                typeView.setText(R.string.club_type_private_text);
                setVerifyEnabled(false);
                break;

            case -1:
                typeView.setText("");
                setVerifyEnabled(true);
                break;
            default:
                LogUtils.logWtf(TAG, "updateType() unsupported club type=%s", clubInfo.type);
                break;

        }

        // Any value other than -1, including an unsupported one, clears the hint and sets a
        // trailing icon. Update mode uses the dark icon variants, and isPrivateClub picks the
        // private or public icon.
        if (clubInfo.type != -1) {
            final int drawableId;
            if (isEditMode()) {
                drawableId = clubInfo.isPrivateClub() ? R.drawable.ic_club_private_dark : R.drawable.ic_club_public_dark;
            } else {
                drawableId = clubInfo.isPrivateClub() ? R.drawable.icon_private_club : R.drawable.icon_public_club;
            }
            typeView.setHint("");
            typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.core.content.ContextCompat.getDrawable(getContext(), drawableId), null);
        }
    }

    private void updateVerify() {
        if (verifyView == null) {
            LogUtils.logWtf(TAG, "updateVerify() view is null, return!");
            return;
        }

        // Only 1 (automatic) and 0 (review) set a label; any other value leaves the current text
        // as it is.
        switch (clubInfo.auto_verify) {
            case 1:
                verifyView.setText(R.string.club_verify_auto_text);
                break;
            case 0:
                verifyView.setText(R.string.club_verify_review_text);
                break;
        }
    }

    /**
     * Copies clubInfo into every field. Calling setText on the two EditTexts runs the text
     * watchers added in init, which write the shown text back into clubInfo.
     */
    private void updateView() {
        if (clubInfo == null) {
            LogUtils.logWtf(TAG, "updateView() mClubInfo is null, return!");
            return;
        }

        // An empty cover URL leaves the picture view unchanged.
        if (!TextUtils.isEmpty(clubInfo.cover)) {
            ImageLoaderHelper.getLoader().displayImage(clubInfo.cover, coverImage);
        }

        if (titleEdit != null) {
            titleEdit.setText(clubInfo.title);
        }

        if (isEditMode()) {
            if (creatorView != null) {
                if (clubInfo.owner != null) {
                    creatorView.setText(clubInfo.owner.nick_name);
                }
            }

            // create_time is parsed as epoch milliseconds and shown in the device locale's time
            // zone. A non-numeric value is logged and the date view stays unchanged.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            String string = clubInfo.create_time;
            if (string != null) {
                try {
                    long time = Long.parseLong(string);
                    String timeString = dateFormat.format(new Date(time));
                    createDateView.setText(timeString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogUtils.logWtf(TAG, e.toString());
                }
            }
        }

        if (descriptionEdit != null) {
            descriptionEdit.setText(clubInfo.description);
        }

        // These four calls come last because they read only clubInfo and the selected categories,
        // which are already current at this point.
        updateCategories();
        updateTags();
        updateType();
        updateVerify();
    }

    public ClubSubmitInfo getClubSubmitInfo() {
        // Builds the submit model from whatever the watchers and dialogs have written so far.
        return clubInfo.toSubmitInfo();
    }

    public String getCoverPath() {
        // Returns an empty string rather than null when no cover has been cropped, so callers must
        // check for emptiness.
        String path = coverFile != null ? coverFile.getAbsolutePath() : "";
        LogUtils.logVerbose(TAG, "getCoverPath() path=%s", path);
        return path;
    }

    public void setClubCategoryList(List<ClubCategoryInfo.CategoryItem> list) {
        LogUtils.logVerbose(TAG, "setClubCategoryList() list=%s", JSON.toJSONString(list));
        // filterCategories removes entries from the given list itself, so callers must pass a list
        // that can be changed.
        categoryList = filterCategories(list);
        refreshSelectedCategories();
        updateCategories();
        // A dialog that has been built gets the new list, whether or not it is showing. The dialog
        // is built with whatever categoryList held when it was created.
        if (categoryDialogRef != null && categoryDialogRef.get() != null) {
            categoryDialogRef.get().setCategories(categoryList);
        }
    }

    public void setClubInfo(ClubInfo info) {
        // A null argument is ignored, and the current club data stays.
        if (info == null) {
            return;
        }
        clubInfo = info;
        refreshSelectedCategories();
        updateView();
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void setFragmentForGetPicture(Fragment fragment) {
        // ImagePicker launches the camera, the album and the crop from this fragment, so the host
        // must forward the fragment's onActivityResult to this view.
        fragmentRef = new WeakReference<>(fragment);
    }

    public void setRepository(ClubRepository repository) {
        this.repository = repository;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in finally, so it is released even if reading the attribute
        // throws.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClubInformationView);
        try {
            // Without the attribute, or when built from code, the view uses create mode.
            mode = ta.getInt(R.styleable.ClubInformationView_club_information_mode, MODE_CREATE);
            LogUtils.logVerbose(TAG, "initAttrs() mMode=%s", mode);
        } finally {
            ta.recycle();
        }
    }

    private void bindClickListeners() {

        View v = findViewById(R.id.rl_picture_container);
        if (v != null) {
            // Each tap builds a new OptionsDialog from pictureOptions.
            v.setOnClickListener(view -> new OptionsDialog(getContext()).setLabels(pictureOptions)
                    .setOnOptionClickListener((dialog, which) -> {
                        // The dialog is dismissed before the fragment check, so it closes even
                        // when no fragment is available to launch from.
                        dialog.dismiss();
                        if (fragmentRef == null || fragmentRef.get() == null) {
                            return;
                        }
                        switch (which) {
                            case 0:
                                // The source URI is kept so that the camera result can crop this
                                // exact photo.
                                cameraSourceUri = ImagePicker.takePhoto(fragmentRef.get());
                                break;
                            case 1:
                                ImagePicker.openAlbum(fragmentRef.get());
                                break;
                        }
                    }).show());
        }

        v = findViewById(R.id.ll_tag_container);
        if (v != null) {
            v.setOnClickListener(view -> {
                // The tag dialog starts from the current tags, and its callback replaces
                // clubInfo.tags with a whole new list.
                new TagDialog(getContext(), clubInfo.tags, (tags -> {
                    clubInfo.tags = tags;
                    updateTags();
                })).show();
            });
        }

        v = findViewById(R.id.rl_category_container);
        if (v != null) {
            v.setOnClickListener(v2 -> {
                if (categoryDialogRef == null || categoryDialogRef.get() == null) {
                    // A weak reference is held, and the dialog is reused on later clicks until it
                    // is collected.
                    categoryDialogRef = new
                            WeakReference<>(new CategoryPickerDialog(getContext(), categoryList, selectedCategories,
                            new ClubCategoryListenerAdapter(this)));
                }
                // get() is checked again because the new dialog is reachable only through the weak
                // reference.
                if (categoryDialogRef.get() != null) {
                    categoryDialogRef.get().show();
                }
            });
        }

        if (typeContainer != null) {
            typeContainer.setOnClickListener(view -> {
                new TypeDialog(getContext(), type -> {
                    // A type change also enables or disables verification through updateType.
                    clubInfo.type = type;
                    updateType();
                }).show();
            });
        }

        if (verifyContainer != null) {
            // A container disabled by setVerifyEnabled does not deliver taps, so the verify dialog
            // opens only for public or unset types.
            verifyContainer.setOnClickListener(view -> {
                new VerifyDialog(getContext(), verify -> {
                    clubInfo.auto_verify = verify;
                    updateVerify();
                }).show();
            });
        }
    }

    /**
     * 添加监听器
     */
    private void addTextWatchers() {
        if (titleEdit != null) {
            titleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Copies the full text on every change, so clubInfo.title always matches the
                    // field.
                    clubInfo.title = titleEdit.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        if (descriptionEdit != null) {
            descriptionEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // No color can be resolved without a context, so the update is skipped.
                    if (getContext() == null) {
                        return;
                    }

                    if (s != null) {
                        // The counter shows the character count and turns yellow once there is any
                        // text: typing "abc" shows 3 in yellow, and clearing the field shows 0 in
                        // white.
                        descriptionCountView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), (s.length() > 0 ? R.color.color_text_yellow : R.color.color_white)));
                        descriptionCountView.setText(String.valueOf(s.length()));
                        clubInfo.description = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }


    /**
     * 根据 categoryIds 从结果集中重建已选类别
     */
    private void refreshSelectedCategories() {
        // When either the saved ids or the loaded categories are empty, the method returns early
        // and the previous selection is kept unchanged.
        if (StringUtils.isEmpty(clubInfo.categoryIds) || StringUtils.isEmpty(categoryList)) {
            return;
        }

        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        } else {
            selectedCategories.clear();
        }

        // The outer loop over ids fixes the order of the result. With ids ["b","a"] and a list
        // holding a and b, the selection becomes [b, a]. Ids that match no loaded category are
        // dropped.
        for (String categoryId : clubInfo.categoryIds) {
            for (ClubCategoryInfo.CategoryItem item : categoryList) {
                if (item != null && item.categoryId.equals(categoryId)) {
                    selectedCategories.add(item);
                }
            }
        }
    }

    /**
     * 去除空的类别
     */
    private List<ClubCategoryInfo.CategoryItem> filterCategories(List<ClubCategoryInfo.CategoryItem> list) {
        // Removes entries through the iterator, so the given list is changed and returned. Given
        // [null, an item with an empty name, "Music"], it keeps only "Music". A null list is
        // returned as null.
        if (!StringUtils.isEmpty(list)) {
            Iterator<ClubCategoryInfo.CategoryItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                ClubCategoryInfo.CategoryItem item = iterator.next();
                if (item == null || TextUtils.isEmpty(item.name)) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * 更改是否可以让(控制)审核标志的启用
     */
    private void setVerifyEnabled(boolean enabled) {
        if (verifyContainer != null) {
            verifyContainer.setEnabled(enabled);
        }
        if (verifyView != null) {
            verifyView.setEnabled(enabled);
            // The text color follows the enabled state, white when enabled and gray when disabled,
            // so a locked verify option looks inactive.
            verifyView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), enabled ? R.color.color_white : R.color.color_gray));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, album or crop screen returns early and keeps the previous cover.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Codes 23 and 24 are chosen by this method when it starts a crop: the album crop uses
            // 23 and the camera crop uses 24, so each result returns to the matching case below.
            case 1:
                // 拍照返回，进入裁剪
                if (cameraSourceUri == null) {
                    return;
                }

                cameraCropUri = ImagePicker.createCameraCropUri();

                if (fragmentRef != null && fragmentRef.get() != null) {
                    ImagePicker.crop(fragmentRef.get(), cameraSourceUri, cameraCropUri, 24);
                }
                break;
            case 2:
                // 相册返回，进入裁剪
                if (data != null) {
                    Uri albumSourceUri = data.getData();
                    if (albumSourceUri != null) {
                        // The album URI is resolved before cropping, and if it cannot be resolved
                        // the flow stops without starting a crop.
                        Uri uri = ImagePicker.resolveUri(getContext(), albumSourceUri);
                        if (uri == null) {
                            return;
                        }
                        albumCropUri = ImagePicker.createAlbumCropUri();
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            ImagePicker.crop(fragmentRef.get(), uri, albumCropUri, 23);
                        }
                    }
                }
                break;
            case 23:
                // 相册图片裁剪完成
                if (albumCropUri == null) {
                    return;
                }
                // The file is stored for getCoverPath, and the picture view shows the cropped
                // image straight from its URI.
                coverFile = FileUtils.uriToFile(albumCropUri);
                coverImage.setImageURI(albumCropUri);
                break;
            case 24:
                // 拍照图片裁剪完成
                if (cameraCropUri == null) {
                    return;
                }
                coverFile = FileUtils.uriToFile(cameraCropUri);
                coverImage.setImageURI(cameraCropUri);
                break;
        }
    }

    /**
     * The cover and the verify setting are not required. Categories are checked by their names
     * list, which updateCategories fills.
     */
    public boolean isIncomplete() {
        // A title or description counts as filled once the watchers have copied non-empty text
        // into clubInfo.
        return TextUtils.isEmpty(clubInfo.title)
                || TextUtils.isEmpty(clubInfo.description)
                || StringUtils.isEmpty(clubInfo.categories)
                || clubInfo.type == -1;
    }

    /**
     * Needs setRepository and setDisposables to have been called first; without a repository
     * nothing is requested.
     */
    public void loadCategories() {
        getClubCategoryList();
    }
}
