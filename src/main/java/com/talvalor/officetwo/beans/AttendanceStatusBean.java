/*
 * Holds a period label and four values as Strings with getters and setters and no arithmetic.
 */
package com.talvalor.officetwo.beans;

/** 考勤统计 (attendance summary for a period). */
public class AttendanceStatusBean {

	private String time;
	/**
	 * late, leave, absence and vacate are text, so totals need parsing first; an unset one reads
	 * back as null, not zero.
	 */
	private String late;
	private String leave;
	private String absence;
	private String vacate;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLate() {
		return late;
	}

	public void setLate(String late) {
		this.late = late;
	}

	public String getLeave() {
		return leave;
	}

	public void setLeave(String leave) {
		this.leave = leave;
	}

	public String getAbsence() {
		return absence;
	}

	public void setAbsence(String absence) {
		this.absence = absence;
	}

	public String getVacate() {
		return vacate;
	}

	public void setVacate(String vacate) {
		this.vacate = vacate;
	}
}
