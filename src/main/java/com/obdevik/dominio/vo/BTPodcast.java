/*
 * Podcast built from a list item, then filled in from a second, parsed instance. The constructor
 * takes the name, id and cover URLs from the item. update then copies only the audios and next
 * playlist id from the other instance.
 */
package com.obdevik.dominio.vo;

import com.obdevik.vista.BTListItem;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class BTPodcast {
	@Expose
	private int nextPlaylistId;
	@Expose
	private List<BTAudio> audios = new ArrayList<>();

	private int id;
	private String name;
	private BTImageUrl imageUrls;

	/**
	 * Audios start as an empty list and nextPlaylistId as 0 until update runs.
	 */
	public BTPodcast(BTListItem podcastItem) {
		this.name = podcastItem.getListItem();
		// The item's id is turned into the int id through Integer.valueOf.
		this.id = Integer.valueOf(podcastItem.getId());
		this.imageUrls = new BTImageUrl();
		this.imageUrls.setUrl170x170Image(podcastItem.getCoverUrlSmall());
		this.imageUrls.setUrl500x500(podcastItem.getCoverUrlBig());
	}

	/**
	 * The audios list is shared by reference, not copied, so later changes to it show in both
	 * podcasts. Id, name and images stay as they were, and a null argument changes nothing.
	 */
	public void update(BTPodcast podcast) {
		if (podcast != null) {
			this.audios = podcast.audios;
			this.nextPlaylistId = podcast.nextPlaylistId;
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BTImageUrl getImageUrls() {
		return imageUrls;
	}

	public List<BTAudio> getAudios() {
		return this.audios;
	}

	public int getNextPlaylistId() {
		return this.nextPlaylistId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
