/*
 * Frame layout that inflates the progress_dialog resource into itself from every constructor, so
 * it works when built in code and when inflated from XML.
 */
package com.obdevik.vista;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obdevik.R;

public class ProgressDialogLayout extends FrameLayout {

    public ProgressDialogLayout(Context context) {
        super(context);
        setup(context);
    }

    public ProgressDialogLayout(Context context, AttributeSet attr) {
        super(context, attr);
        setup(context);
    }

    public ProgressDialogLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing this as the root attaches the inflated views as children of this frame.
        inflater.inflate(R.layout.progress_dialog, this);
    }
}
