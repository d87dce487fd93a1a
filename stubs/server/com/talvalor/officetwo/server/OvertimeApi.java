package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's overtime module: overtime applications (table "overtime" {company_id, user_id, overtime_type
 * ("1" on a working day, "2" at the weekend, "3" on a holiday), begin_date, end_date, overtime_hour, reason,
 * apply_time}), approved as ApprovalFlow says. The agreed hours are what time off in lieu is taken from (DaysOffApi).
 */
final class OvertimeApi {

	/** Overtime: type "5" in the attendance approvals; news 15 to its approvers, 16 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("5", "5", "overtime", "加班申请", "15", "16", "16");

	private OvertimeApi() {
	}

	static void register(Backend b) {
		b.on("overtime/overtime-create", req -> {
			JSONObject user = CommonApi.member(b, req.need("userid"), req.need("companyid"));
			return ApprovalFlow.apply(b, KIND, user, fill(new JSONObject(true), req), ApprovalFlow.leaders(b, user))
					.getString("id");
		});
		b.on("overtime/overtime-edit", req -> {
			JSONObject overtime = ApprovalFlow.own(b, KIND, req.need("overtimeid"), req.need("userid"),
					req.need("companyid"));
			ApprovalFlow.checkOpen(b, KIND, overtime);
			fill(overtime, req);
			return "";
		});
		b.on("overtime/overtime-delete", req -> {
			ApprovalFlow.remove(b, KIND, ApprovalFlow.own(b, KIND, req.need("overtimeid"), req.need("userid"),
					req.need("companyid")));
			return "";
		});
		// status, as this list's filter codes it: "3" all, "0" waiting, "1" agreed, "2" refused
		b.on("overtime/overtime-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			String filter = String.valueOf((CommonApi.parse(req.get("status")) + 1) % 4);
			for (JSONObject overtime : ApprovalFlow.mine(b, KIND, req.need("userid"), req.need("companyid"), filter,
					req.get("page"))) {
				JSONObject row = new JSONObject(true);
				row.put("id", overtime.getString("id"));
				row.put("reason", overtime.getString("reason"));
				row.put("begin_date", overtime.getString("begin_date"));
				row.put("end_date", overtime.getString("end_date"));
				row.put("wfstatus", ApprovalFlow.status(b, KIND, overtime));
				row.put("apply_time", overtime.getString("apply_time"));
				result.add(row);
			}
			return result;
		});
		// the applicant's details, and the approver's
		b.on("overtime/examine-detail", req -> {
			JSONObject overtime = ApprovalFlow.item(b, KIND, req.need("examineid"), req.need("companyid"));
			JSONObject result = new JSONObject(true);
			result.putAll(overtime);
			result.put("status", ApprovalFlow.status(b, KIND, overtime));
			result.put("username", ApprovalFlow.applicantName(b, overtime));
			result.put("users", ApprovalFlow.decisions(b, KIND, overtime));
			return result;
		});
	}

	/** The hours of the member's agreed overtime. */
	static double agreedHours(Backend b, JSONObject user) {
		double hours = 0;
		for (JSONObject overtime : b.store.where(KIND.table, "user_id", user.getString("id"))) {
			if (user.getString("company_id").equals(overtime.getString("company_id"))
					&& ApprovalFlow.AGREED.equals(ApprovalFlow.status(b, KIND, overtime))) {
				hours += DaysOffApi.hours(overtime.getString("overtime_hour"));
			}
		}
		return hours;
	}

	private static JSONObject fill(JSONObject overtime, Backend.Req req) {
		if (!req.need("overtime_type").matches("[123]")) {
			throw new Backend.Refusal("请选择加班日期类型");
		}
		overtime.put("overtime_type", req.get("overtime_type"));
		overtime.put("begin_date", req.need("begin_time"));
		overtime.put("end_date", req.need("end_time"));
		DaysOffApi.hours(req.need("overtime_hour"));
		overtime.put("overtime_hour", req.get("overtime_hour"));
		overtime.put("reason", req.get("reason"));
		return overtime;
	}
}
