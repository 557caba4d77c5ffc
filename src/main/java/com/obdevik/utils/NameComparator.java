/*
 * Orders list items by their text after stripping accents and lowercasing in the default locale,
 * so "Ábaco" sorts before "abeja" and "Élan" compares equal to "elan".
 */
package com.obdevik.utils;

import com.obdevik.vista.BTListItem;

import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NameComparator implements Comparator<BTListItem> {

    @Override
    public int compare(BTListItem btListItem, BTListItem btListItem2) {
        String c1 = StringUtils.stripAccents(btListItem.getListItem()).toLowerCase(Locale.getDefault());
        String c2 = StringUtils.stripAccents(btListItem2.getListItem()).toLowerCase(Locale.getDefault());
        return c1.compareTo(c2);
    }
}
