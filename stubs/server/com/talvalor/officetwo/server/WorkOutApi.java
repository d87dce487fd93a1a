package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's work-out module: applications to go out (table "work_out" {company_id, user_id, out_date,
 * begin_date, end_date (times of the day), reason, apply_time}), approved as ApprovalFlow says.
 */
final class WorkOutApi {

	/** Going out: type "2" in the attendance approvals; news 9 to its approvers, 10 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("5", "2", "work_out", "外出申请", "9", "10", "10");

	private WorkOutApi() {
	}

	static void register(Backend b) {
		b.on("work-out/create", req -> {
			JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			return ApprovalFlow.apply(b, KIND, user, fill(new JSONObject(true), req), ApprovalFlow.leaders(b, user))
					.getString("id");
		});
		b.on("work-out/update", req -> {
			JSONObject out = ApprovalFlow.item(b, KIND, req.need("id"), req.need("company_id"));
			ApprovalFlow.checkOpen(b, KIND, out);
			fill(out, req);
			return "";
		});
		b.on("work-out/delete", req -> {
			ApprovalFlow.remove(b, KIND, ApprovalFlow.own(b, KIND, req.need("id"), req.need("userid"),
					req.need("companyid")));
			return "";
		});
		// status: "0" all, "1" waiting, "2" agreed, "3" refused
		b.on("work-out/list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject out : ApprovalFlow.mine(b, KIND, req.need("user_id"), req.need("company_id"),
					req.get("status"), req.get("page"))) {
				JSONObject row = new JSONObject(true);
				row.putAll(out);
				row.put("department_id", b.store.get("user", out.getString("user_id")).getString("department_id"));
				row.put("status", ApprovalFlow.status(b, KIND, out));
				result.add(row);
			}
			return result;
		});
		// the applicant's details, and the approver's; detail: what the approvers decided
		b.on("work-out/view", req -> {
			JSONObject out = ApprovalFlow.item(b, KIND, req.need("id"), req.need("company_id"));
			JSONObject result = new JSONObject(true);
			result.putAll(out);
			result.put("created_at", out.getString("apply_time"));
			result.put("name", ApprovalFlow.applicantName(b, out));
			result.put("status", ApprovalFlow.status(b, KIND, out));
			List<JSONObject> detail = new ArrayList<JSONObject>();
			for (JSONObject decision : ApprovalFlow.decisions(b, KIND, out)) {
				JSONObject row = new JSONObject(true);
				row.put("name", decision.getString("username"));
				row.put("message", decision.getString("message"));
				row.put("status", decision.getString("status"));
				row.put("is_executor", "1");
				row.put("audittime", decision.getString("executor_time"));
				detail.add(row);
			}
			result.put("detail", detail);
			return result;
		});
	}

	private static JSONObject fill(JSONObject out, Backend.Req req) {
		out.put("out_date", req.need("out_date"));
		out.put("begin_date", req.need("begin_date"));
		out.put("end_date", req.need("end_date"));
		out.put("reason", req.get("reason"));
		return out;
	}
}
