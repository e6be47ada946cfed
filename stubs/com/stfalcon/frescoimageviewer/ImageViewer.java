/*
 * Stand-in for FrescoImageViewer (not served here): a full-screen dialog that shows one image of
 * the list, loaded with Glide, and closes with back.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageViewer {

    public static class Builder<T> {
        private final Context context;
        private final T[] images;
        private int startPosition;

        public Builder(Context context, T[] images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        /**
         * Shows only the image at the start position, with no paging or zoom, where the library's
         * viewer lets the user swipe through the whole list and zoom in.
         */
        public Dialog show() {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load(String.valueOf(images[startPosition])).into(imageView);
            dialog.setContentView(imageView);
            dialog.show();
            return dialog;
        }
    }
}
