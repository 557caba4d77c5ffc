/*
 * Immutable pair of a seeds id and a source label; the SOURCE constants are the labels a caller
 * can pass.
 */
package com.obdevik.aplicacion;

public class PlaylistInfo {

  public static final String SOURCE_RECOMMENDED = "homerecommended";
  public static final String SOURCE_GENRES = "genres";
  public static final String SOURCE_ARTISTS = "artists";
  public static final String SOURCE_FEATURED = "featured";
  public static final String SOURCE_SEARCH = "fullsearch";
  public static final String SOURCE_QUICK_SEARCH = "predictedsearch";
  public static final String SOURCE_DEEPLINK = "deeplink";
  public static final String SOURCE_PUSH = "push";

  private final String seedsId;
  private final String source;

  public PlaylistInfo(String seedsId, String source) {
    this.seedsId = seedsId;
    this.source = source;
  }
  
  /**
   * Stores the int as text, so 42 and "42" produce equal seedsId values.
   */
  public PlaylistInfo(int seedsId, String source) {
    this.seedsId = String.valueOf(seedsId);
    this.source = source;
  }

  public String getSeedsId() {
    return seedsId;
  }

  public String getSource() {
    return source;
  }

}
