/*
 * Crops a bitmap to its centered square, scales it to a target side, and paints it as an
 * anti-aliased circle with an optional stroke ring on a new ARGB_8888 bitmap, for use as a Picasso
 * transformation. The target side is set by the constructor or, when that is zero, taken from the
 * first source's shorter side and kept for later calls, and key() reflects it. The ring's colour
 * and width come from resources while the context is still reachable.
 */
package com.dratezo.vista.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.dratezo.R;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

public class CircleTransformation implements Transformation {

    int desiredSize = 0;

    /**
     * Held weakly so the transformation does not keep the context alive; once it is collected the
     * ring is drawn transparent with zero width.
     */
    WeakReference<Context> contextReference;

    public CircleTransformation(Context context, int optionalDesiredSize) {
        this.contextReference = new WeakReference<>(context);
        if (optionalDesiredSize != 0) {
            this.desiredSize = optionalDesiredSize;
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The shorter side is the crop square; for a 300x200 source, size is 200.
        int size = Math.min(source.getWidth(), source.getHeight());
        // A zero target is replaced permanently, so later sources are scaled to this first size.
        if (desiredSize == 0) {
            desiredSize = size;
        }

        // Centers the crop: for 300x200, x = 50 and y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createScaledBitmap(squaredBitmap, desiredSize, desiredSize, true);
        if (bitmap != squaredBitmap) {
            squaredBitmap.recycle();
        }

        Bitmap temp = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(temp);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Paint borderMask = new Paint(Paint.DITHER_FLAG);
        borderMask.setStyle(Paint.Style.STROKE);
        borderMask.setAntiAlias(true);
        float borderThickness = 0;
        if (contextReference.get() != null) {
            borderMask.setColor(contextReference.get().getResources().getColor(R.color.my_radio_image_border));
            borderThickness = contextReference.get().getResources().getDimensionPixelSize(R.dimen.my_radio_header_image_border);
        } else {
            borderMask.setColor(0x00000000);
        }
        borderMask.setStrokeWidth(borderThickness);

        float r = desiredSize / 2f;
        canvas.drawCircle(r, r, r, paint);
        // A stroke straddles its path, so shrinking the radius by half the thickness keeps the
        // ring's outer edge on the circle's edge.
        canvas.drawCircle(r, r, r - borderThickness / 2f, borderMask);

        if (squaredBitmap != temp) {
            squaredBitmap.recycle();
        }

        return temp;
    }

    /**
     * Picasso uses this string to cache results; it reads "circle0" until a zero target has been
     * resolved by a first transform.
     */
    @Override
    public String key() { return "circle" + desiredSize; }
}
