package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's user-leave module: leave applications (table "leave" {company_id, user_id, leave_config_id,
 * begin_date, end_date, reason, hours, apply_time}) with the leave types (table "leave_type" {name}, made at the start),
 * and the attendance approvals of every kind (ApprovalFlow, category "5"): the approver's list, the red dot and the
 * decision.
 */
final class UserLeaveApi {

	/** Leave: type "1" in the attendance approvals; news 6 to its approvers, 7 and 8 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("5", "1", "leave", "请假申请", "6", "7", "8");

	private UserLeaveApi() {
	}

	static void register(Backend b) {
		for (String name : new String[] {"事假", "病假", "年假", "婚假", "产假", "丧假"}) {
			JSONObject type = new JSONObject(true);
			type.put("name", name);
			b.store.insert("leave_type", type);
		}
		b.on("user-leave/leave-type", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject type : b.store.table("leave_type")) {
				JSONObject row = new JSONObject(true);
				row.put("leave_config_id", type.getString("id"));
				row.put("name", type.getString("name"));
				result.add(row);
			}
			return result;
		});
		b.on("user-leave/leave-create", req -> {
			JSONObject user = CommonApi.member(b, req.need("userid"), req.need("companyid"));
			return ApprovalFlow.apply(b, KIND, user, fill(b, new JSONObject(true), req), ApprovalFlow.leaders(b, user))
					.getString("id");
		});
		b.on("user-leave/leave-modify", req -> {
			JSONObject leave = ApprovalFlow.own(b, KIND, req.need("leave_id"), req.need("userid"), req.need("companyid"));
			ApprovalFlow.checkOpen(b, KIND, leave);
			fill(b, leave, req);
			return "";
		});
		b.on("user-leave/leave-delete", req -> {
			ApprovalFlow.remove(b, KIND, ApprovalFlow.own(b, KIND, req.need("leave_id"), req.need("userid"),
					req.need("companyid")));
			return "";
		});
		// type: "0" all, "1" waiting, "2" agreed, "3" refused
		b.on("user-leave/leave-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject leave : ApprovalFlow.mine(b, KIND, req.need("userid"), req.need("companyid"), req.get("type"),
					req.get("page"))) {
				JSONObject row = new JSONObject(true);
				row.put("leave_id", leave.getString("id"));
				row.put("typename", typeName(b, leave));
				row.put("apply_time", leave.getString("apply_time"));
				row.put("begin_date", leave.getString("begin_date"));
				row.put("end_date", leave.getString("end_date"));
				row.put("status", ApprovalFlow.status(b, KIND, leave));
				result.add(row);
			}
			return result;
		});
		// the applicant's details, and the approver's (userid: the applicant)
		b.on("user-leave/leave-detail", req -> {
			JSONObject leave = ApprovalFlow.item(b, KIND, req.need("leaveid"), req.need("companyid"));
			JSONObject result = new JSONObject(true);
			result.putAll(leave);
			result.put("typename", typeName(b, leave));
			result.put("status", ApprovalFlow.status(b, KIND, leave));
			result.put("username", ApprovalFlow.applicantName(b, leave));
			result.put("users", ApprovalFlow.decisions(b, KIND, leave));
			return result;
		});
		// the attendance applications that the user is to approve; type: "0" all, "1" waiting, "2" agreed, "3" refused
		b.on("user-leave/attendance-examine-list", req -> ApprovalFlow.toApprove(b, req.need("userid"),
				req.need("companyid"), "5", req.get("type"), req.get("page")));
		b.on("user-leave/view-examine", req -> {
			ApprovalFlow.seen(b, req.need("workflow_node_userid"), req.need("companyid"));
			return "";
		});
		// is_cross "1": agree, "0": refuse; message: the approver's opinion
		b.on("user-leave/attendance-examine-deal", req -> {
			ApprovalFlow.decide(b, req.need("userid"), req.need("companyid"), req.need("workflow_id"),
					req.need("workflow_node_userid"), "1".equals(req.get("is_cross")), req.get("message"));
			return "";
		});
	}

	private static JSONObject fill(Backend b, JSONObject leave, Backend.Req req) {
		if (b.store.find("leave_type", "id", req.get("leave_config_id")) == null) {
			throw new Backend.Refusal("请选择请假类型");
		}
		leave.put("leave_config_id", req.get("leave_config_id"));
		leave.put("begin_date", req.need("begin_date"));
		leave.put("end_date", req.need("end_date"));
		leave.put("reason", req.get("reason"));
		leave.put("hours", req.need("hours"));
		return leave;
	}

	private static String typeName(Backend b, JSONObject leave) {
		return b.store.get("leave_type", leave.getString("leave_config_id")).getString("name");
	}
}
