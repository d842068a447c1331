package com.dalrorio.mintubeapp;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The player: one WebView that plays a video in the video site's embed page. The box that holds
 * it is shown once the page has loaded.
 */
public class MiniPlayerView {
    private static WebView playerView;

    public MiniPlayerView(Context context) {
        playerView = new WebView(context);
        playerView.getSettings().setJavaScriptEnabled(true);
        playerView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        playerView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getParent() != null) ((View) view.getParent()).setVisibility(View.VISIBLE);
            }
        });
    }

    public static WebView getPlayerView() {
        return playerView;
    }

    public void play(String videoId) {
        playerView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
    }

    public void stop() {
        playerView.loadUrl("about:blank");
    }
}
