/*
 * Has the same fields as StoryExpandDTO; this subtype marks stories read from the database for an
 * upload request.
 */
package com.jh.mvp.my.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

/**
 * A story of a playlist that is sent to the server when the playlist is uploaded.
 */
public class UpdateStoryEntity extends StoryExpandDTO {
	public UpdateStoryEntity(String id, String name, int mediaType, String mediaUrl) {
		super(id, name, mediaType, mediaUrl);
	}
}
