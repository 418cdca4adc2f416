/*
 * Serializable carrier of one playable story, so it can travel whole as an Intent extra.
 * VideoActivity sends it under "story" and reads back only the name, for its title; the tests read
 * the id back from the same extra.
 */
package com.jh.mvp.play.player;

import java.io.Serializable;

/**
 * The story that PlayController plays: from the local file when it has one, else from its URL.
 */
public class PlayControllerDTO implements Serializable {
	private String id;
	private String mediaFileName;
	private int mediaType;
	private String mediaUrl;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMediaFileName() {
		return mediaFileName;
	}

	public void setMediaFileName(String mediaFileName) {
		this.mediaFileName = mediaFileName;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
