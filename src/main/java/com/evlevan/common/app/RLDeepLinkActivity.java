package com.evlevan.common.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.app.HomeActivity;

/**
 * Opens the screen that a com.evlevan.cyclik:// link names (Settings' MIDI unlock, the tutorials'
 * pages), then closes. ShareApp shares the app, Rating opens its store page; any other host
 * (MainStore, Tutorial, ...) is handed to the home as the same link under com.evlevan.home://,
 * with this intent's extras.
 */
public class RLDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        String host = link != null ? link.getHost() : null;
        if ("ShareApp".equals(host)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, getString(R.string.app_name), getPackageName()));
            startActivity(Intent.createChooser(share, getString(R.string.play_with_friends)));
        } else if ("Rating".equals(host)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store application is installed; nothing to open.
            }
        } else if (host != null) {
            Uri homeLink = Uri.parse("com.evlevan.home://" + link.getEncodedAuthority()
                    + (link.getEncodedPath() != null ? link.getEncodedPath() : "")
                    + (link.getEncodedQuery() != null ? "?" + link.getEncodedQuery() : ""));
            Intent home = new Intent(Intent.ACTION_VIEW, homeLink, this, HomeActivity.class);
            if (getIntent().getExtras() != null) {
                home.putExtras(getIntent().getExtras());
            }
            startActivity(home);
        }
        finish();
    }
}
