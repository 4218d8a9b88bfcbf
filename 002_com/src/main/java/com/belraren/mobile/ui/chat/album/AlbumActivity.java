/*
 * Hosts the album picker: inflates its layout and puts a new AlbumFragment into the album
 * container, where the fragment later shows previews and returns the chosen paths.
 */
package com.belraren.mobile.ui.chat.album;

import android.os.Bundle;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

public class AlbumActivity extends BaseActivity {
    private static final String TAG = AlbumActivity.class.getSimpleName();

    /**
     * Same key that AlbumFragment uses to put the chosen paths into the result intent.
     */
    public static final String EXTRA_PHOTOS = "photos";


    AlbumFragment albumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);
        albumFragment = new AlbumFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_album_container, albumFragment, null).commit();

    }
}
