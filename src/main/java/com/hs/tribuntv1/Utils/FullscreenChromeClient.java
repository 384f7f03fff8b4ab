/*
 * Swaps a page's full-screen video in and out of the layout when the WebView asks.
 * onShowCustomView hides the page layout and adds the video view to videoLayout; onHideCustomView
 * reverses that and tells the WebView through the saved callback. The videoView and
 * videoViewCallback fields carry the state from show to hide, and a listener, if one is set, hears
 * each switch.
 */
package com.hs.tribuntv1.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Moves a page's full-screen video view into videoLayout, hiding the page, and back; the listener
 * hears each change.
 */
public class FullscreenChromeClient extends WebChromeClient {
    public interface FullscreenListener {
        void onFullscreenToggled(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private FullscreenListener listener;
    private View videoView;
    private CustomViewCallback videoViewCallback;

    /**
     * The web view argument is not stored.
     */
    public FullscreenChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onFullscreenToggled(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide with no video showing does nothing, so a second hide, or one before any show,
        // never touches the layouts or a null callback.
        if (videoView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // The WebView is told only after the layouts are restored. Both fields are then cleared,
        // so the next hide returns early.
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
        if (listener != null) {
            listener.onFullscreenToggled(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is made visible each time the WebView asks for it; nothing in this
        // class hides it again.
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }
}
