/*
 * Holds one time slot (an item value, begin and end times, a status and room_time_id), each as an
 * unchecked string.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** MettingRoomTimeBean: list item filled from the server's JSON (fastjson) or by hand. */
public class MettingRoomTimeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String item;
	/**
	 * begin_time and end_time are stored independently, and nothing checks that begin comes before
	 * end or that either one is a valid time.
	 */
	private String begin_time;
	private String end_time;
	/**
	 * status is text, and the class defines no values for it.
	 */
	private String status;
	private String room_time_id;

	public MettingRoomTimeBean() {
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRoom_time_id() {
		return room_time_id;
	}

	public void setRoom_time_id(String room_time_id) {
		this.room_time_id = room_time_id;
	}
}
