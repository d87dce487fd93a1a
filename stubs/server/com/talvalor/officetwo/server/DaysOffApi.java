package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's days-off module: time off in lieu (table "days_off" {company_id, user_id, begin_date, end_date,
 * time (hours), reason, apply_time}), approved as ApprovalFlow says, and taken from the hours of agreed overtime: what
 * is left is those hours less the time of the applications that are not refused.
 */
final class DaysOffApi {

	/** Time off in lieu: type "4" in the attendance approvals; news 17 to its approvers, 18 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("5", "4", "days_off", "调休申请", "17", "18", "18");

	private DaysOffApi() {
	}

	static void register(Backend b) {
		// the hours of time off in lieu that the member has left
		b.on("days-off/reset", req -> format(left(b, CommonApi.member(b, req.need("user_id"), req.need("company_id")),
				null)));
		b.on("days-off/add-days-off", req -> {
			JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject daysOff = fill(b, user, new JSONObject(true), req);
			return ApprovalFlow.apply(b, KIND, user, daysOff, ApprovalFlow.leaders(b, user)).getString("id");
		});
		b.on("days-off/edit-reset", req -> {
			JSONObject daysOff = ApprovalFlow.item(b, KIND, req.need("id"), req.need("company_id"));
			ApprovalFlow.checkOpen(b, KIND, daysOff);
			fill(b, b.store.get("user", daysOff.getString("user_id")), daysOff, req);
			return "";
		});
		b.on("days-off/delete-reset", req -> {
			ApprovalFlow.remove(b, KIND, ApprovalFlow.own(b, KIND, req.need("id"), req.need("user_id"),
					req.need("company_id")));
			return "";
		});
		// type: "0" all, "1" waiting, "2" agreed, "3" refused
		b.on("days-off/reset-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject daysOff : ApprovalFlow.mine(b, KIND, req.need("user_id"), req.need("company_id"),
					req.get("type"), req.get("page"))) {
				JSONObject row = new JSONObject(true);
				row.put("id", daysOff.getString("id"));
				row.put("apply_time", daysOff.getString("apply_time"));
				row.put("begin_date", daysOff.getString("begin_date"));
				row.put("end_date", daysOff.getString("end_date"));
				row.put("status", ApprovalFlow.status(b, KIND, daysOff));
				result.add(row);
			}
			return result;
		});
		// the applicant's details, and the approver's
		b.on("days-off/detail-reset", req -> {
			JSONObject daysOff = ApprovalFlow.item(b, KIND, req.need("id"), req.need("company_id"));
			JSONObject result = new JSONObject(true);
			result.putAll(daysOff);
			result.put("status", ApprovalFlow.status(b, KIND, daysOff));
			result.put("apply_name", ApprovalFlow.applicantName(b, daysOff));
			result.put("users", ApprovalFlow.decisions(b, KIND, daysOff));
			return result;
		});
	}

	/** A number of hours as the app sends it; refuses what is not one. */
	static double hours(String text) {
		try {
			double hours = Double.parseDouble(text.trim());
			if (hours > 0) {
				return hours;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Backend.Refusal("请输入正确的小时数");
	}

	/** The hours the member has left, not counting the application being changed (null for none). */
	private static double left(Backend b, JSONObject user, JSONObject changed) {
		double left = OvertimeApi.agreedHours(b, user);
		for (JSONObject daysOff : b.store.where(KIND.table, "user_id", user.getString("id"))) {
			if (daysOff != changed && user.getString("company_id").equals(daysOff.getString("company_id"))
					&& !ApprovalFlow.REFUSED.equals(ApprovalFlow.status(b, KIND, daysOff))) {
				left -= hours(daysOff.getString("time"));
			}
		}
		return left;
	}

	private static JSONObject fill(Backend b, JSONObject user, JSONObject daysOff, Backend.Req req) {
		double time = hours(req.need("time"));
		if (time > left(b, user, daysOff)) {
			throw new Backend.Refusal("可调休时间不足");
		}
		daysOff.put("begin_date", req.need("begin_date"));
		daysOff.put("end_date", req.need("end_date"));
		daysOff.put("time", req.get("time"));
		daysOff.put("reason", req.get("reason"));
		return daysOff;
	}

	private static String format(double hours) {
		return new BigDecimal(String.valueOf(hours)).stripTrailingZeros().toPlainString();
	}
}
