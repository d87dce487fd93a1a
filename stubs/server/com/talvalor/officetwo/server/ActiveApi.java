package com.talvalor.officetwo.server;

/**
 * The backend stand-in's active module: event applications (table "active" {company_id, user_id, theme, budget,
 * begin_time, end_time, target, plan, apply_time}), approved as administrative applications (AdminMoneyApply).
 */
final class ActiveApi {

	/** Events: type "4" in the administrative approvals; news 39 to its approvers, 40 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("3", "4", "active", "活动申请", "39", "40", "40");

	private ActiveApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"active/add-active", "active/active-list", "active/active-detail",
				"active/edit-active", "active/delete-active"}, "active_id", "type", "id", (item, req) -> {
					item.put("theme", req.need("theme"));
					item.put("budget", req.need("budget"));
					item.put("begin_time", req.need("begin_time"));
					item.put("end_time", req.need("end_time"));
					item.put("target", req.need("target"));
					item.put("plan", req.get("plan"));
				}, (item, row) -> {
				});
	}
}
