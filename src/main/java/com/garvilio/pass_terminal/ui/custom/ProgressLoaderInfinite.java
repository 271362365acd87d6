package com.garvilio.pass_terminal.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The endless loading indicator: a progress bar in its default, indeterminate style.
 */
public class ProgressLoaderInfinite extends ProgressBar {

    public ProgressLoaderInfinite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
