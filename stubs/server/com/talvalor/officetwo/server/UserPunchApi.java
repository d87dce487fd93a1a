package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The backend stand-in's punches (user/punch*), and what is computed from them: today's state, a month's
 * attendance, a leader's team today and the month's report by mail. Table punch {user_id, company_id, type ("1" sign
 * in, "2" sign out, "3" out of the office), date, time, longitude, latitude, punch_address, message, place_error ("1"
 * in range, "2" not), status ("1" normal, "2" late, "3" early), punch_img (kept photos, "#"-joined)}, judged by the
 * team's sign settings (WorkTimeConfigApi); mail {to, subject, content, time}.
 */
final class UserPunchApi {

	static final String[] TYPE_NAMES = {"", "上班打卡", "下班打卡", "外出打卡"};
	private static final int PAGE = 10;
	private static final double EARTH_RADIUS = 6378137.0;

	private UserPunchApi() {
	}

	static void register(Backend b) {
		b.on("user/punch", req -> {
			JSONObject user = member(b, req.need("userid"), req.need("companyid"));
			String type = req.need("type");
			if (!type.matches("[123]")) {
				throw new Backend.Refusal("打卡类型不正确");
			}
			JSONObject settings = WorkTimeConfigApi.settings(b, user.getString("company_id"));
			String now = Store.now();
			JSONObject punch = new JSONObject(true);
			punch.put("user_id", user.getString("id"));
			punch.put("company_id", user.getString("company_id"));
			punch.put("type", type);
			punch.put("date", now.substring(0, 10));
			punch.put("time", now.substring(11));
			punch.put("longitude", req.need("longitude"));
			punch.put("latitude", req.need("latitude"));
			punch.put("punch_address", req.get("punch_address"));
			punch.put("message", req.get("message"));
			punch.put("place_error", placeError(settings, type, number(req.get("longitude")), number(req.get("latitude"))));
			punch.put("status", status(settings, type, now));
			List<String> photos = new ArrayList<String>();
			for (String field : new String[] {"photo1", "photo2", "photo3"}) {
				if (req.file(field) != null) {
					photos.add(b.store.keepFile("punch", req.file(field)));
				}
			}
			punch.put("punch_img", String.join("#", photos));
			return b.store.insert("punch", punch).getString("id");
		});
		// a member's punches, newest first, ten a page; type "0" all of them
		b.on("user/punch-record01", req -> {
			List<JSONObject> rows = punches(b, member(b, req.need("userid"), req.need("companyid")));
			Collections.reverse(rows);
			String type = req.get("type");
			rows.removeIf(row -> !type.isEmpty() && !"0".equals(type) && !type.equals(row.getString("type")));
			int from = (Math.max(1, CommonApi.parse(req.get("page"))) - 1) * PAGE;
			List<JSONObject> page = new ArrayList<JSONObject>();
			for (JSONObject row : rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()))) {
				JSONObject item = new JSONObject(true);
				item.put("id", row.getString("id"));
				item.put("day", row.getString("date"));
				item.put("time", row.getString("time").substring(0, 5));
				item.put("type", row.getString("type"));
				item.put("typename", TYPE_NAMES[row.getIntValue("type")]);
				item.put("status", row.getString("status"));
				item.put("place_error", row.getString("place_error"));
				page.add(item);
			}
			return page;
		});
		b.on("user/punch-detail", req -> {
			JSONObject user = member(b, req.need("userid"), req.need("companyid"));
			JSONObject punch = b.store.find("punch", "id", req.need("punch_id"));
			if (punch == null || !punch.getString("user_id").equals(user.getString("id"))) {
				throw new Backend.Refusal("没有这条打卡记录");
			}
			JSONObject result = new JSONObject(true);
			result.putAll(punch);
			result.put("begin_time", punch.getString("time"));
			result.put("end_time", punch.getString("time"));
			return result;
		});
	}

	/** user/attendance-record: this month's and last month's late, early, absent and leave counts. */
	static List<JSONObject> attendanceRecord(Backend b, Backend.Req req) {
		JSONObject user = member(b, req.need("userid"), req.need("companyid"));
		YearMonth month = YearMonth.now();
		List<JSONObject> result = new ArrayList<JSONObject>();
		result.add(month(b, user, month));
		result.add(month(b, user, month.minusMonths(1)));
		return result;
	}

	/** common/search-punch: today's punches, "0" none, "1" signed in, "2" signed out, "3" both. */
	static String searchPunch(Backend b, Backend.Req req) {
		JSONObject user = member(b, req.need("user_id"), req.need("company_id"));
		String today = Store.now().substring(0, 10);
		int state = 0;
		for (JSONObject punch : punches(b, user)) {
			if (today.equals(punch.getString("date"))) {
				state |= "1".equals(punch.getString("type")) ? 1 : "2".equals(punch.getString("type")) ? 2 : 0;
			}
		}
		return String.valueOf(state);
	}

	/** department/depart-teams: the user's team by department, each member with today's last punch. */
	static JSONObject departTeams(Backend b, Backend.Req req) {
		JSONObject result = new JSONObject(true);
		String today = Store.now().substring(0, 10);
		for (JSONObject member : team(b, member(b, req.need("userid"), req.need("companyid")))) {
			JSONObject department = b.store.find("department", "id", member.getString("department_id"));
			JSONObject position = b.store.find("position", "id", member.getString("position_id"));
			JSONObject last = null;
			for (JSONObject punch : punches(b, member)) {
				last = today.equals(punch.getString("date")) ? punch : last;
			}
			JSONObject row = new JSONObject(true);
			row.put("user_id", member.getString("id"));
			row.put("name", member.getString("name"));
			row.put("head_pic", member.getString("head_pic"));
			row.put("jobname", position == null ? "" : position.getString("name"));
			row.put("departname", department == null ? null : department.getString("name"));
			row.put("punch_time", last == null ? "" : last.getString("time"));
			row.put("punch_type", last == null ? "未打卡" : TYPE_NAMES[last.getIntValue("type")]);
			String key = department == null ? "未分配部门" : department.getString("name");
			if (!result.containsKey(key)) {
				result.put(key, new ArrayList<JSONObject>());
			}
			((List<JSONObject>) result.get(key)).add(row);
		}
		return result;
	}

	/** common/get-punch-record: mails a month's attendance of the user's team (or the user's own) to an address. */
	static String sendRecord(Backend b, Backend.Req req) {
		JSONObject user = member(b, req.need("user_id"), req.need("company_id"));
		String date = req.need("date");
		if (!date.matches("\\d{4}-\\d{2}")) {
			throw new Backend.Refusal("请选择年月");
		}
		List<JSONObject> team = team(b, user);
		StringBuilder content = new StringBuilder();
		for (JSONObject member : team.isEmpty() ? Collections.singletonList(user) : team) {
			JSONObject month = month(b, member, YearMonth.parse(date));
			content.append(member.getString("name")).append(": 迟到").append(month.getString("late"))
					.append("次, 早退").append(month.getString("leave")).append("次, 缺勤")
					.append(month.getString("absence")).append("次, 请假").append(month.getString("vacate")).append("次\n");
		}
		JSONObject mail = new JSONObject(true);
		mail.put("to", req.need("email"));
		mail.put("subject", date + "考勤报告");
		mail.put("content", content.toString());
		mail.put("time", Store.now());
		b.store.insert("mail", mail);
		b.log("邮件 " + mail.getString("to") + ": " + mail.getString("subject"));
		return "";
	}

	/** The user, who must be a member of that team. */
	static JSONObject member(Backend b, String userId, String companyId) {
		JSONObject user = b.store.get("user", userId);
		if (!UserApi.MEMBER.equals(user.getString("status")) || !companyId.equals(user.getString("company_id"))) {
			throw new Backend.Refusal("您不在该团队中");
		}
		return user;
	}

	/** Whom the user oversees: the whole team for its administrator, else the departments that the user leads. */
	private static List<JSONObject> team(Backend b, JSONObject user) {
		JSONObject position = b.store.find("position", "id", user.getString("position_id"));
		String led = position != null && "1".equals(position.getString("is_leader"))
				? position.getString("department_id") : null;
		boolean admin = "1".equals(user.getString("is_admin"));
		return b.store.where("user", row -> UserApi.MEMBER.equals(row.getString("status"))
				&& user.getString("company_id").equals(row.getString("company_id"))
				&& (admin || led != null && led.equals(row.getString("department_id"))));
	}

	/** The user's punches in the user's team, oldest first. */
	private static List<JSONObject> punches(Backend b, JSONObject user) {
		return b.store.where("punch", row -> user.getString("id").equals(row.getString("user_id"))
				&& user.getString("company_id").equals(row.getString("company_id")));
	}

	/**
	 * A month's attendance: late sign-ins, early sign-outs, the work days (from the first punch to yesterday) with
	 * no sign-in or sign-out, and the approved leaves that begin in the month (table leave {user_id, status "1",
	 * begin_date}).
	 */
	private static JSONObject month(Backend b, JSONObject user, YearMonth month) {
		List<JSONObject> punches = punches(b, user);
		JSONObject settings = WorkTimeConfigApi.settings(b, user.getString("company_id"));
		int late = 0;
		int early = 0;
		List<String> punched = new ArrayList<String>();
		for (JSONObject punch : punches) {
			String type = punch.getString("type");
			if (punch.getString("date").startsWith(month.toString())) {
				late += "1".equals(type) && "2".equals(punch.getString("status")) ? 1 : 0;
				early += "2".equals(type) && "3".equals(punch.getString("status")) ? 1 : 0;
			}
			if (!"3".equals(type)) {
				punched.add(punch.getString("date"));
			}
		}
		int absence = 0;
		if (!punches.isEmpty()) {
			LocalDate first = LocalDate.parse(punches.get(0).getString("date"));
			LocalDate day = first.isAfter(month.atDay(1)) ? first : month.atDay(1);
			for (; day.isBefore(LocalDate.now()) && !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
				absence += WorkTimeConfigApi.workDay(settings, day) && !punched.contains(day.toString()) ? 1 : 0;
			}
		}
		int vacate = b.store.where("leave", row -> user.getString("id").equals(row.getString("user_id"))
				&& "1".equals(row.getString("status")) && String.valueOf(row.getString("begin_date")).startsWith(month.toString()))
				.size();
		JSONObject result = new JSONObject(true);
		result.put("time", month.toString());
		result.put("late", String.valueOf(late));
		result.put("leave", String.valueOf(early));
		result.put("absence", String.valueOf(absence));
		result.put("vacate", String.valueOf(vacate));
		return result;
	}

	/** "2" when a sign-in or sign-out is farther from the team's place than its range, else "1". */
	private static String placeError(JSONObject settings, String type, double longitude, double latitude) {
		if (settings == null || "3".equals(type)) {
			return "1";
		}
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(number(settings.getString("rati")));
		double lng = Math.toRadians(longitude) - Math.toRadians(number(settings.getString("longi")));
		double distance = 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(lng / 2), 2)));
		return distance < number(settings.getString("range")) ? "1" : "2";
	}

	/** On a work day a sign-in from the start time on is late ("2"), a sign-out up to the end time early ("3"). */
	private static String status(JSONObject settings, String type, String now) {
		if (!WorkTimeConfigApi.workDay(settings, LocalDate.parse(now.substring(0, 10)))) {
			return "1";
		}
		int minutes = WorkTimeConfigApi.minutes(now.substring(11));
		if ("1".equals(type) && minutes >= WorkTimeConfigApi.minutes(settings.getString("am_begin_time"))) {
			return "2";
		}
		if ("2".equals(type) && minutes <= WorkTimeConfigApi.minutes(settings.getString("pm_end_time"))) {
			return "3";
		}
		return "1";
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			throw new Backend.Refusal("没有获取到位置");
		}
	}
}
