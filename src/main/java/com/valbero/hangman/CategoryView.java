/*
 * A list row for one category. It inflates its own layout, shows the category name, can show an ad
 * icon, and marks selection through its background color.
 */
package com.valbero.hangman;

import android.content.Context;
import android.graphics.Color;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CategoryView extends LinearLayout {
    public CategoryView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Must run before setText or setAd, since both use the views looked up here; the constructor
     * calls it.
     */
    public void initialize() {
        inflate(getContext(), R.layout.category_layout, this);
        categoryName = findViewById(R.id.category_name_text_view);
        adImageView = findViewById(R.id.ad_category_image_view);
    }

    public void setText(String text) {
        categoryName.setText(text);
    }

    public void setAd() {
        adImageView.setImageDrawable(VectorDrawableCompat
                .create(getResources(), R.drawable.ad, null));
        adImageView.setVisibility(VISIBLE);
    }

    public void select() {
        setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.categorySelectedBackgroundColor));
    }

    /**
     * Transparent rather than a fixed color, so a deselected row shows whatever lies behind it.
     */
    public void deselect() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    TextView categoryName;
    ImageView adImageView;
}
