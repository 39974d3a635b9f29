/*
 * Caches the host activity, its support action bar and its IFunction role on attach, reads the
 * "Nested" argument, and loads shared preferences on create. The dialog window is set to draw edge
 * to edge, and the content view then pads itself by the system bar and display cutout insets so
 * nothing sits under them.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.IFunction;

public class BaseDialogFragment extends DialogFragment{
    protected Activity activity;
    protected SharePreferenceManager sharePreferences;
    protected Fragment fragment;
    protected IFunction function;
    private ActionBar actionBar;
    protected boolean nested = false;
    protected Bundle arguments;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.fragment = this;
        // A host that is not an AppCompatActivity leaves actionBar null instead of failing attach;
        // function is likewise null when the host does not implement IFunction.
        try {
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        } catch (Exception e) {
            actionBar = null;
        }

        try {
            function = (IFunction) activity;
        } catch (ClassCastException e) {
            function = null;
        }

        // Missing arguments become an empty Bundle, so later reads such as Nested need no null
        // check and default to false.
        arguments = getArguments() == null ? new Bundle() : getArguments();
        nested = arguments.getBoolean("Nested", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so activity is already set when the preference manager is built.
        sharePreferences = new SharePreferenceManager(activity);
        sharePreferences.loadPreference();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && dialog.getWindow() != null) {
            // With decor fitting off, window content extends under the system bars, which the
            // inset listener in onViewCreated offsets.
            WindowCompat.setDecorFitsSystemWindows(dialog.getWindow(), false);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // Padding is replaced on every inset pass by the combined system bar and cutout
                // sizes, so any padding set in the layout is overwritten.
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                // CONSUMED keeps the insets from being passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }
}
