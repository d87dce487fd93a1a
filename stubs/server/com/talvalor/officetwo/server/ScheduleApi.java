package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's schedule module: a user's own schedule. Table schedule {user_id, company_id, apply_date
 * ("yyyy-MM-dd HH:mm:ss", when it is), content, created_at}.
 */
final class ScheduleApi {

	private ScheduleApi() {
	}

	static void register(Backend b) {
		b.on("schedule/add-schedule", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject schedule = new JSONObject(true);
			schedule.put("user_id", user.getString("id"));
			schedule.put("company_id", user.getString("company_id"));
			schedule.put("apply_date", time(req.need("apply_date")));
			schedule.put("content", req.need("content"));
			schedule.put("created_at", Store.now());
			return b.store.insert("schedule", schedule).getString("id");
		});
		// the days of the month ("yyyy-MM") that have something
		b.on("schedule/get-schedule-bymonth", req -> {
			String month = req.need("apply_month");
			List<String> days = new ArrayList<String>();
			for (JSONObject schedule : mine(b, req)) {
				String day = schedule.getString("apply_date").substring(0, 10);
				if (day.startsWith(month + "-") && !days.contains(day)) {
					days.add(day);
				}
			}
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (String day : days) {
				JSONObject row = new JSONObject();
				row.put("apply_date", day);
				result.add(row);
			}
			return result;
		});
		// a day's schedule ("yyyy-MM-dd"), by the hour; updated_at is the whole time it is set for, which the edit
		// screen shows and sends back
		b.on("schedule/get-schedule-bydate", req -> {
			String day = req.need("apply_date");
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject schedule : mine(b, req)) {
				if (schedule.getString("apply_date").startsWith(day + " ")) {
					JSONObject row = new JSONObject(true);
					row.put("id", schedule.getString("id"));
					row.put("begin_time", schedule.getString("apply_date").substring(11, 16));
					row.put("content", schedule.getString("content"));
					row.put("updated_at", schedule.getString("apply_date"));
					result.add(row);
				}
			}
			result.sort(Comparator.comparing(row -> row.getString("updated_at")));
			return result;
		});
		b.on("schedule/edit-schedule", req -> {
			JSONObject schedule = own(b, req, req.need("schedule_id"));
			schedule.put("apply_date", time(req.need("apply_date")));
			schedule.put("content", req.need("content"));
			return "";
		});
		b.on("schedule/del-schedule", req -> {
			b.store.table("schedule").remove(own(b, req, req.need("id")));
			return "";
		});
	}

	private static List<JSONObject> mine(Backend b, Backend.Req req) {
		JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
		return b.store.where("schedule", row -> user.getString("id").equals(row.getString("user_id"))
				&& user.getString("company_id").equals(row.getString("company_id")));
	}

	private static JSONObject own(Backend b, Backend.Req req, String id) {
		for (JSONObject schedule : mine(b, req)) {
			if (schedule.getString("id").equals(id)) {
				return schedule;
			}
		}
		throw new Backend.Refusal("该日程不存在");
	}

	/** The time as the app sends it ("yyyy-MM-dd H:mm:ss"), kept as "yyyy-MM-dd HH:mm:ss". */
	private static String time(String text) {
		try {
			return LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm:ss"))
					.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		} catch (RuntimeException e) {
			throw new Backend.Refusal("请选择日程时间");
		}
	}
}
