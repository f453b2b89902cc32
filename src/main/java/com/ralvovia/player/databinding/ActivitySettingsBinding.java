package com.ralvovia.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvovia.player.R;

// ViewBinding class for the settings screen (activity_settings.xml)
public final class ActivitySettingsBinding implements ViewBinding {

    // Root view of the layout: FrameLayout
    @NonNull
    private final FrameLayout rootView;

    // ID: backBtn - back Button
    @NonNull
    public final Button backBtn;

    // ID: resetBtn - reset Button
    @NonNull
    public final Button resetBtn;

    // ID: saveBtn - save Button
    @NonNull
    public final Button saveBtn;

    // ID: settingsCodeInput - EditText for the code
    @NonNull
    public final EditText settingsCodeInput;

    // ID: settingsVersionText - TextView for the app version
    @NonNull
    public final TextView settingsVersionText;

    // Private constructor used only by bind() to populate fields
    private ActivitySettingsBinding(@NonNull FrameLayout rootView,
                                    @NonNull Button backBtn,
                                    @NonNull Button resetBtn,
                                    @NonNull Button saveBtn,
                                    @NonNull EditText settingsCodeInput,
                                    @NonNull TextView settingsVersionText) {
        // Set once from bind after each view was checked, so the fields are never null.
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.resetBtn = resetBtn;
        this.saveBtn = saveBtn;
        this.settingsCodeInput = settingsCodeInput;
        this.settingsVersionText = settingsVersionText;
    }

    // Returns the root view (FrameLayout) of this binding
    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    // Inflates the layout XML and returns a binding instance
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent means the root's layout_* attributes yield no layout params at
        // inflation.
        return inflate(inflater, null, false);
    }

    // Inflates the layout XML with optional parent and attach-to-parent flag
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Inflated with attachToRoot false so root is always the layout's own view. The flag is
        // honoured separately below.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            // Only when attachToParent is true; a null parent here throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    // Binds the given root view to this ViewBinding
    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        // ID: backBtn - back button
        int id = R.id.backBtn;
        // The lookups run in field order. id is updated before each one, so the error below names
        // the first absent view, for example backBtn when backBtn and saveBtn are both missing.
        Button backBtn = ViewBindings.findChildViewById(rootView, id);
        if (backBtn != null) {
            // ID: resetBtn - reset button
            id = R.id.resetBtn;
            Button resetBtn = ViewBindings.findChildViewById(rootView, id);
            if (resetBtn != null) {
                // ID: saveBtn - save button
                id = R.id.saveBtn;
                Button saveBtn = ViewBindings.findChildViewById(rootView, id);
                if (saveBtn != null) {
                    // ID: settingsCodeInput - code input field
                    id = R.id.settingsCodeInput;
                    EditText settingsCodeInput = ViewBindings.findChildViewById(rootView, id);
                    if (settingsCodeInput != null) {
                        // ID: settingsVersionText - version label
                        id = R.id.settingsVersionText;
                        TextView settingsVersionText = ViewBindings.findChildViewById(rootView, id);
                        if (settingsVersionText != null) {
                            // All five views were found, so none of the public fields is null.
                            // rootView must be a FrameLayout or this cast throws
                            // ClassCastException.
                            return new ActivitySettingsBinding((FrameLayout) rootView,
                                    backBtn, resetBtn, saveBtn,
                                    settingsCodeInput, settingsVersionText);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; id still holds the id of that view, and its
        // resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
