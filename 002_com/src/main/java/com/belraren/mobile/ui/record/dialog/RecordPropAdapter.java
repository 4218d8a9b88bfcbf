/*
 * RecyclerView adapter listing downloadable props, where each row shows one of three states
 * decided by whether the prop's local directory exists. Tapping a present prop selects it and
 * reports it to a PropListener. Tapping a missing, idle prop starts a download through Downloader
 * into the prop directory, and the row then shows progress. Finishing the download selects and
 * reports the prop. A static list of ids being downloaded outlives setProps reloads, so the
 * downloading state is restored when the list is refreshed. computeFileCrc is a standalone static
 * helper.
 */
package com.belraren.mobile.ui.record.dialog;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import app.log.StringUtils;
import com.belraren.library.http.download.DownloadCallback;
import com.belraren.library.http.download.DownloadProgressListener;
import com.belraren.library.http.download.Downloader;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.util.ClickFilter;
import com.belraren.mobile.model.record.PropInfo;
import com.belraren.mobile.ui.record.RecordPathHelper;
import com.belraren.shortvideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import io.reactivex.disposables.Disposable;

public class RecordPropAdapter extends RecyclerView.Adapter {

    /**
     * Static and public, so every adapter instance shares it. download adds an id at most once,
     * both completion callbacks remove it, and setProps reads it to restore each prop's
     * downloading flag.
     */
    public static List<String> downloadingIds = new ArrayList<>();

    private List<PropInfo> props = new ArrayList<>();
    private Context context;
    private RecordPropDialog.PropListener listener;

    private String selectedId;

    public RecordPropAdapter(Context context) {
        this.context = context;
    }

    public void setListener(RecordPropDialog.PropListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the incoming PropInfo objects in place, setting path from the id and downloading
     * from downloadingIds, then keeps references to them. An empty list clears the adapter.
     */
    public void setProps(List<PropInfo> props) {
        this.props.clear();
        int size = props.size();
        for (int i = 0; i < size; i++) {
            PropInfo prop = props.get(i);
            prop.path = propPath(prop.id);
            prop.downloading = downloadingIds.contains(prop.id);
        }
        this.props.addAll(props);
        notifyDataSetChanged();
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void clearSelection() {
        selectedId = null;
        notifyDataSetChanged();
    }

    public PropHolder inflateHolder(ViewGroup parent, int viewType) {
        return new PropHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_prop, parent, false));
    }

    /**
     * Whether the local directory exists decides the row state: if present, sign and progress are
     * hidden; if absent, the progress bar shows while downloading and the sign shows otherwise.
     */
    public void bindHolder(PropHolder holder, int position) {
        final PropInfo prop = props.get(position);
        ImageLoaderHelper.getInstance().loadImage(prop.thumbnail, holder.cover);

        File propDir = new File(prop.path);
        if (propDir.exists()) {
            holder.sign.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        } else {
            if (prop.downloading) {
                holder.sign.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.sign.setVisibility(View.VISIBLE);
            }
        }
        // A prop with an empty id is never highlighted.
        if (StringUtils.isEmpty(prop.id) || !prop.id.equals(selectedId)) {
            holder.background.setVisibility(View.INVISIBLE);
        } else {
            holder.background.setVisibility(View.VISIBLE);
        }

        holder.cover.setOnClickListener(v -> {

            // Rapid repeat taps are dropped before any state changes.
            if (ClickFilter.isFastClick()) {
                return;
            }

            // Tapping the prop that is already selected does nothing. A downloaded prop becomes
            // selected and is reported, and a prop that is neither present nor downloading starts
            // one download, since the flag set here blocks further starts.
            if (StringUtils.isEmpty(selectedId) || !selectedId.equals(prop.id)) {
                if (new File(prop.path).exists()) {
                    selectedId = prop.id;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onPropSelected(prop);
                    }
                } else if (!prop.downloading) {
                    prop.downloading = true;
                    notifyItemChanged(position);
                    download(prop);
                }
            }
        });
    }

    /**
     * Reads the whole file one byte at a time through a CheckedInputStream, so crc accumulates the
     * CRC-32 of every byte. The result is returned as lowercase hex without leading zeros, so a
     * checksum of 0x00ABCDEF yields "abcdef". Returns null if the file cannot be opened or read.
     */
    public static String computeFileCrc(String absolutePath) {
        String fileString;
        CRC32 crc = new CRC32();
        FileInputStream fis = null;
        CheckedInputStream cis = null;
        try {
            try {
                fis = new FileInputStream(new File(absolutePath));
                cis = new CheckedInputStream(fis, crc);
                // reading through the stream updates the checksum
                while((cis.read())!=-1){

                }
                fileString = Long.toHexString(crc.getValue());
            } finally{
                if(fis!=null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(cis!=null){
                    try {
                        cis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            fileString = null;
            e.printStackTrace();
        } catch (IOException e) {
            fileString = null;
            e.printStackTrace();
        }
        return fileString;
    }

    @Override
    public int getItemCount() {
        return props.size();
    }

    static class PropHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;
        ImageView sign;
        ProgressBar progress;
        View background;

        public PropHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView)itemView.findViewById(R.id.prop_cover);
            sign = (ImageView)itemView.findViewById(R.id.prop_sign);
            background = (View)itemView.findViewById(R.id.prop_background);
            progress = (ProgressBar)itemView.findViewById(R.id.prop_progress);
        }
    }

    /**
     * Each prop has its own entry under the prop directory, named by its id; bindHolder tests this
     * path for existence.
     */
    String propPath(String id) {
        return RecordPathHelper.getPropDir().getAbsolutePath() + File.separator + id;
    }

    void download(PropInfo prop) {

        if (!downloadingIds.contains(prop.id)) {
            downloadingIds.add(prop.id);
        }

        // Byte-level progress is ignored; only the DownloadCallback below reacts to the download.
        DownloadProgressListener progressListener = new DownloadProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean done) {
            }
        };

        // The callback receives the prop directory and the prop id, the same two pieces that
        // propPath joins.
        Downloader.download(prop.url, progressListener).start(new DownloadCallback(RecordPathHelper.getPropDir().toString(), prop.id) {
            @Override
            protected void onSubscribe(Disposable d) {

            }

            @Override
            protected void onProgress(long currentBytes, long totalBytes, float progress, boolean done, String path) {
                // An update with done set already clears the downloading state, selects the prop
                // and reports it; onSuccess then only refreshes that row.
                if (done) {
                    downloadingIds.remove(prop.id);
                    prop.downloading = false;
                    selectedId = prop.id;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onPropSelected(prop);
                    }
                }
            }

            @Override
            protected void onSuccess(String path) {
                // Removing an id that onProgress already cleared leaves the list unchanged.
                downloadingIds.remove(prop.id);
                prop.downloading = false;
                // Finds the row by id, so it is found even if setProps replaced the list during
                // the download.
                int index = indexOfProp(prop.id);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }
        });
    }

    /**
     * Linear scan that returns -1 for an empty id or when no prop matches.
     */
    int indexOfProp(String id) {
        if (!StringUtils.isEmpty(id)) {
            for(int i=0; i<getItemCount();i++) {
                if (id.equals(props.get(i).id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PropHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
