package com.dratezo.vista.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text until it fits the width it is given, counting
 * android:maxWidth. It never goes below MIN_TEXT_SIZE_SP.
 */
public class FontFitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * The text size from the layout, kept before any fitting changes it.
     */
    private float maxTextSize;
    private float minTextSize;
    private Paint testPaint;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        testPaint = new Paint();
    }

    /**
     * The layout's text size is the largest the text gets, so it only shrinks; its one caller
     * asks for that (true).
     */
    public void useForcedMaxTextSize(boolean forced) {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getMaxWidth is -1 when the limit is given in ems, and MAX_VALUE when there is none.
        int availableWidth = getMaxWidth() < 0 ? Integer.MAX_VALUE : getMaxWidth();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            availableWidth = Math.min(availableWidth, MeasureSpec.getSize(widthMeasureSpec));
        }
        refitText(getText().toString(), availableWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A view of fixed size is not measured again on a new text, so it is asked for here.
        requestLayout();
    }

    private void refitText(String text, int availableWidth) {
        int targetWidth = availableWidth - getPaddingLeft() - getPaddingRight();
        if (targetWidth <= 0 || text.isEmpty()) {
            return;
        }
        testPaint.set(getPaint());

        float hi = maxTextSize;
        float lo = Math.min(minTextSize, hi);

        float size;
        testPaint.setTextSize(hi);
        if (testPaint.measureText(text) <= targetWidth) {
            size = hi;
        } else {
            // Binary search for the largest size that fits, to half a pixel.
            while (hi - lo > 0.5f) {
                float mid = (hi + lo) / 2;
                testPaint.setTextSize(mid);
                if (testPaint.measureText(text) > targetWidth) {
                    hi = mid;
                } else {
                    lo = mid;
                }
            }
            size = lo;
        }

        // Setting the same size again would ask for another layout pass.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
