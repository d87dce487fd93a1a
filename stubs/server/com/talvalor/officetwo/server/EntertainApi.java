package com.talvalor.officetwo.server;

/**
 * The backend stand-in's entertain module: applications to entertain guests (table "entertain" {company_id, user_id,
 * company_name, guest_name, guest_job, guest_phone, expect_money, remark, apply_time}), approved as administrative
 * applications (AdminMoneyApply).
 */
final class EntertainApi {

	/** Entertaining: type "2" in the administrative approvals; news 45 to its approvers, 46 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("3", "2", "entertain", "招待申请", "45", "46", "46");

	private EntertainApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"entertain/add-entertain", "entertain/entertain-list",
				"entertain/entertain-detail", "entertain/edit-entertain", "entertain/delete-entertain"}, "entertain_id",
				"type", "entertain_id", (item, req) -> {
					item.put("company_name", req.need("company_name"));
					item.put("guest_name", req.need("guest_name"));
					item.put("guest_job", req.get("guest_job"));
					item.put("guest_phone", req.get("guest_phone"));
					item.put("expect_money", req.need("expect_money"));
					item.put("remark", req.need("remark"));
				}, (item, row) -> {
				});
	}
}
