/*
 * Reads the tag id from the intent and hosts a TagVideoListFragment in content_layout for the
 * video grid. It loads the header's name and video count in a separate request, whose subscription
 * goes into the inherited disposables.
 */
package com.belraren.mobile.ui.tag;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.mobile.model.tag.TagDetails;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

/**
 * A video tag's page (NavigationUtils.navigateToTagCollection, "tag_id"): its name and number of
 * videos over the grid of its videos.
 */
public class TagCollectionActivity extends BaseActivity {
    private TagVideoListFragment listFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_collection);
        // A missing extra gives -1, which is still passed on to both the fragment and the details
        // request.
        long tagId = getIntent().getLongExtra("tag_id", -1L);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it. listFragment is assigned only on this path.
        if (savedInstanceState == null) {
            listFragment = new TagVideoListFragment();
            Bundle args = new Bundle();
            // The id travels as a string, and the fragment parses it back into a long. A missing
            // extra becomes "-1".
            args.putString("extra_topic_id", String.valueOf(tagId));
            args.putInt("extra_topic_type", 0);
            args.putInt("extra_page_type", 0);
            listFragment.setArguments(args);
            // commitNow attaches the fragment synchronously, so it is in place when setupAdapter
            // is called on the next line; a plain commit would run only later.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, listFragment)
                    .commitNow();
            listFragment.setupAdapter();
        }
        // The header details are requested on every creation, recreation included.
        loadDetails(tagId);
    }

    private void loadDetails(long tagId) {
        RetrofitClient.getRetrofit().create(TagApi.class).getDetails(tagId)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<TagDetails>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(TagDetails details) {
                        // A null answer leaves the header as the layout defines it.
                        if (details == null) {
                            return;
                        }
                        // The name is set only when video_tag is present, while the count is set
                        // in either case.
                        if (details.video_tag != null) {
                            ((TextView) findViewById(R.id.tag_name)).setText(details.video_tag.tag_name);
                        }
                        ((TextView) findViewById(R.id.tag_video_count))
                                .setText(getString(R.string.tag_video_count, details.recording_amount));
                    }

                    // Errors are ignored, and the header keeps its layout defaults.
                    @Override
                    public void notifyError(String message) {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
    }
}
