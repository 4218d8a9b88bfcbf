package com.belraren.mobile.widgets.recycler;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads the covers of a list's DynamicViewHolders: the static cover at once, and the moving
 * (dynamic) cover, which then plays, only while the list is not scrolling. When scrolling stops
 * the holders still on screen get their moving covers.
 */
public class LoadMoreHelper {

    private final RecyclerView recyclerView;
    private final Set<DynamicViewHolder> holders = Collections.newSetFromMap(new WeakHashMap<>());

    public LoadMoreHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    for (DynamicViewHolder holder : holders.toArray(new DynamicViewHolder[0])) {
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            load(holder, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the holder's covers now (the moving one too if the list is idle).
     */
    public void attach(DynamicViewHolder holder) {
        holders.add(holder);
        load(holder, recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    public void addViewHolder(DynamicViewHolder holder) {
        attach(holder);
    }

    private void load(DynamicViewHolder holder, boolean dynamic) {
        SimpleDraweeView image = holder.getImage();
        if (image == null) {
            return;
        }
        String staticUrl = holder.getSecondaryUrl();
        String dynamicUrl = holder.getUrl();
        String main = dynamic && !TextUtils.isEmpty(dynamicUrl) ? dynamicUrl : staticUrl;
        if (TextUtils.isEmpty(main)) {
            main = dynamicUrl;
        }
        if (TextUtils.isEmpty(main)) {
            return;
        }
        image.setController(Fresco.newDraweeControllerBuilder()
            .setLowResImageRequest(TextUtils.isEmpty(staticUrl) || main.equals(staticUrl) ? null : ImageRequest.fromUri(staticUrl))
            .setImageRequest(ImageRequest.fromUri(main))
            .setAutoPlayAnimations(true)
            .setOldController(image.getController())
            .build());
    }
}
