/*
 * Decodes a resource as a Movie and, if that fails, loads it as a still drawable. onMeasure sizes
 * the view to whichever one is held. onDraw either draws the GIF frame for the current time and
 * schedules the next draw, or stretches the still over the view.
 */
package com.welvivan.ladooo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF drawable in a loop, scaled to fit the view; a drawable that is not a GIF
 * is shown still.
 */
public class AnimationView extends View {

    private Movie movie;
    private Drawable still;
    private long movieStart;

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws on a software canvas only
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        // At most one of movie and still is non-null after this call.
        still = movie == null ? ContextCompat.getDrawable(getContext(), resId) : null;
        // Zero marks the clock as not started, so the new animation begins at its first frame on
        // the next draw.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = movie != null ? movie.width() : still != null ? still.getIntrinsicWidth() : 0;
        // Drawables without an intrinsic size report -1, which max clamps to 0.
        int height = movie != null ? movie.height() : still != null ? still.getIntrinsicHeight() : 0;
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(Math.max(height, 0), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            // A zero duration, as for a single frame, would divide by zero, so 1000 ms is used
            // instead. Example: with a duration of 1000 and 2500 ms elapsed, the frame at 500 is
            // shown.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            movie.setTime((int) ((now - movieStart) % duration));
            // Fits the whole frame and centres it: in a 300x200 view, a 100x100 GIF scales by 2
            // and is shifted 50 px right.
            float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
            canvas.save();
            canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
            canvas.scale(scale, scale);
            movie.draw(canvas, 0, 0);
            canvas.restore();
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else if (still != null) {
            still.setBounds(0, 0, getWidth(), getHeight());
            still.draw(canvas);
        }
    }
}
