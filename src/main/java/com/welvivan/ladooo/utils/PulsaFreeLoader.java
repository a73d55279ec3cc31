/*
 * Keeps the one app-wide ProgressDialog in a static field and moves every change to it onto the
 * main thread, through runOnUiThread or a main-looper Handler. The panel variants add a tagged
 * ProgressBar to the given ViewGroup instead. When the panel is not a ViewGroup, including null,
 * they fall back to the dialog, and the panel dismiss follows the same fallback as the panel show.
 */
package com.welvivan.ladooo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * One app-wide blocking spinner, or a spinner inside a given panel. Safe to call from any thread
 * and when nothing is showing.
 */
public class PulsaFreeLoader {

    private static ProgressDialog spinnerDialog;

    public static void showSpinnerDialog(final Activity activity, final boolean cancelable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any dialog still up first, so at most one is held and none is left open
                // when the field is overwritten.
                dismiss();
                // A dialog cannot attach to an activity that is closing, so none is shown then.
                if (!activity.isFinishing()) {
                    spinnerDialog = new ProgressDialog(activity);
                    spinnerDialog.setIndeterminate(true);
                    spinnerDialog.setCancelable(cancelable);
                    spinnerDialog.show();
                }
            }
        });
    }

    public static void dismissSpinnerDialog() {
        // On the main thread the dialog closes at once; from any other thread the close is queued
        // and happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    private static void dismiss() {
        if (spinnerDialog != null) {
            try {
                spinnerDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            spinnerDialog = null;
        }
    }

    /**
     * Shows a spinner inside the panel and blocks its taps, or the dialog when the panel is missing.
     */
    public static void showSpinnerDialog(final Activity activity, final View panel) {
        if (!(panel instanceof ViewGroup)) {
            showSpinnerDialog(activity, false);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup group = (ViewGroup) panel;
                // The class object serves as the tag, so a second show finds the bar and adds no
                // duplicate, and dismiss can find it again.
                if (group.findViewWithTag(PulsaFreeLoader.class) == null) {
                    ProgressBar progressBar = new ProgressBar(activity);
                    progressBar.setIndeterminate(true);
                    progressBar.setTag(PulsaFreeLoader.class);
                    group.addView(progressBar);
                }
                group.setEnabled(false);
            }
        });
    }

    public static void dismissSpinnerDialog(final Activity activity, final View panel) {
        if (!(panel instanceof ViewGroup)) {
            dismissSpinnerDialog();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup group = (ViewGroup) panel;
                View progressBar = group.findViewWithTag(PulsaFreeLoader.class);
                if (progressBar != null) {
                    group.removeView(progressBar);
                }
                group.setEnabled(true);
            }
        });
    }
}
