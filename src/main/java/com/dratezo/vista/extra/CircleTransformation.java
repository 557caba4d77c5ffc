/*
 * A Picasso transformation that turns a bitmap into a circle of a set pixel size, with a border
 * ring. It crops the centered square, scales it and paints it through a shader into a filled
 * circle. It then strokes a border whose color and width come from resources, so the weakly held
 * context must still be alive when Picasso runs it.
 */
package com.dratezo.vista.extra;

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
	WeakReference<Context> contextReference;

	public CircleTransformation(Context context, int anDesiredSize) {

		contextReference = new WeakReference<Context>(context);
		desiredSize = anDesiredSize;
	}

	@Override
	public Bitmap transform(Bitmap source) {

		// Crop the source to a centered square
		int size = Math.min(source.getWidth(), source.getHeight());

		// Zero means use the source's shorter side, chosen per bitmap without changing the field.
		int desiredSize = this.desiredSize == 0 ? size : this.desiredSize;

		// Offsets center the crop. For example, a 300x200 source gives size 200, x 50 and y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
		// Recycles only when a new bitmap was made, since createBitmap can return the source
		// itself for a full-size crop.
		if (squaredBitmap != source)
			source.recycle();

		Bitmap resizeBitmap = Bitmap.createScaledBitmap(squaredBitmap,
				desiredSize, desiredSize, true);
		if(resizeBitmap != squaredBitmap)
			squaredBitmap.recycle();
		
		Bitmap bitmap = Bitmap.createBitmap(desiredSize, desiredSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Shader shader = new BitmapShader(resizeBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		Paint mainPaint = new Paint(Paint.DITHER_FLAG);

		mainPaint.setAntiAlias(true);
		mainPaint.setShader(shader);
		mainPaint.setAntiAlias(true);
		mainPaint.setStyle(Paint.Style.FILL);

		// Create border paint
		Paint borderPaint = new Paint(Paint.DITHER_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

		borderPaint.setColor(contextReference.get().getResources()
				.getColor(R.color.my_radio_image_border));
		float borderWidth = contextReference.get().getResources()
				.getDimensionPixelSize(R.dimen.my_radio_header_image_border);
		borderPaint.setStrokeWidth(borderWidth);

		// Draw circles
		float centro = desiredSize / 2.0f;
		canvas.drawCircle(centro, centro, desiredSize / 2.0f, mainPaint);
		// The stroke straddles its path, so the radius shrinks by half the border width to keep
		// the ring inside the bitmap. For example, size 100 and border 4 draw at radius 48.
		canvas.drawCircle(centro, centro, desiredSize / 2.0f - borderWidth
				/ 2.0f, borderPaint);

		squaredBitmap.recycle();

		return bitmap;
	}

	@Override
	public String key() {

		return "circle";
	}
}
