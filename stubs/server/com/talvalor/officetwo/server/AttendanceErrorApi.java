/*
 * Registers the attendance-error routes and adds the four causes to the dictionary once, when
 * register runs. The routes reach rows only through ApprovalFlow, which refuses rows of another
 * team, and for changes or deletion another applicant's. error-create edits the row when an id is
 * sent, which checkOpen allows only while it is undecided. Otherwise it files a new anomaly for
 * the user's leaders.
 */
package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's attendance-error module: attendance anomalies to be put right (table "attendance_error"
 * {company_id, user_id, error_date, error_type ("1" to "3", the part of the day), error_cause (a row of the
 * "dictionary" table, type "16"), reason, apply_time}), approved as ApprovalFlow says. The causes are made at the start.
 */
final class AttendanceErrorApi {

	/** An attendance anomaly: type "6" in the attendance approvals; news 13 to its approvers, 14 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("5", "6", "attendance_error", "考勤异常申请", "13", "14",
			"14");
	/** The parts of the day, as the app's choice of them (do_select_sign_ytpe) names them, by error_type. */
	static final String[] TYPE_NAMES = {"", "上午", "下午", "全天"};
	/** The dictionary's type of the anomalies' causes, as SignReasonListActivity asks for them. */
	static final String CAUSES = "16";

	private AttendanceErrorApi() {
	}

	static void register(Backend b) {
		for (String name : new String[] {"忘记打卡", "外出办事", "设备故障", "其他原因"}) {
			JSONObject cause = new JSONObject(true);
			cause.put("type", CAUSES);
			cause.put("name", name);
			b.store.insert("dictionary", cause);
		}
		// a new anomaly, or (id) a change of one that is not yet decided
		b.on("attendance-error/error-create", req -> {
			JSONObject user = CommonApi.member(b, req.need("userid"), req.need("companyid"));
			if (!req.get("id").isEmpty()) {
				JSONObject error = ApprovalFlow.own(b, KIND, req.get("id"), user.getString("id"), req.need("companyid"));
				ApprovalFlow.checkOpen(b, KIND, error);
				return fill(b, error, req).getString("id");
			}
			return ApprovalFlow.apply(b, KIND, user, fill(b, new JSONObject(true), req), ApprovalFlow.leaders(b, user))
					.getString("id");
		});
		b.on("attendance-error/attendance-error-delete", req -> {
			ApprovalFlow.remove(b, KIND, ApprovalFlow.own(b, KIND, req.need("id"), req.need("userid"),
					req.need("companyid")));
			return "";
		});
		// type: "0" all, "1" waiting, "2" agreed, "3" refused
		b.on("attendance-error/index", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject error : ApprovalFlow.mine(b, KIND, req.need("userid"), req.need("companyid"),
					req.get("type"), req.get("page"))) {
				result.add(view(b, error));
			}
			return result;
		});
		// the applicant's details, and the approver's; approval: what the approvers decided
		b.on("attendance-error/view", req -> {
			JSONObject error = ApprovalFlow.item(b, KIND, req.need("id"), req.need("companyid"));
			JSONObject result = view(b, error);
			result.put("apply_user_name", ApprovalFlow.applicantName(b, error));
			List<JSONObject> approval = new ArrayList<JSONObject>();
			for (JSONObject decision : ApprovalFlow.decisions(b, KIND, error)) {
				JSONObject row = new JSONObject(true);
				row.put("id", decision.getString("user_id"));
				row.put("user_name", decision.getString("username"));
				row.put("message", decision.getString("message"));
				row.put("node_index", decision.getString("node_index"));
				row.put("user_status", decision.getString("status"));
				row.put("updated_at", decision.getString("executor_time"));
				approval.add(row);
			}
			result.put("approval", approval);
			return result;
		});
	}

	/** An anomaly as the list and the details show it, the part of the day and the cause by their names. */
	private static JSONObject view(Backend b, JSONObject error) {
		JSONObject result = new JSONObject(true);
		result.putAll(error);
		result.put("apply_date", error.getString("apply_time"));
		result.put("error_type", TYPE_NAMES[CommonApi.parse(error.getString("error_type"))]);
		result.put("str_error_type", TYPE_NAMES[CommonApi.parse(error.getString("error_type"))]);
		result.put("str_error_cause", b.store.get("dictionary", error.getString("error_cause")).getString("name"));
		result.put("str_status", ApprovalFlow.status(b, KIND, error));
		return result;
	}

	private static JSONObject fill(Backend b, JSONObject error, Backend.Req req) {
		if (!req.need("error_type").matches("[123]")) {
			throw new Backend.Refusal("请选择异常时段");
		}
		JSONObject cause = b.store.find("dictionary", "id", req.get("error_cause"));
		if (cause == null || !CAUSES.equals(cause.getString("type"))) {
			throw new Backend.Refusal("请选择异常原因");
		}
		error.put("error_date", req.need("error_date"));
		error.put("error_type", req.get("error_type"));
		error.put("error_cause", req.get("error_cause"));
		error.put("reason", req.get("reason"));
		return error;
	}
}
