/*
 * Builds a rounded red text label and, in attach, wraps the target in a private Frame so the label
 * can be laid over it using FrameLayout gravity. Whenever position or either margin changes,
 * applyLayout turns them into new layout params, so the setters can be called in any order after
 * construction. show and hide only toggle visibility.
 */
package com.welvivan.ladooo.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count drawn over a corner of another view. The target is put in a frame in its place
 * and the badge sits in that frame; a later badge for the same target takes the earlier one's
 * place. Hidden until show().
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Any value other than the other four constants is laid out as top right.
     */
    private int position = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        // The sizes below are in dp converted to pixels: at density 2 the side padding is 10 px
        // and the corner radius 16 px.
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        background.setColor(Color.RED);
        setBackground(background);
        setVisibility(GONE);
        attach(target);
    }

    private void attach(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof Frame) {
            // Walking from the last child backwards keeps each removal from shifting the indices
            // still to visit.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i) instanceof BadgeView) {
                    parent.removeViewAt(i);
                }
            }
            parent.addView(this);
        } else if (parent != null) {
            // The frame takes the target's slot and original params, so weights and margins still
            // apply to it. Inside the frame, the target keeps only its width and height.
            ViewGroup.LayoutParams params = target.getLayoutParams();
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            Frame frame = new Frame(getContext());
            parent.addView(frame, index, params);
            frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            frame.addView(this);
        }
        // This runs even when the target has no parent; the badge then stays outside any view.
        applyLayout();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyLayout();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalMargin = horizontal;
        this.verticalMargin = vertical;
        applyLayout();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Margins are in pixels and apply only on the edges of the chosen corner: bottom left with
     * margins (6, 4) sits 6 px from the left and 4 px from the bottom. Center takes no margins.
     */
    private void applyLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.setMargins(horizontalMargin, verticalMargin, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.setMargins(horizontalMargin, 0, 0, verticalMargin);
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.setMargins(0, 0, horizontalMargin, verticalMargin);
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.setMargins(0, verticalMargin, horizontalMargin, 0);
        }
        setLayoutParams(params);
    }

    /** The frame that holds a target and its badge. */
    private static class Frame extends FrameLayout {
        /**
         * Frame is private, so attach recognises only frames made by this class.
         */
        Frame(Context context) {
            super(context);
        }
    }
}
