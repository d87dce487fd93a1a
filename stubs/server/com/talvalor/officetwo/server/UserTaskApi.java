package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's user-task module: tasks that a user sends to members of the team, each of whom gets a
 * news item (type 5), views the task and marks it done; the sender follows their progress. Table task {user_id
 * (the sender), company_id, content, end_time ("yyyy-MM-dd HH:mm:ss"), created_at}; task_user {task_id, user_id,
 * viewed ("0"/"1"), finish ("0"/"1"), finish_time}.
 */
final class UserTaskApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm:ss");

	private UserTaskApi() {
	}

	static void register(Backend b) {
		b.on("user-task/create-task", req -> {
			JSONObject sender = WorkReportApi.member(b, req.need("userid"), req.need("companyid"));
			JSONObject task = new JSONObject(true);
			task.put("user_id", sender.getString("id"));
			task.put("company_id", sender.getString("company_id"));
			task.put("content", req.need("content"));
			task.put("end_time", time(req.need("end_time")));
			task.put("created_at", Store.now());
			List<JSONObject> receivers = receivers(b, sender, req.need("users"));
			b.store.insert("task", task);
			for (JSONObject receiver : receivers) {
				addReceiver(b, task, sender, receiver);
			}
			return task.getString("id");
		});
		// the tasks the user sent; filter and order as receive-task
		b.on("user-task/task-list", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("userid"), req.need("companyid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject task : b.store.where("task", "user_id", user.getString("id"))) {
				boolean done = true;
				for (JSONObject receiver : b.store.where("task_user", "task_id", task.getString("id"))) {
					done &= "1".equals(receiver.getString("finish"));
				}
				rows.add(item(b, task, done, "0"));
			}
			return list(rows, req);
		});
		// the tasks sent to the user: filter "1" all, "2" due today, "3"/"4"/"5" due within 2/5/7 days, "6" under
		// way, "7" overdue, "8" done; publishtime / endtime "1" newest first, "2" oldest first, "0" not by it
		b.on("user-task/receive-task", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("userid"), req.need("companyid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject receiver : b.store.where("task_user", "user_id", user.getString("id"))) {
				JSONObject task = b.store.get("task", receiver.getString("task_id"));
				rows.add(item(b, task, "1".equals(receiver.getString("finish")),
						"1".equals(receiver.getString("viewed")) ? "0" : "1"));
			}
			return list(rows, req);
		});
		// type "1" from the sent list, "2" from the received one; task_user is who looks: a receiver's look
		// marks the task viewed and its news read
		b.on("user-task/task-detail", req -> {
			JSONObject task = task(b, req.need("task_id"), req.need("companyid"));
			JSONObject sender = b.store.get("user", task.getString("user_id"));
			JSONObject me = mine(b, task, req.get("task_user"));
			if (me != null) {
				me.put("viewed", "1");
				WorkReportApi.read(b, me.getString("user_id"), "5", task.getString("id"));
			}
			List<String> ids = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			List<JSONObject> progress = new ArrayList<JSONObject>();
			progress.add(step(sender.getString("name") + "发布了任务", task.getString("created_at"), "1"));
			boolean done = true;
			for (JSONObject receiver : b.store.where("task_user", "task_id", task.getString("id"))) {
				JSONObject user = b.store.get("user", receiver.getString("user_id"));
				ids.add(user.getString("id"));
				names.add(user.getString("name"));
				boolean finished = "1".equals(receiver.getString("finish"));
				done &= finished;
				progress.add(finished ? step(user.getString("name") + "已完成任务", receiver.getString("finish_time"), "1")
						: step(user.getString("name") + "未完成", "", "2"));
			}
			JSONObject result = new JSONObject(true);
			result.put("task_id", task.getString("id"));
			result.put("content", task.getString("content"));
			result.put("end_time", task.getString("end_time"));
			result.put("username", sender.getString("name"));
			result.put("users", String.join(",", names));
			result.put("user_ids", String.join(",", ids));
			// for a receiver the state of the receiver's own part, for the sender that of the whole task
			result.put("status", (me == null ? done : "1".equals(me.getString("finish"))) ? "1" : "0");
			result.put("btn_status", me == null || "1".equals(me.getString("finish")) ? "1" : "0");
			result.put("list", progress);
			return result;
		});
		// a receiver marks the task done; the sender hears of it (news type 5)
		b.on("user-task/task-finish", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("userid"), req.need("companyid"));
			JSONObject task = task(b, req.need("task_id"), user.getString("company_id"));
			JSONObject me = mine(b, task, user.getString("id"));
			if (me == null) {
				throw new Backend.Refusal("您不是该任务的参与人");
			}
			if ("1".equals(me.getString("finish"))) {
				throw new Backend.Refusal("该任务已完成");
			}
			me.put("finish", "1");
			me.put("finish_time", Store.now());
			CommonApi.notify(b, task.getString("user_id"), task.getString("company_id"), "5", task.getString("id"),
					"任务进度", user.getString("name") + "完成了任务: " + task.getString("content"));
			return "";
		});
		b.on("user-task/task-users", req -> {
			JSONObject task = task(b, req.need("task_id"), req.need("company_id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject receiver : b.store.where("task_user", "task_id", task.getString("id"))) {
				JSONObject user = b.store.get("user", receiver.getString("user_id"));
				JSONObject row = new JSONObject(true);
				row.put("user_id", user.getString("id"));
				row.put("username", user.getString("name"));
				row.put("head_pic", user.getString("head_pic"));
				result.add(row);
			}
			return result;
		});
		// the sender changes the task: an empty end_time keeps the old one; new receivers get its news
		b.on("user-task/task-modify", req -> {
			JSONObject task = sent(b, req);
			JSONObject sender = b.store.get("user", task.getString("user_id"));
			List<JSONObject> receivers = receivers(b, sender, req.need("users"));
			task.put("content", req.need("content"));
			if (!req.get("end_time").isEmpty()) {
				task.put("end_time", time(req.get("end_time")));
			}
			List<String> ids = new ArrayList<String>();
			for (JSONObject receiver : receivers) {
				ids.add(receiver.getString("id"));
				if (mine(b, task, receiver.getString("id")) == null) {
					addReceiver(b, task, sender, receiver);
				}
			}
			b.store.table("task_user").removeIf(row -> task.getString("id").equals(row.getString("task_id"))
					&& !ids.contains(row.getString("user_id")));
			return "";
		});
		b.on("user-task/task-delete", req -> {
			JSONObject task = sent(b, req);
			b.store.table("task").remove(task);
			b.store.table("task_user").removeIf(row -> task.getString("id").equals(row.getString("task_id")));
			return "";
		});
	}

	private static void addReceiver(Backend b, JSONObject task, JSONObject sender, JSONObject receiver) {
		JSONObject row = new JSONObject(true);
		row.put("task_id", task.getString("id"));
		row.put("user_id", receiver.getString("id"));
		row.put("viewed", "0");
		row.put("finish", "0");
		row.put("finish_time", "");
		b.store.insert("task_user", row);
		CommonApi.notify(b, receiver.getString("id"), task.getString("company_id"), "5", task.getString("id"),
				"新任务", sender.getString("name") + "给您发布了任务: " + task.getString("content"));
	}

	/** The members named by the ","-joined ids. */
	private static List<JSONObject> receivers(Backend b, JSONObject sender, String ids) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				result.add(WorkReportApi.member(b, id.trim(), sender.getString("company_id")));
			}
		}
		if (result.isEmpty()) {
			throw new Backend.Refusal("参与人不能为空");
		}
		return result;
	}

	/** A task in a list (TaskMainBean): status "1" overdue, finsh_status "1" done, view_status "1" new. */
	private static JSONObject item(Backend b, JSONObject task, boolean done, String unseen) {
		JSONObject row = new JSONObject(true);
		row.put("task_id", task.getString("id"));
		row.put("user_id", task.getString("user_id"));
		row.put("head_pic", b.store.get("user", task.getString("user_id")).getString("head_pic"));
		row.put("content", task.getString("content"));
		row.put("end_time", task.getString("end_time"));
		row.put("created_at", task.getString("created_at"));
		row.put("status", !done && overdue(task) ? "1" : "0");
		row.put("finsh_status", done ? "1" : "0");
		row.put("view_status", unseen);
		return row;
	}

	/** Filters, orders and pages the listed tasks as the request asks. */
	private static List<JSONObject> list(List<JSONObject> rows, Backend.Req req) {
		String filter = req.get("filter");
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			LocalDateTime end = LocalDateTime.parse(row.getString("end_time"), TIME);
			boolean done = "1".equals(row.getString("finsh_status"));
			int days = "3".equals(filter) ? 2 : "4".equals(filter) ? 5 : "5".equals(filter) ? 7 : 0;
			if ("2".equals(filter) && !end.toLocalDate().equals(LocalDate.now())
					|| days > 0 && (end.isBefore(now) || end.isAfter(now.plusDays(days)))
					|| "6".equals(filter) && (done || end.isBefore(now))
					|| "7".equals(filter) && (done || !end.isBefore(now))
					|| "8".equals(filter) && !done) {
				continue;
			}
			result.add(row);
		}
		Comparator<JSONObject> order;
		String publish = req.get("publishtime");
		String end = req.get("endtime");
		if (!publish.isEmpty() && !"0".equals(publish)) {
			order = Comparator.comparing(row -> row.getString("created_at") + String.format("%08d",
					CommonApi.parse(row.getString("task_id"))));
			order = "1".equals(publish) ? order.reversed() : order;
		} else {
			order = Comparator.comparing(row -> LocalDateTime.parse(row.getString("end_time"), TIME));
			order = "1".equals(end) ? order.reversed() : order;
		}
		result.sort(order);
		return WorkReportApi.page(result, req.get("page"));
	}

	private static JSONObject step(String title, String time, String status) {
		JSONObject row = new JSONObject(true);
		row.put("title", title);
		row.put("time", time);
		row.put("status", status);
		return row;
	}

	private static boolean overdue(JSONObject task) {
		return LocalDateTime.parse(task.getString("end_time"), TIME).isBefore(LocalDateTime.now());
	}

	/** The deadline as sent ("yyyy-MM-dd H:mm:ss"), kept as "yyyy-MM-dd HH:mm:ss". */
	private static String time(String text) {
		try {
			return LocalDateTime.parse(text.trim(), TIME).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		} catch (RuntimeException e) {
			throw new Backend.Refusal("截止时间格式不正确");
		}
	}

	private static JSONObject task(Backend b, String id, String companyId) {
		JSONObject task = b.store.find("task", "id", id);
		if (task == null || !companyId.equals(task.getString("company_id"))) {
			throw new Backend.Refusal("该任务不存在");
		}
		return task;
	}

	/** The task of taskid, which only its sender (userid) may change. */
	private static JSONObject sent(Backend b, Backend.Req req) {
		JSONObject task = task(b, req.need("taskid"), req.need("companyid"));
		if (!task.getString("user_id").equals(req.get("userid"))) {
			throw new Backend.Refusal("只有任务发布人可以修改任务");
		}
		return task;
	}

	/** The user's part in the task, or null. */
	private static JSONObject mine(Backend b, JSONObject task, String userId) {
		for (JSONObject receiver : b.store.where("task_user", "task_id", task.getString("id"))) {
			if (receiver.getString("user_id").equals(userId)) {
				return receiver;
			}
		}
		return null;
	}
}
