/*
 * Feeds a photo grid from a MediaStore image cursor, with a camera tile fixed at position 0 and
 * each later position mapped to cursor row position minus one. Each holder shows either the camera
 * icon or a resized thumbnail with a selection checkbox. Selections live in one shared path list
 * that holds at most one path. When a checkbox changes it, every registered holder refreshes its
 * check state and the listener receives the new count. Holders register on bind and unregister
 * when recycled, so refreshes reach bound holders. Photo rows can only bind after setCursor has
 * supplied a cursor.
 */
package com.belraren.mobile.ui.chat.album;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.Observable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belraren.shortvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.PhotoHolder> {

    final private static String TAG = AlbumAdapter.class.getSimpleName();

    /**
     * Both view types build the same holder from the same layout; bindPath tells the camera tile
     * apart by its null path.
     */
    private final int TYPE_CAMERA = 0;
    private final int TYPE_PHOTO = 1;

    private Cursor cursor;
    private Context context;
    /**
     * 100 is only a starting value; the constructor replaces it with a third of the screen width,
     * e.g. 1080 px wide gives 360 px square decodes.
     */
    private int thumbnailSize = 100;
    private SelectionListener listener;
    /**
     * Shared by every holder; getSelectedPaths hands out this same list object, and
     * replaceSelected swaps its contents in place.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Tracks the holders that are currently bound, so one checkbox click can refresh the check
     * marks of all visible tiles.
     */
    private HolderObservable observers = new HolderObservable();

    public AlbumAdapter(Activity context, SelectionListener listener) {
        this.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        thumbnailSize = metrics.widthPixels / 3;
        this.listener = listener;
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera tile: a cursor with 25 images gives 26 items, and a null
        // or closed cursor leaves only the camera tile.
        return cursor != null && !cursor.isClosed() ? cursor.getCount() + 1 : 1;
    }

    public void replaceSelected(List<String> photos) {
        selectedPaths.clear();
        selectedPaths.addAll(photos);
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        PhotoHolder holder = null;
        switch (position) {
            case TYPE_PHOTO:
                holder = new PhotoHolder(view);
                break;
            case TYPE_CAMERA:
                holder = new PhotoHolder(view);
                break;
            default:
                holder = new PhotoHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // Registered before binding so that later checkbox clicks also refresh this holder.
        observers.registerObserver(holder);
        // Position 0 binds a null path, which bindPath turns into the camera tile.
        if (position ==0) {
            holder.bindPath(null);
            return;
        }
        // Shifted by one for the camera tile: position 5 reads cursor row 4.
        cursor.moveToPosition(position-1);
        // The DATA column holds the file path that the thumbnail request and selection list use.
        int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        holder.bindPath(cursor.getString(idx));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(PhotoHolder holder) {
        super.onViewRecycled(holder);
        // Recycled holders leave the observable so they no longer receive check-state refreshes.
        observers.unregisterObserver(holder);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PHOTO;
        }
    }

    /**
     * Holds the path of the tile it shows; a null path marks the camera tile.
     */
    class PhotoHolder extends RecyclerView.ViewHolder {

        String path;
        SimpleDraweeView image;
        CheckBox checkBox;
        View root;

        public PhotoHolder(View itemView) {
            super(itemView);
            root = itemView;
            image = (SimpleDraweeView) itemView.findViewById(R.id.dv_photo);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_photo_select);

            // A tile click goes to the camera callback for the camera tile and to the photo
            // callback for any other tile.
            root.setOnClickListener(v -> {
                if (listener != null) {
                    if (path == null) {
                        listener.onCameraClick();
                    } else {
                        listener.onPhotoClick(path);
                    }
                }
            });

            checkBox.setOnClickListener(v -> {
                // Toggles this path, but adds only while the list is empty. With one path already
                // chosen, tapping another box adds nothing, and the refresh below resets that box
                // to unchecked.
                if (selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                } else if (selectedPaths.size() < 1){
                    selectedPaths.add(path);
                }
                // Refreshes every bound holder, including the one clicked, so the check marks
                // match the list.
                observers.notifyAllHolders();
                if (listener != null) {
                    listener.onSelectionCountChanged(selectedPaths.size());
                }
            });
        }

        private void bindPath(String path) {
            this.path = path;
            if (path == null) {
                // The camera tile clears and hides its checkbox so a recycled view shows no stale
                // check mark.
                checkBox.setChecked(false);
                image.setActualImageResource(R.drawable.ic_camera);
                checkBox.setVisibility(View.GONE);
            } else {
                // Decodes the local file resized to a square of thumbnailSize, with thumbnail
                // previews enabled and progressive rendering off.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)
                        .setResizeOptions(new ResizeOptions(thumbnailSize, thumbnailSize))
                        .build();
                image.setImageRequest(request);
                checkBox.setVisibility(View.VISIBLE);
                updateCheckState();
            }
        }

        void updateCheckState() {
            // Matching uses String equality, so the same path from another cursor row still shows
            // as checked.
            if (selectedPaths.indexOf(path) == -1) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }
    }

    static class HolderObservable extends Observable<PhotoHolder> {
        public void notifyAllHolders() {
           // Walks Observable's protected observer list from the end and updates each registered
           // holder.
           for (int idx = mObservers.size() - 1; idx >= 0; idx--) {
               mObservers.get(idx).updateCheckState();
           }
        }
    }

    /**
     * Implemented by AlbumFragment to open the camera, show a tapped photo and relabel its confirm
     * button.
     */
    interface SelectionListener {
        void onCameraClick();
        void onPhotoClick(String path);
        void onSelectionCountChanged(int count);
    }
}
