package com.obdevik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obdevik.CoreApplication;
import com.obdevik.dominio.BTPlayable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Bitmap helpers: loading covers, copies and resizes that never throw, snapshots and blur.
 */
public class ImageUtils {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Downloads and decodes an image. Does network work, so never call it on the UI thread.
     * @return the bitmap, or null when it can't be loaded.
     */
    public static Bitmap getImageBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException | OutOfMemoryError e) {
            Logger.debug("ImageUtils - Can't load image " + url + " - " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Decodes an image of the app's resources, or null.
     */
    public static Bitmap getImageBitmap(int resourceId) {
        try {
            return BitmapFactory.decodeResource(CoreApplication.getAppContext().getResources(), resourceId);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Cover of the playable: its big image, else its small one, else the default cover.
     * Does network work, so never call it on the UI thread.
     */
    public static Bitmap getBitmapForPlayable(BTPlayable playable) {
        Bitmap bitmap = null;
        if (playable != null) {
            bitmap = getImageBitmap(playable.getBigImageUrl());
            if (bitmap == null) {
                bitmap = getImageBitmap(playable.getSmallImageUrl());
            }
        }
        if (bitmap == null) {
            bitmap = CoreApplication.getDefaultCover();
        }
        return bitmap;
    }

    /**
     * A copy of the bitmap, so the receiver may keep or recycle it freely.
     * @return the copy, or null for a null or recycled bitmap or when there is no memory for it.
     */
    public static Bitmap getSafeBitmap(Bitmap bitmap, boolean mutable) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            return bitmap.copy(config, mutable);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * The bitmap scaled to width x height pixels.
     * @return the scaled bitmap, or null for a null or recycled bitmap or when it can't be made.
     */
    public static Bitmap getSafeResizedBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG file, creating its folder if needed.
     * @return true if the file was written.
     */
    public static boolean generateImageFileFromBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean result = false;
        File file = new File(filePath);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            Logger.logException(e);
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Blurred copy of the bitmap: three passes of a box blur of the given radius along rows and
     * columns, which comes close to a gaussian blur. The source bitmap is left as it is.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from <code>in</code> into
     * <code>out</code>, with a running sum per channel; edges repeat the border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int first = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[first + clamp(i, length) * step];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[first + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[first + clamp(i - radius, length) * step];
                int entering = in[first + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Picks among keys like "720x1280" (width x height) the one with the smallest width that still
     * covers the screen width, else the widest one.
     * @return the key, or null when none can be read.
     */
    public static String getCoverResolution(Map<String, String> covers, int screenWidth) {
        String fitting = null;
        int fittingWidth = Integer.MAX_VALUE;
        String widest = null;
        int widestWidth = -1;
        if (covers != null) {
            for (String key : covers.keySet()) {
                int width = getResolutionWidth(key);
                if (width <= 0) {
                    continue;
                }
                if (width >= screenWidth && width < fittingWidth) {
                    fitting = key;
                    fittingWidth = width;
                }
                if (width > widestWidth) {
                    widest = key;
                    widestWidth = width;
                }
            }
        }
        return fitting != null ? fitting : widest;
    }

    private static int getResolutionWidth(String resolution) {
        int result = -1;
        if (resolution != null) {
            int separator = resolution.toLowerCase().indexOf('x');
            try {
                result = Integer.parseInt(separator < 0 ? resolution.trim() : resolution.substring(0, separator).trim());
            } catch (NumberFormatException e) {
                result = -1;
            }
        }
        return result;
    }
}
