package com.talvalor.officetwo.server;

/**
 * The backend stand-in's bill module: applications for an invoice (table "bill" {company_id, user_id, bill_header,
 * bill_money, bill_type, bill_type_name, tax_number, bank_account (the bank's place in SelectBankActivity's list),
 * bank_account_name, bank_address, bank_number, company_address, company_mobile, remark, apply_time}), approved as
 * money applications (AdminMoneyApply).
 */
final class BillApi {

	/** Invoices: type "4" in the money approvals; news 25 to its approvers, 26 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("1", "4", "bill", "开票申请", "25", "26", "26");
	private static final String[] TYPES = {"增值税普通发票", "增值税专用发票"};

	private BillApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"bill/add-bill", "bill/bill-list", "bill/bill-detail",
				"bill/edit-bill", "bill/delete-bill"}, "bill_id", "type", "bill_id", (item, req) -> {
					item.put("bill_header", req.need("bill_header"));
					item.put("bill_money", req.need("bill_money"));
					item.put("bill_type_name", AdminMoneyApply.pick(TYPES, req.get("bill_type"), "请选择发票类型"));
					item.put("bill_type", req.get("bill_type"));
					item.put("tax_number", req.get("tax_number"));
					item.put("bank_account_name", AdminMoneyApply.pick(AdminMoneyApply.BANKS, req.get("bank_account"),
							"请选择开户行"));
					item.put("bank_account", req.get("bank_account"));
					item.put("bank_address", req.get("bank_address"));
					item.put("bank_number", req.need("bank_number"));
					item.put("company_address", req.get("company_address"));
					item.put("company_mobile", req.get("company_mobile"));
					item.put("remark", req.get("remark"));
				}, (item, row) -> row.put("bill_type", item.getString("bill_type_name")));
	}
}
