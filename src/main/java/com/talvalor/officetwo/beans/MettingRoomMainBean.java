/*
 * Holds one room row (image, name, address, status and id), all strings that are stored and
 * returned unchanged.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** MettingRoomMainBean: list item filled from the server's JSON (fastjson) or by hand. */
public class MettingRoomMainBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String room_image;
	private String room_name;
	private String room_address;
	/**
	 * status is free text with no allowed values defined here, so any test on it depends on
	 * matching the exact string the source sends.
	 */
	private String status;
	/**
	 * id is a string, so compare it with equals.
	 */
	private String id;

	public MettingRoomMainBean() {
	}

	public String getRoom_image() {
		return room_image;
	}

	public void setRoom_image(String room_image) {
		this.room_image = room_image;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getRoom_address() {
		return room_address;
	}

	public void setRoom_address(String room_address) {
		this.room_address = room_address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
