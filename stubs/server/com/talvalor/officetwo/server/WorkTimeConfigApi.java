package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

/**
 * The backend stand-in's work-time-config module: a team's sign settings, set by its administrator, by which the
 * punches are judged. Table work_time {company_id, am_begin_time and pm_end_time ("HH:mm:ss"), monday .. sunday
 * ("1" a work day), address, longi, rati (the place), range (metres)}.
 */
final class WorkTimeConfigApi {

	static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

	private WorkTimeConfigApi() {
	}

	static void register(Backend b) {
		b.on("work-time-config/app-index", req -> {
			JSONObject settings = settings(b, UserApi.company(b, req.need("company_id")).getString("id"));
			if (settings == null) {
				throw new Backend.Refusal("公司尚未设置考勤");
			}
			return settings;
		});
		b.on("work-time-config/appkq-modify", req -> {
			String companyId = UserApi.company(b, req.need("company_id")).getString("id");
			int begin = minutes(req.need("am_begin_time"));
			if (begin >= minutes(req.need("pm_end_time"))) {
				throw new Backend.Refusal("下班时间应晚于上班时间");
			}
			JSONObject settings = settings(b, companyId);
			if (settings == null) {
				settings = new JSONObject(true);
				settings.put("company_id", companyId);
				b.store.insert("work_time", settings);
			}
			for (String field : new String[] {"am_begin_time", "pm_end_time", "address", "range", "longi", "rati"}) {
				settings.put(field, req.need(field));
			}
			for (String day : DAYS) {
				settings.put(day, "1".equals(req.get(day)) ? "1" : "0");
			}
			return "";
		});
	}

	/** The team's sign settings, or null when its administrator has set none. */
	static JSONObject settings(Backend b, String companyId) {
		return b.store.find("work_time", "company_id", companyId);
	}

	/** Whether the settings make the day a work day (no settings: none is). */
	static boolean workDay(JSONObject settings, LocalDate day) {
		return settings != null && "1".equals(settings.getString(DAYS[day.getDayOfWeek().getValue() - 1]));
	}

	/** The minutes of the day of "HH:mm" or "HH:mm:ss". */
	static int minutes(String time) {
		String[] parts = time.trim().split(":");
		try {
			return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
		} catch (RuntimeException e) {
			throw new Backend.Refusal("时间格式不正确");
		}
	}
}
