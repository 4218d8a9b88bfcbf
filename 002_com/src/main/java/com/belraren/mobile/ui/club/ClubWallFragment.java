/*
 * Inflates the club wall layout and returns it with no further setup.
 */
package com.belraren.mobile.ui.club;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.shortvideo.R;

public class ClubWallFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the parent container attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_club_wall, container, false);
        return view;
    }
}
