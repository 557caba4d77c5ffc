/*
 * Pairs a purchase URL with a seller name, both as public strings.
 */
package com.obdevik.dominio;

public class BTSongBuyLink {
    public String songbuyurl;
    public String sellername;
}
