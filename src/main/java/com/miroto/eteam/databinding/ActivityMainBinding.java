/*
 * View-binding holder for the main layout: inflate creates the layout, and bind finds its single
 * button by id, returning a holder with the root ConstraintLayout and that Button or throwing when
 * the button is absent.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btn;

    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button btn) {
        this.rootView = rootView;
        this.btn = btn;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view itself, so the layout root is returned rather than
        // the parent; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        String missingId;
        missingId = "";
        // findChildViewById searches the root's descendants; if the button is absent, the
        // exception names its resource.
        Button btn = ViewBindings.findChildViewById(rootView, R.id.btn);
        if (btn == null) {
            missingId = rootView.getResources().getResourceName(R.id.btn);
        } else {
        // The root is cast to ConstraintLayout, so bind expects a view inflated from this layout.
        return new ActivityMainBinding((ConstraintLayout) rootView, btn);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
