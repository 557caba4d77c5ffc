package com.obdevik.utils;

import android.os.Build;

import org.apache.commons.lang3.StringUtils;

/**
 * Information about the device the app runs on.
 */
public class Devices {

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F"; the manufacturer is not repeated when the
     * model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = StringUtils.trimToEmpty(Build.MANUFACTURER);
        String model = StringUtils.trimToEmpty(Build.MODEL);
        String name;
        if (manufacturer.isEmpty() || StringUtils.startsWithIgnoreCase(model, manufacturer)) {
            name = model;
        } else {
            name = manufacturer + " " + model;
        }
        return StringUtils.capitalize(name);
    }
}
