/*
 * A widget that shows an image plus two views, one for the collapsed state and one for the
 * expanded state, with the view's selected flag as the single switch between them. setData loads
 * the image and picks the state. setSelected gives the two views opposite VISIBLE/GONE values, so
 * they are never shown together.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.shortvideo.R;

import app.log.StringUtils;

public class AlbumIcon extends CustomBaseViewRelative {
    private SimpleDraweeView avatarView;
    public View shrinkView;
    public View expandView;

    public AlbumIcon(Context context) {
        super(context);
    }

    public AlbumIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_album_icon;
    }

    public View playStateImage;

    @Override
    protected void initView() {
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        shrinkView = findViewById(R.id.select_music_shrink);
        expandView = findViewById(R.id.select_music_expand);
        playStateImage = findViewById(R.id.play_state_img);
        // Starts collapsed, with shrinkView visible and expandView gone, which is the same pair
        // that setSelected(false) produces.
        setViewVisibility(shrinkView, VISIBLE);
        setViewVisibility(expandView, GONE);

    }

    /**
     * Back to the collapsed state a new icon starts in (a recycled row shows no stale state).
     */
    public void reset() {
        setSelected(false);
    }

    public void hidePlayState() {
        playStateImage.setVisibility(GONE);
    }
    public void setData(String filePath, boolean isExpand) {
        // An empty path leaves whatever image the avatar already shows.
        if (!StringUtils.isEmpty(filePath)) {
            avatarView.setImageURI(Uri.parse(filePath));
        }
        setSelected(isExpand);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super keeps isSelected() and any selector drawables in step with the two views
        // switched below.
        super.setSelected(selected);
        setViewVisibility(shrinkView, selected ? GONE : VISIBLE);
        setViewVisibility(expandView, selected ? VISIBLE : GONE);
    }
}
