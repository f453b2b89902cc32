package com.ralvovia.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvovia.player.R;

// ViewBinding class for the registration screen (activity_register.xml)
public final class ActivityRegisterBinding implements ViewBinding {

    // Root view of the layout: FrameLayout
    @NonNull
    private final FrameLayout rootView;

    // ID: codeInput - EditText for the code
    @NonNull
    public final EditText codeInput;

    // ID: connectBtn - connect Button
    @NonNull
    public final Button connectBtn;

    // ID: connectProgress - connect ProgressBar
    @NonNull
    public final ProgressBar connectProgress;

    // ID: errorText - TextView for error messages
    @NonNull
    public final TextView errorText;

    // ID: versionText - TextView for the app version
    @NonNull
    public final TextView versionText;

    // Private constructor used only by bind() to populate fields
    private ActivityRegisterBinding(@NonNull FrameLayout rootView,
                                    @NonNull EditText codeInput,
                                    @NonNull Button connectBtn,
                                    @NonNull ProgressBar connectProgress,
                                    @NonNull TextView errorText,
                                    @NonNull TextView versionText) {
        // Fields are final and set once; bind passes only views it has already checked for null.
        this.rootView = rootView;
        this.codeInput = codeInput;
        this.connectBtn = connectBtn;
        this.connectProgress = connectProgress;
        this.errorText = errorText;
        this.versionText = versionText;
    }

    // Returns the root view (FrameLayout) of this binding
    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    // Inflates the layout XML and returns a binding instance
    @NonNull
    public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_* attributes are not applied until the view is
        // added somewhere.
        return inflate(inflater, null, false);
    }

    // Inflates the layout XML with optional parent and attach-to-parent flag
    @NonNull
    public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // attachToParent is not passed through, so the inflater never returns the parent.
        // Attaching manually keeps root as the inflated FrameLayout that bind expects.
        View root = inflater.inflate(R.layout.activity_register, parent, false);
        if (attachToParent) {
            // Only runs when attachToParent is true; passing true with a null parent fails here
            // with NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    // Binds the given root view to this ViewBinding
    @NonNull
    public static ActivityRegisterBinding bind(@NonNull View rootView) {
        // ID: codeInput - input field for the code
        int id = R.id.codeInput;
        // id is reassigned before every lookup, so when the chain stops, id is the first missing
        // view in the order codeInput, connectBtn, connectProgress, errorText, versionText.
        EditText codeInput = ViewBindings.findChildViewById(rootView, id);
        if (codeInput != null) {
            // ID: connectBtn - connect button
            id = R.id.connectBtn;
            Button connectBtn = ViewBindings.findChildViewById(rootView, id);
            if (connectBtn != null) {
                // ID: connectProgress - connect progress indicator
                id = R.id.connectProgress;
                ProgressBar connectProgress = ViewBindings.findChildViewById(rootView, id);
                if (connectProgress != null) {
                    // ID: errorText - error message view
                    id = R.id.errorText;
                    TextView errorText = ViewBindings.findChildViewById(rootView, id);
                    if (errorText != null) {
                        // ID: versionText - app version label
                        id = R.id.versionText;
                        TextView versionText = ViewBindings.findChildViewById(rootView, id);
                        if (versionText != null) {
                            // Reached only when all five views were found, so every public field
                            // is non-null. The root must be a FrameLayout or the cast throws.
                            return new ActivityRegisterBinding((FrameLayout) rootView,
                                    codeInput, connectBtn, connectProgress,
                                    errorText, versionText);
                        }
                    }
                }
            }
        }
        // getResourceName returns the full name of the missing id; only the first missing view is
        // reported, even if later ones are absent too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
