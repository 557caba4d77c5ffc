/*
 * Plain holder for one seed found by a search, filled by SearchAsyncTask.
 */
package com.obdevik.connection.search;

public class SearchSeedResult {
	public String name;
	public int seedId;
	public String description;
	public String smallImage;
	public String bigImage;
}
