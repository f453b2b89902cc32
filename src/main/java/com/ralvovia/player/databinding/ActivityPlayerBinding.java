package com.ralvovia.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvovia.player.R;

// ViewBinding class for the player screen (activity_player.xml)
public final class ActivityPlayerBinding implements ViewBinding {

    // Root view of the layout: FrameLayout
    @NonNull
    private final FrameLayout rootView;

    // ID: offlineOverlay - FrameLayout overlay for the offline state
    @NonNull
    public final FrameLayout offlineOverlay;

    // ID: offlineText - TextView for the offline message
    @NonNull
    public final TextView offlineText;

    // ID: webView - the player WebView
    @NonNull
    public final WebView webView;

    // ID: webViewContainer - FrameLayout container for the WebView
    @NonNull
    public final FrameLayout webViewContainer;

    // Private constructor used only by bind() to populate fields
    private ActivityPlayerBinding(@NonNull FrameLayout rootView,
                                  @NonNull FrameLayout offlineOverlay,
                                  @NonNull TextView offlineText,
                                  @NonNull WebView webView,
                                  @NonNull FrameLayout webViewContainer) {
        this.rootView = rootView;
        this.offlineOverlay = offlineOverlay;
        this.offlineText = offlineText;
        this.webView = webView;
        this.webViewContainer = webViewContainer;
    }

    // Returns the root view (FrameLayout) of this binding
    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    // Inflates the layout XML and returns a binding instance
    @NonNull
    public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_* attributes have nothing to build layout params from.
        return inflate(inflater, null, false);
    }

    // Inflates the layout XML with optional parent and attach-to-parent flag
    @NonNull
    public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The parent is passed only so the root gets layout params from it; attaching is done by
        // hand below, so the returned root is the layout's own FrameLayout and not the parent.
        View root = inflater.inflate(R.layout.activity_player, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and a null parent then throws here.
            parent.addView(root);
        }
        return bind(root);
    }

    // Binds the given root view to this ViewBinding
    @NonNull
    public static ActivityPlayerBinding bind(@NonNull View rootView) {
        // ID: offlineOverlay - overlay for the offline state
        int id = R.id.offlineOverlay;
        // Each lookup first stores its id in id, so that on failure the exception below names the
        // first view, in this order, that is missing.
        FrameLayout offlineOverlay = ViewBindings.findChildViewById(rootView, id);
        if (offlineOverlay != null) {
            // ID: offlineText - message inside the offline overlay
            id = R.id.offlineText;
            TextView offlineText = ViewBindings.findChildViewById(rootView, id);
            if (offlineText != null) {
                // ID: webView - the player WebView
                id = R.id.webView;
                WebView webView = ViewBindings.findChildViewById(rootView, id);
                if (webView != null) {
                    // ID: webViewContainer - container frame around the WebView
                    id = R.id.webViewContainer;
                    FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
                    if (webViewContainer != null) {
                        // The cast requires the layout root to be a FrameLayout; any other root
                        // view throws ClassCastException.
                        return new ActivityPlayerBinding((FrameLayout) rootView,
                                offlineOverlay, offlineText, webView, webViewContainer);
                    }
                }
            }
        }
        // Reached only after a lookup returned null, with id still holding that view's id. For
        // example, a layout lacking both webView and webViewContainer reports webView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
