package com.belraren.mobile.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belraren.mobile.model.main.Advertisement;
import com.belraren.shortvideo.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.util.InviteAdManager;
import app.util.NavigationUtils;
import app.util.SplashAdManager;

/**
 * The launcher. A cached video splash ad is marked as the current ad and played by the home feed
 * once MainActivity opens; otherwise an image splash ad (SplashAdManager.pickRandomAd) shows for
 * AD_MS with a skip button, and a tap on it opens MainActivity with the ad's link. Without any ad
 * MainActivity opens after SPLASH_MS.
 */
public class SplashActivity extends AppCompatActivity {
    private static final long SPLASH_MS = 1_000L;
    private static final long AD_MS = 3_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable openMainTask = () -> openMain(null);
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Advertisement.AdvertiseInfo videoAd = SplashAdManager.findVideoAd();
        if (videoAd != null) {
            SplashAdManager.setCurrentAdId(videoAd.id);
            openMain(null);
            return;
        }

        Advertisement.AdvertiseInfo imageAd = SplashAdManager.pickRandomAd();
        if (imageAd == null) {
            handler.postDelayed(openMainTask, SPLASH_MS);
            return;
        }

        SplashAdManager.setCurrentAdId(imageAd.id);
        SimpleDraweeView adImage = findViewById(R.id.iv_splash_ad);
        TextView skip = findViewById(R.id.tv_splash_skip);
        adImage.setImageURI(InviteAdManager.getAdImageUrl(imageAd));
        adImage.setVisibility(View.VISIBLE);
        skip.setVisibility(View.VISIBLE);
        adImage.setOnClickListener(v -> openMain(imageAd.url));
        skip.setOnClickListener(v -> openMain(null));
        handler.postDelayed(openMainTask, AD_MS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(openMainTask);
    }

    /**
     * Opens MainActivity once; an image ad stops being the current ad, so the feed does not treat
     * it as a video splash ad.
     */
    private void openMain(String jumpLink) {
        if (opened) {
            return;
        }
        opened = true;
        handler.removeCallbacks(openMainTask);
        if (findViewById(R.id.iv_splash_ad).getVisibility() == View.VISIBLE) {
            SplashAdManager.markCurrentAdShown();
            SplashAdManager.setCurrentAdId(-1);
        }
        if (jumpLink != null && !jumpLink.isEmpty()) {
            NavigationUtils.navigateToMainWithLink(this, jumpLink);
        } else {
            NavigationUtils.navigateToMain(this);
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
