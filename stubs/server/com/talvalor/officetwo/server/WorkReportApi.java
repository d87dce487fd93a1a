package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The backend stand-in's work-report module: day, week and month reports (report_type "1", "2", "3"), sent to those
 * who oversee the author (the team's administrators and the leaders of the author's department), who each get a
 * news item (type 50), and their comments. Table report {user_id, company_id, report_type, begin_date, end_date,
 * summary, plain, advice, num, receivers ("," joined ids), created_at}; report_comment {report_id, user_id, content,
 * created_at}. Also the common/* paths of the report screens (the author's department and whom it reports to) and
 * the helpers that the work modules share.
 */
final class WorkReportApi {

	static final int PAGE = 10;
	private static final String[] TYPE_NAMES = {"", "日报", "周报", "月报"};

	private WorkReportApi() {
	}

	static void register(Backend b) {
		b.on("work-report/add-work-report", req -> {
			JSONObject user = member(b, req.need("user_id"), req.need("company_id"));
			String type = req.need("report_type");
			if (!type.matches("[123]")) {
				throw new Backend.Refusal("汇报类型不正确");
			}
			JSONObject report = new JSONObject(true);
			report.put("user_id", user.getString("id"));
			report.put("company_id", user.getString("company_id"));
			report.put("report_type", type);
			report.put("begin_date", req.need("begin_date"));
			report.put("end_date", req.get("end_date"));
			report.put("summary", req.need("summary"));
			report.put("plain", req.get("plain"));
			report.put("advice", req.get("advice"));
			report.put("num", req.get("num"));
			List<String> receivers = new ArrayList<String>();
			for (JSONObject overseer : overseers(b, user.getString("company_id"), user.getString("department_id"))) {
				if (!overseer.getString("id").equals(user.getString("id"))) {
					receivers.add(overseer.getString("id"));
				}
			}
			report.put("receivers", String.join(",", receivers));
			report.put("created_at", Store.now());
			b.store.insert("report", report);
			for (String receiver : receivers) {
				CommonApi.notify(b, receiver, user.getString("company_id"), "50", report.getString("id"), "工作汇报",
						user.getString("name") + "提交了" + TYPE_NAMES[Integer.parseInt(type)]);
			}
			return report.getString("id");
		});
		// the author's own reports, newest first (also a leader's look at one member's reports)
		b.on("work-report/my-work-report-list02", req -> {
			String userId = req.need("user_id");
			String companyId = req.need("company_id");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject report : b.store.where("report", row -> userId.equals(row.getString("user_id"))
					&& companyId.equals(row.getString("company_id")))) {
				rows.add(0, item(b, report, "1"));
			}
			return page(rows, req.get("page"));
		});
		// the reports sent to the user: type "1" to "3"; department_Id ("0" all); time "1" today, "2" this week,
		// "3" this month, "4" from create_time to end_time; status "1" seen, "2" not seen (the report's news is
		// unread and the report not opened)
		b.on("work-report/my-receive-list03", req -> {
			JSONObject user = member(b, req.need("user_id"), req.need("company_id"));
			String type = req.get("type");
			String department = req.get("department_Id");
			String time = req.get("time");
			String status = req.get("status");
			LocalDate today = LocalDate.now();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject report : b.store.where("report", "company_id", user.getString("company_id"))) {
				if (!Arrays.asList(report.getString("receivers").split(",")).contains(user.getString("id"))) {
					continue;
				}
				JSONObject author = b.store.get("user", report.getString("user_id"));
				LocalDate day = LocalDate.parse(report.getString("created_at").substring(0, 10));
				String flag = seen(b, user.getString("id"), "50", report.getString("id")) ? "1" : "0";
				if (!type.isEmpty() && !type.equals(report.getString("report_type"))
						|| !department.isEmpty() && !"0".equals(department)
								&& !department.equals(author.getString("department_id"))
						|| "1".equals(time) && !day.equals(today)
						|| "2".equals(time) && day.isBefore(today.with(DayOfWeek.MONDAY))
						|| "3".equals(time) && day.isBefore(today.withDayOfMonth(1))
						|| "4".equals(time) && (day.isBefore(LocalDate.parse(req.need("create_time")))
								|| day.isAfter(LocalDate.parse(req.need("end_time"))))
						|| "1".equals(status) && "0".equals(flag) || "2".equals(status) && "1".equals(flag)) {
					continue;
				}
				rows.add(0, item(b, report, flag));
			}
			return page(rows, req.get("page"));
		});
		b.on("work-report/detail-report", req -> {
			JSONObject report = report(b, req.need("id"), req.need("company_id"));
			// the reader has now seen it, as reading its news does
			read(b, req.get("user_id"), "50", report.getString("id"));
			JSONObject author = b.store.get("user", report.getString("user_id"));
			JSONObject result = item(b, report, "1");
			result.put("summary", report.getString("summary"));
			result.put("plain", report.getString("plain"));
			result.put("advice", report.getString("advice"));
			List<JSONObject> comments = new ArrayList<JSONObject>();
			for (JSONObject comment : b.store.where("report_comment", "report_id", report.getString("id"))) {
				JSONObject commenter = b.store.get("user", comment.getString("user_id"));
				JSONObject row = new JSONObject(true);
				// the app opens the commenter's card by this id
				row.put("id", commenter.getString("id"));
				row.put("comment_user_name", commenter.getString("name"));
				row.put("comment_user_pic", commenter.getString("head_pic"));
				row.put("content", comment.getString("content"));
				row.put("created_at", comment.getString("created_at"));
				comments.add(row);
			}
			result.put("total_comment", String.valueOf(comments.size()));
			result.put("comment", comments);
			result.put("username", author.getString("name"));
			return result;
		});
		// a comment; the author hears of another's comment (news type 3)
		b.on("work-report/add-comment", req -> {
			JSONObject user = member(b, req.need("user_id"), req.need("company_id"));
			JSONObject report = report(b, req.need("id"), user.getString("company_id"));
			JSONObject comment = new JSONObject(true);
			comment.put("report_id", report.getString("id"));
			comment.put("user_id", user.getString("id"));
			comment.put("content", req.need("content"));
			comment.put("created_at", Store.now());
			b.store.insert("report_comment", comment);
			if (!user.getString("id").equals(report.getString("user_id"))) {
				CommonApi.notify(b, report.getString("user_id"), user.getString("company_id"), "50",
						report.getString("id"), "汇报评论", user.getString("name") + "评论了您的汇报: " + comment.getString("content"));
			}
			return comment.getString("id");
		});
		b.on("work-report/edit-report", req -> {
			JSONObject report = report(b, req.need("id"), req.need("company_id"));
			if (!report.getString("user_id").equals(req.get("user_id"))) {
				throw new Backend.Refusal("只能编辑自己的汇报");
			}
			report.put("begin_date", req.need("begin_date"));
			report.put("end_date", req.get("end_date"));
			report.put("summary", req.need("summary"));
			report.put("plain", req.get("plain"));
			report.put("advice", req.get("advice"));
			return "";
		});
		b.on("work-report/delete-report", req -> {
			JSONObject report = report(b, req.need("id"), req.need("company_id"));
			b.store.table("report").remove(report);
			b.store.table("report_comment").removeIf(row -> report.getString("id").equals(row.getString("report_id")));
			return "";
		});
	}

	/** common/get-my-info: the user, with the id of the user's department. */
	static JSONObject myInfo(Backend b, Backend.Req req) {
		JSONObject user = member(b, req.need("user_id"), req.need("company_id"));
		JSONObject result = UserApi.view(b, user);
		result.put("department", user.getString("department_id") == null ? "" : user.getString("department_id"));
		return result;
	}

	/** common/get-my-leader: the names of those to whom a member of the department reports. */
	static List<String> myLeader(Backend b, Backend.Req req) {
		List<String> names = new ArrayList<String>();
		for (JSONObject overseer : overseers(b, req.need("company_id"), req.get("department_id"))) {
			names.add(overseer.getString("name"));
		}
		return names;
	}

	/** common/get-son-department: the departments whose reports the user may filter by, {id, name}. */
	static List<JSONObject> sonDepartments(Backend b, Backend.Req req) {
		JSONObject user = member(b, req.need("user_id"), req.need("company_id"));
		List<String> ids = new ArrayList<String>();
		if ("1".equals(user.getString("is_admin"))) {
			for (JSONObject department : b.store.where("department", "company_id", user.getString("company_id"))) {
				ids.add(department.getString("id"));
			}
		} else {
			JSONObject position = b.store.find("position", "id", user.getString("position_id"));
			if (position != null && "1".equals(position.getString("is_leader"))) {
				ids.add(position.getString("department_id"));
			}
			for (int i = 0; i < ids.size(); i++) {
				for (JSONObject child : b.store.where("department", "parent_id", ids.get(i))) {
					ids.add(child.getString("id"));
				}
			}
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (String id : ids) {
			JSONObject row = new JSONObject(true);
			row.put("id", id);
			row.put("name", b.store.get("department", id).getString("name"));
			result.add(row);
		}
		return result;
	}

	/** The team's administrators and the leaders of the department (a position of it with is_leader "1"). */
	static List<JSONObject> overseers(Backend b, String companyId, String departmentId) {
		return b.store.where("user", row -> companyId.equals(row.getString("company_id"))
				&& UserApi.MEMBER.equals(row.getString("status")) && ("1".equals(row.getString("is_admin"))
						|| departmentId != null && !departmentId.isEmpty() && leads(b, row, departmentId)));
	}

	private static boolean leads(Backend b, JSONObject user, String departmentId) {
		JSONObject position = b.store.find("position", "id", user.getString("position_id"));
		return position != null && "1".equals(position.getString("is_leader"))
				&& departmentId.equals(position.getString("department_id"));
	}

	/** A report as the lists show one (ReportBean). */
	private static JSONObject item(Backend b, JSONObject report, String flag) {
		JSONObject author = b.store.get("user", report.getString("user_id"));
		JSONObject row = new JSONObject(true);
		row.put("id", report.getString("id"));
		row.put("user_id", author.getString("id"));
		row.put("username", author.getString("name"));
		row.put("head_pic", author.getString("head_pic"));
		row.put("departmentname", departmentName(b, author));
		row.put("report_type", report.getString("report_type"));
		row.put("begin_date", report.getString("begin_date"));
		row.put("end_date", report.getString("end_date"));
		row.put("created_at", report.getString("created_at"));
		row.put("commentnum", String.valueOf(b.store.where("report_comment", "report_id", report.getString("id")).size()));
		row.put("flag", flag);
		return row;
	}

	private static JSONObject report(Backend b, String id, String companyId) {
		JSONObject report = b.store.find("report", "id", id);
		if (report == null || !companyId.equals(report.getString("company_id"))) {
			throw new Backend.Refusal("该汇报不存在");
		}
		return report;
	}

	/** A member of the team; refuses anyone else ("501", as CommonApi.member). */
	static JSONObject member(Backend b, String userId, String companyId) {
		return CommonApi.member(b, userId, companyId);
	}

	static String departmentName(Backend b, JSONObject user) {
		JSONObject department = b.store.find("department", "id", user.getString("department_id"));
		return department == null ? "未分配部门" : department.getString("name");
	}

	/** Whether the user has read the news of that type about the item (no news: nothing to read). */
	static boolean seen(Backend b, String userId, String type, String itemId) {
		for (JSONObject news : b.store.where("news", "user_id", userId)) {
			if (type.equals(news.getString("type")) && itemId.equals(news.getString("item_id"))
					&& "0".equals(news.getString("flag"))) {
				return false;
			}
		}
		return true;
	}

	/** Marks the user's news of that type about the item as read. */
	static void read(Backend b, String userId, String type, String itemId) {
		for (JSONObject news : b.store.where("news", "user_id", userId)) {
			if (type.equals(news.getString("type")) && itemId.equals(news.getString("item_id"))) {
				news.put("flag", "1");
			}
		}
	}

	/** One page (from 1) of the rows, PAGE a page. */
	static <T> List<T> page(List<T> rows, String page) {
		int from = (Math.max(1, CommonApi.parse(page)) - 1) * PAGE;
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
	}
}
