package com.obdevik.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.widget.EditText;

import com.obdevik.CoreApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers shared by the core and the app: strings, dates, language, connection and files.
 */
public class Utils {

    private static final String CONN_TYPE_NONE = "none";
    private static final String FILE_URL_PREFIX = "file://";

    /*****************************************************************************************************************
     * Strings
     *****************************************************************************************************************/

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Compresses with GZIP the UTF-8 bytes of the text and returns them as Base64 (no line breaks),
     * so it fits in a JSON string; the backend reads it back with Base64 decode + GUNZIP.
     * null stays null.
     */
    public static String compressString(String text) {
        if (text == null) {
            return null;
        }
        String result = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(text.getBytes("UTF-8"));
            gzip.close();
            result = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * Decodes %XX sequences; a '+' is kept as it is.
     */
    public static String decodeUrl(String url) {
        return url == null ? null : Uri.decode(url);
    }

    /**
     * Text between the first <code>start</code> and the next <code>end</code> after it, e.g.
     * "site/42;k=v" with '/' and ';' gives "42". Without <code>start</code> it begins at 0, without
     * <code>end</code> it runs to the end of the text.
     */
    public static String getSubstringBoundedBy(String text, char start, char end) {
        if (text == null) {
            return "";
        }
        int from = text.indexOf(start) + 1;
        int to = text.indexOf(end, from);
        if (to < 0) {
            to = text.length();
        }
        return text.substring(from, to);
    }

    /**
     * Target params of an ad server string: the "key=value" fields between ';'. Fields without
     * '=' (as the partner "site/42") are skipped, e.g. "site/42;k=v;z=1" gives {k=v, z=1}.
     */
    public static Map<String, Object> parseTargetParams(String text) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (text != null) {
            for (String field : text.split(";")) {
                int equals = field.indexOf('=');
                if (equals > 0) {
                    params.put(field.substring(0, equals).trim(), field.substring(equals + 1).trim());
                }
            }
        }
        return params;
    }

    public static String toJsonString(Object object, Class<?> classOfObject) {
        return new Gson().toJson(object, classOfObject);
    }

    /**
     * @return the object read from the JSON, or null when it can't be read.
     */
    public static <T> T toPojo(String json, Class<T> classOfT) {
        T result = null;
        try {
            result = new Gson().fromJson(json, classOfT);
        } catch (JsonParseException e) {
            Logger.logException(e);
        }
        return result;
    }

    /*****************************************************************************************************************
     * Dates
     *****************************************************************************************************************/

    /**
     * Today moved by <code>daysOffset</code> days (1 tomorrow, -1 yesterday) in the given format.
     * Digits are always ASCII, whatever the device locale.
     */
    public static String getTodayAsFormatedString(String format, int daysOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysOffset);
        return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
    }

    /**
     * @return true if the date, written in the given format, is today; false when it can't be read.
     */
    public static boolean isStringToday(String date, String format) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        formatter.setLenient(false);
        try {
            Date parsed = formatter.parse(date);
            return formatter.format(parsed).equals(getTodayAsFormatedString(format, 0));
        } catch (ParseException e) {
            return false;
        }
    }

    /*****************************************************************************************************************
     * Language
     *****************************************************************************************************************/

    /**
     * Language the app shows now: the last one given to changeLanguage, else the device's.
     */
    public static String getPreferredLanguage() {
        Locale locale = CoreApplication.getAppContext().getResources().getConfiguration().locale;
        return locale == null ? getDefaultLanguage() : locale.getLanguage();
    }

    /**
     * Language of the device, which changeLanguage does not touch.
     */
    public static String getDefaultLanguage() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /**
     * Switches the app's default locale and resources to the language code (e.g. "es", "EN"). An
     * empty code changes nothing.
     */
    public static void changeLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language.trim().toLowerCase(Locale.US));
        Locale.setDefault(locale);
        Resources resources = CoreApplication.getAppContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /*****************************************************************************************************************
     * Device and connection
     *****************************************************************************************************************/

    /**
     * The Android id of the device, or null when there is none.
     */
    public static String getDeviceCode() {
        return Settings.Secure.getString(CoreApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Type of the active connection in lower case ("wifi", "mobile", ...), or "none".
     */
    public static String getConnType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        String result = CONN_TYPE_NONE;
        if (info != null && info.isConnected() && info.getTypeName() != null) {
            result = info.getTypeName().toLowerCase(Locale.US);
        }
        return result;
    }

    public static boolean isConnectionWiFi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isHardwareKeyboardAvailable() {
        return CoreApplication.getAppContext().getResources().getConfiguration().keyboard
                != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Gives the focus to the field with the cursor after its text.
     */
    public static void focusOnEditText(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /*****************************************************************************************************************
     * Files
     *****************************************************************************************************************/

    /**
     * Deletes a local file given by path or by "file://" URL.
     * @return true if a file was deleted.
     */
    public static boolean removeLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith(FILE_URL_PREFIX)) {
            path = decodeUrl(path.substring(FILE_URL_PREFIX.length()));
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
