/*
 * An immutable story record: its id, name, media type and media URL are set once by the
 * constructor and then only read back.
 */
package com.jh.mvp.common.entity;

/**
 * A story of a list. mediaType: 0 audio, 1 video, 2 image and text.
 */
public class StoryExpandDTO {
	private final String id;
	private final String name;
	/**
	 * PlayController only plays stories whose value here is 1 or less, so image and text stories
	 * are never played.
	 */
	private final int mediaType;
	private final String mediaUrl;

	public StoryExpandDTO(String id, String name, int mediaType, String mediaUrl) {
		this.id = id;
		this.name = name;
		this.mediaType = mediaType;
		this.mediaUrl = mediaUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getMediaType() {
		return mediaType;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}
}
