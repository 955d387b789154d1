/*
 * A plain stand-in for Cleveroad's AudioWidget library, which no registry here serves. It has only
 * the members that WidgetService calls: one row of buttons shown over other apps through
 * WindowManager, each button calling its listener.
 */
package com.cleveroad.audiowidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AudioWidget {

    /**
     * In this stub State holds only REMOVED, while the library's enum also has COLLAPSED and
     * EXPANDED states.
     */
    public enum State { REMOVED }

    public interface OnControlsClickListener {
        boolean onPlaylistClicked();
        void onPlaylistLongClicked();
        void onPreviousClicked();
        void onPreviousLongClicked();
        void onNextClicked();
        void onNextLongClicked();
        boolean onPlayPauseClicked();
        void onPlayPauseLongClicked();
        void onAlbumClicked();
        void onAlbumLongClicked();
    }

    public interface OnWidgetStateChangedListener {
        void onWidgetStateChanged(State state);
        /**
         * Nothing in this stub calls onWidgetPositionChanged, because its row cannot be dragged;
         * the library's widget can be dragged around the screen and reports where it ends up.
         */
        void onWidgetPositionChanged(int xInPixels, int yInPixels);
    }

    private final WindowManager windowManager;
    private final LinearLayout row;
    private final TextView playPause;
    private final Controller controller = new Controller();
    private OnControlsClickListener controls;
    private OnWidgetStateChangedListener states;
    private boolean shown, collapsed;

    private AudioWidget(Builder b) {
        windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        row = new LinearLayout(b.context);
        row.setBackgroundColor(b.expandWidgetColor);
        button("Playlist", b.lightColor, v -> controls.onPlaylistClicked());
        button("Previous", b.lightColor, v -> controls.onPreviousClicked());
        playPause = button("Play", b.darkColor, v -> controls.onPlayPauseClicked());
        button("Next", b.lightColor, v -> controls.onNextClicked());
        ImageView album = new ImageView(b.context);
        album.setImageDrawable(b.album);
        album.setContentDescription("Album");
        // Folded, the album button only opens the row again.
        album.setOnClickListener(v -> {
            if (collapsed) {
                setCollapsed(false);
            } else {
                controls.onAlbumClicked();
            }
        });
        row.addView(album);
        // Here removal is a plain X button that hides the row at once, while in the library the
        // widget is removed by dragging it onto a cross that appears on screen.
        button("X", b.crossColor, v -> {
            hide();
            states.onWidgetStateChanged(State.REMOVED);
        });
    }

    private TextView button(String word, int color, View.OnClickListener listener) {
        TextView button = new TextView(row.getContext());
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setOnClickListener(listener);
        row.addView(button);
        return button;
    }

    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            child.setVisibility(collapsed && !(child instanceof ImageView) ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void show(int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        windowManager.addView(row, params);
        shown = true;
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(row);
            shown = false;
        }
    }

    public void collapse() {
        setCollapsed(true);
    }

    public Controller controller() {
        return controller;
    }

    public class Controller {
        // The play/pause button names what a tap does next.
        public void start() {
            playPause.setText("Pause");
        }

        public void pause() {
            playPause.setText("Play");
        }

        public void onControlsClickListener(OnControlsClickListener listener) {
            controls = listener;
        }

        public void onWidgetStateChangedListener(OnWidgetStateChangedListener listener) {
            states = listener;
        }
    }

    public static class Builder {
        private final Context context;
        private int lightColor, darkColor, expandWidgetColor, crossColor;
        private Drawable album;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder lightColor(int color) {
            lightColor = color;
            return this;
        }

        public Builder darkColor(int color) {
            darkColor = color;
            return this;
        }

        public Builder expandWidgetColor(int color) {
            expandWidgetColor = color;
            return this;
        }

        public Builder crossColor(int color) {
            crossColor = color;
            return this;
        }

        public Builder defaultAlbumDrawable(Drawable drawable) {
            album = drawable;
            return this;
        }

        public AudioWidget build() {
            return new AudioWidget(this);
        }
    }
}
