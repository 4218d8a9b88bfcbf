/*
 * Lets the user pick a photo from device storage or take a new one. onCreate works out the panel
 * heights, builds the AlbumAdapter with its callbacks and starts a CursorLoader over external
 * images, newest modified first. Each loaded cursor goes to the adapter, and its first row fills
 * the large latest-image view. The camera tile runs requestCameraPermission, then the permission
 * result, then dispatchCameraIntent; a successful capture triggers a media scan of the remembered
 * capturePath. The preview button passes a copy of the selection to PreviewPhotoFragment, whose
 * confirmation replaces the adapter's selection. The confirm button returns the selection to the
 * host activity under "photos" and finishes it.
 */
package com.belraren.mobile.ui.chat.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.log.PermissionUtils;
import app.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlbumFragment extends BaseFragment {

    private static final String TAG = AlbumFragment.class.getSimpleName();

    protected static final int REQUEST_CODE_CAPTURE = 1;

    // global base view
    private View rootView;

    // Select latest image in list
    private SimpleDraweeView latestImage;

    // Album list recycleview
    private RecyclerView recyclerView;

    // Album panel
    private AlbumAdapter adapter;
    private GridLayoutManager layoutManager;

    // External media storage projection
    private String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN
    };

    // Heights of the recycleview when expanded and when collapsed.
    private int expandedHeight = 0;
    private int collapsedHeight = 0;

    private Button confirmButton;
    private Button previewButton;

    // PreviewPanel
    private PreviewPhotoFragment previewFragment = new PreviewPhotoFragment();

    /**
     * Request code sent with the capture intent and matched in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Set by createImageFile and read after the capture returns; it stays null until a capture has
     * been prepared.
     */
    String capturePath;

    /**
     * Builds only the target File in the camera directory, named from a second-resolution
     * timestamp as JPEG_yyyyMMdd_HHmmss_.jpg, and records its path for the later scan.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        String storageDir = StorageConfig.getInstance().getCameraDir();
        File image = new File(storageDir, imageFileName + ".jpg");


        // Remember the path for the media scan after capture
        capturePath = image.getAbsolutePath();
        return image;
    }

    private void dispatchCameraIntent() {
        // Launched only when some activity can handle image capture; otherwise a camera tap does
        // nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Stays null if createImageFile throws, and then no capture is started.
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = null;
                // From API 24 the file is shared through a FileProvider content URI, and the
                // authority string has to match the provider's declared authority. Older versions
                // pass a plain file URI.
                if (Build.VERSION.SDK_INT >= 24) {
                    photoURI = FileProvider.getUriForFile(getContext(),
                            "com.belraren.shortvideo.fileprovider",
                            photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result comes back in onActivityResult under REQUEST_IMAGE_CAPTURE.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void confirmSelection() {
        // An empty selection makes confirm a no-op, so the activity stays open.
        if (adapter.getSelectedPaths().size() <= 0) {
            return;
        }
        finishWithSelection(adapter.getSelectedPaths());
    }

    // Show the given image in the latest-selection view
    private void showLatestImage(String path) {
        // A null path leaves the current large image unchanged.
        if (path == null) {
            return;
        }
        // Unlike the grid thumbnails, this request sets no resize options.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();

        latestImage.setImageRequest(request);
    }

    void requestCameraPermission() {
        // Request code 2 used here is matched in onRequestPermissionsResult, which calls this
        // method again once the permissions are held, so the camera opens then.
        final String[] permissions = PermissionUtils.CAMERA_PERMISSIONS;
        if (!PermissionUtils.hasPermissions(permissions)) {
            // When a rationale is due, the request is sent only after the user continues past the
            // rationale dialog.
            if (PermissionUtils.shouldShowRationale(getActivity(), permissions)) {
                PermissionUtils.showPermissionRationale(getActivity(),
                    R.string.requsest_camera_permission_rational, new Runnable() {
                        @Override
                        public void run() {
                            requestPermissions(permissions, 2);
                        }
                    });
            } else {
                requestPermissions(permissions, 2);
            }
        } else {
            // Dispatch camera
            dispatchCameraIntent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is scanned; a cancelled capture leaves capturePath unused.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (capturePath != null) {
                // Scans the new file so it can show up in the MediaStore image query.
                CommonUtils.scanMediaFile(getContext(), capturePath);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        // Panel heights as fractions of the screen height: a 2000 px screen gives 1400 px expanded
        // and 800 px collapsed.
        expandedHeight = screenHeight * 7 / 10;
        collapsedHeight = screenHeight * 4 / 10;
        adapter = new AlbumAdapter(getActivity(), new AlbumAdapter.SelectionListener() {
            @Override
            public void onCameraClick() {
                requestCameraPermission();
            }

            @Override
            public void onPhotoClick(String path) {
                showLatestImage(path);
            }

            @Override
            public void onSelectionCountChanged(int count) {
                // A zero count restores the default label; otherwise the count and the adapter's
                // limit of one are passed as format arguments.
                if (count == 0) {
                    confirmButton.setText(getResources().getString(R.string.property_use_btn));
                } else {
                    confirmButton.setText(getResources().getString(R.string.album_confirm_text, count, 1));
                }
            }
        });
        // Loader id 0 on the activity's loader manager; a CursorLoader can deliver a new cursor
        // when the image data changes, and each delivery goes through showCursor.
        getActivity().getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                showCursor(data);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Sorted by DATE_MODIFIED descending, so row 0 is the most recently modified image
                // that showCursor shows large.
                return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });
        // Photos confirmed in the preview become the adapter's whole selection.
        previewFragment.setConfirmListener(photos -> adapter.replaceSelected(photos));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
              @Nullable ViewGroup container,
              @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_album, null, false);
        latestImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_latest_select);
        // Four columns per grid row.
        layoutManager = (new GridLayoutManager(getActivity(), 4));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_album_panel);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops with the camera tile fully visible, the grid is back at its
                // top and collapses.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        recyclerView.getLayoutParams().height = collapsedHeight;
                        recyclerView.requestLayout();
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // One scroll step of more than a fifth of the collapsed height expands the panel,
                // and a step that size upward collapses it: with 800 px collapsed, the threshold
                // is 160 px.
                if (dy > collapsedHeight / 5) {
                    recyclerView.getLayoutParams().height = expandedHeight;
                    recyclerView.requestLayout();
                } else if (dy < -collapsedHeight / 5) {
                    recyclerView.getLayoutParams().height = collapsedHeight;
                    recyclerView.requestLayout();
                }
            }
        });

        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        // Same label as the zero-count case of onSelectionCountChanged.
        confirmButton.setText(getResources().getString(R.string.property_use_btn));
        confirmButton.setOnClickListener(v -> confirmSelection());

        previewButton = (Button) rootView.findViewById(R.id.btn_preview);
        previewButton.setOnClickListener(v -> {
            Bundle args = new Bundle();
            // Passes a copy, so preview edits reach the adapter only through the confirm listener.
            args.putStringArrayList("photos", new ArrayList<>(adapter.getSelectedPaths()));
            previewFragment.setArguments(args);
            // The same fragment instance is reused; the isAdded check keeps a second tap from
            // adding it twice.
            if (!previewFragment.isAdded()) {
                // On the back stack, so back or the preview's confirm returns to the grid.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.fragment_album_container, previewFragment, "PreviewPhotoFragment")
                        .commit();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-enters the permission flow, which now finds the permissions held and opens the
        // camera.
        if (2 == requestCode && PermissionUtils.hasPermissions(PermissionUtils.CAMERA_PERMISSIONS)) {
            requestCameraPermission();
        }
    }

    private void showCursor(Cursor cursor) {
        adapter.setCursor(cursor);
        // An empty cursor still reaches the adapter, but the large image keeps its previous
        // content.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.getString(idx);
            showLatestImage(path);
        }
    }

    private void finishWithSelection(ArrayList<String> paths) {
        // Nothing is returned for a null or empty list, and the activity stays open.
        if (paths == null || paths.size() <= 0) {
            return;
        }
        Intent intent = new Intent();
        // Key matches AlbumActivity.EXTRA_PHOTOS.
        intent.putStringArrayListExtra("photos", paths);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
