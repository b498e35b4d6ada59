/*
 * Stand-in for the native ad templates' TemplateView, which cannot be had here: a plain layout
 * container with no ad in it.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateView extends FrameLayout {

    /**
     * This inflates no template layout, unlike the library's TemplateView.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
