package com.obdevik.dominio;

/**
 * One item of an artist's news (artistnews). Nothing in the app reads its content yet, so it
 * keeps no field; Gson skips the keys it doesn't have.
 */
public class BTNew {
}
