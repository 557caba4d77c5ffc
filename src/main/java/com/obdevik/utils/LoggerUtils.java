/*
 * String helpers for log output: query-style renderings of maps and name/value pairs, password
 * masking for login and signup parameters, a UI-thread check, and a lookup from SDK level to name
 * by reflection on Build.VERSION_CODES.
 */
package com.obdevik.utils;

import android.os.Build;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;

public class LoggerUtils {

    /**
     * Joins entries as key=value with "&" in the map's iteration order; {a=1, b=2} gives
     * "a=1&b=2", and an empty map gives "".
     */
    public static String mapToString(Map<?, ?> map) {
        String mapString = "";
        Iterator<?> anIterator = map.entrySet().iterator();
        boolean isFirst = true;
        while (anIterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) anIterator.next();
            if (isFirst) {
                isFirst = false;
            } else {
                mapString += "&";
            }
            mapString += entry.getKey() + "=" + entry.getValue();
        }
        return mapString;
    }

    public static String nameValuePairsToString(List<NameValuePair> pairs) {
        // Starts with "?", so an empty list yields "?".
        String pairsString = "?";
        int pairsSize = pairs.size();
        for (int i = 0; i < pairsSize; i++) {
            if (i != 0) {
                pairsString += "&";
            }
            pairsString += pairs.get(i).getName() + "=" + pairs.get(i).getValue();
        }
        return pairsString;
    }

    public static boolean isInUiThread() {
        // A thread with no Looper gets null from myLooper() and so counts as not the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String safeParametersToString(Class<?> classToParse, List<NameValuePair> pairs) {
        String pairsString = nameValuePairsToString(pairs);
        if (classToParse.getSimpleName().equals("BTLoginResponseVO")
                || classToParse.getSimpleName().equals("BTSignupResponseVO")) {
            // Replaces the password value up to the next "&" or the end; "?u=x&password=abc&l=en"
            // becomes "?u=x&password=*****&l=en".
            pairsString = pairsString.replaceAll("(.*?password=)(.*?)(&.*|$)", "$1*****$3");
        }
        return pairsString;
    }

    public static String getAndroidVersionName(int sdkNumber) {
        String description = "";

        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String name = field.getName();
            int value = -1;
            try {
                // The fields are static, so the instance argument is ignored; if reading fails,
                // value stays -1.
                value = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch(NullPointerException e){
                e.printStackTrace();
            }
            if (value == sdkNumber) {
                // A later matching field overwrites an earlier one; e.g. KITKAT_WATCH becomes
                // "Kitkat watch", and an unknown level returns "".
                description = StringUtils.capitalize(name.replaceAll("_", " ").toLowerCase(Locale.getDefault()));
            }
        }
        return description;
    }
}
