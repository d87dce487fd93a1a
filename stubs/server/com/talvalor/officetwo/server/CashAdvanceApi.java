package com.talvalor.officetwo.server;

/**
 * The backend stand-in's cash-advance module: applications for an advance of cash (table "cash_advance" {company_id,
 * user_id, type (its place in SelectMoneyPreTypeActivity's list, from "1"), type_name, need_money, repay_date,
 * description, apply_time}), approved as money applications (AdminMoneyApply).
 */
final class CashAdvanceApi {

	/** Advances: type "2" in the money approvals; news 23 to its approvers, 24 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("1", "2", "cash_advance", "现金预支申请", "23", "24", "24");
	private static final String[] TYPES = {"差旅借款", "采购借款", "业务招待", "备用金", "其他"};

	private CashAdvanceApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"cash-advance/create-cash-advance",
				"cash-advance/cash-advance-list", "cash-advance/cash-advance-detail", "cash-advance/edit-cash-addvance",
				"cash-advance/delete-cash-advance"}, "id", "status", "id", (item, req) -> {
					item.put("type_name", AdminMoneyApply.pick(TYPES, req.get("type"), "请选择现金用途"));
					item.put("type", req.get("type"));
					item.put("need_money", req.need("need_money"));
					item.put("repay_date", req.need("repay_date"));
					item.put("description", req.get("description"));
				}, (item, row) -> row.put("type", item.getString("type_name")));
	}
}
