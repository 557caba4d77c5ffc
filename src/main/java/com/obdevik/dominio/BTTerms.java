package com.obdevik.dominio;

/**
 * Terms that come with a song's lyrics (terms). Nothing in the app reads its content yet, so it
 * keeps no field; Gson skips the keys it doesn't have.
 */
public class BTTerms {
}
