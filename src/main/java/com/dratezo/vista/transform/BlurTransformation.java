package com.dratezo.vista.transform;

import android.graphics.Bitmap;

import com.obdevik.utils.ImageUtils;

public class BlurTransformation {
    public Bitmap transform(Bitmap blur) {
        Bitmap reduced = blur;
        try {
            // If scaling throws, reduced stays the same object as the input bitmap.
            reduced = Bitmap.createScaledBitmap(blur, blur.getWidth()/2, blur.getHeight()/2, true);
        } catch (Throwable e) {
        }
        // The input bitmap is recycled here (or below when it is still in use), so callers must
        // not use it after this call.
        if (reduced != blur) {
            blur.recycle();
        }
        Bitmap temp = null;
        try {
            temp = ImageUtils.fastblur(reduced, 4);
        } catch (Throwable e) {
        }
        reduced.recycle();
        // Returns null when blurring throws.
        return temp;
    }
}
