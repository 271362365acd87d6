package com.garvilio.pass_terminal.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The endless loading indicator: an indeterminate progress bar.
 */
public class ProgressLoaderInfinite extends ProgressBar {

    public ProgressLoaderInfinite(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressLoaderInfinite(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public ProgressLoaderInfinite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
