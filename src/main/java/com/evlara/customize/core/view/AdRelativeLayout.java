/*
 * A plain RelativeLayout subclass with only the code-built constructor and no extra behavior.
 */
package com.evlara.customize.core.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The interstitial card's container.
 */
public class AdRelativeLayout extends RelativeLayout {
    public AdRelativeLayout(Context context) {
        super(context);
    }
}
