/*
 * Compound row that inflates a title and value pair of text views into this LinearLayout. The XML
 * constructor can preset both texts from the ViewProfileRowInfo styleable attributes, and the two
 * setters replace them later.
 */
package com.obnevio.livegroup.ui.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.livegroup.R;

public class ViewProfileRowInfo extends LinearLayout {
    private TextView tvRowTitle, tvRowValue;

    public ViewProfileRowInfo(Context context) {
        super(context);
        init(context);
    }

    public ViewProfileRowInfo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // init must run first because it assigns tvRowTitle and tvRowValue, which the attribute
        // reads below write into.
        init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewProfileRowInfo);
        // index 0: row title, index 1: row value
        if (typedArray.hasValue(0)) {
            tvRowTitle.setText(typedArray.getString(0));
        } if (typedArray.hasValue(1)) {
            tvRowValue.setText(typedArray.getString(1));
        }
        // Returns the TypedArray for reuse; it must not be read after this call.
        typedArray.recycle();
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below find them on this row.
        LayoutInflater.from(context).inflate(R.layout.view_profile_row_item, this);
        tvRowTitle = findViewById(R.id.tvRowTitle);
        tvRowValue = findViewById(R.id.tvRowValue);
    }

    public void setTvRowTitle(String tvRowTitle) {
        this.tvRowTitle.setText(tvRowTitle);
    }

    public void setTvRowValue(String tvRowValue) {
        this.tvRowValue.setText(tvRowValue);
    }
}
