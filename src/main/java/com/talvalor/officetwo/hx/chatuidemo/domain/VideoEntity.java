/*
 * A plain mutable record for one video entry, with public fields and no behaviour.
 */
package com.talvalor.officetwo.hx.chatuidemo.domain;

public class VideoEntity {
	public int ID;
	public String title;
	public int duration;
	public int size;
	public String filePath;
}
