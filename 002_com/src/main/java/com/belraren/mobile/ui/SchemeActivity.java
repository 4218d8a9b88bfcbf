/*
 * Handles incoming deep links as a pass-through screen. It reads the intent's data URI, accepts
 * only the "moyin" scheme and maps the host to a route flag. When the flag is non-zero it forwards
 * the full URI to the main screen. It then finishes, unless the activity is already finishing or
 * destroyed.
 */
package com.belraren.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.log.LogUtils;
import app.util.DeepLinkParser;
import app.util.NavigationUtils;

public class SchemeActivity extends Activity {

  private String TAG = SchemeActivity.class.getSimpleName();

  private int routeType;
  private Uri uri;

  private void handleIntent() {
    Intent intent = getIntent();
    Uri uri = intent.getData();
    if (uri != null) {
      parseUri(uri);
    }
  }

  private void navigateNext() {
    if (isFinishing() || isDestroyed()) {
      return;
    }

    // uri is set together with routeType, so a non-zero flag means uri is not null.
    if (routeType != 0) {
      LogUtils.logVerbose(TAG, "go to next: %s", uri.toString());
      NavigationUtils.navigateToMainWithLink(this, uri.toString());
    }

    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    handleIntent();

    navigateNext();
  }

  private void parseUri(Uri uri) {
    if ("moyin".equals(uri.getScheme())) {
      routeType = DeepLinkParser.toFlag(uri.getHost());
      this.uri = uri;
    }
  }
}
