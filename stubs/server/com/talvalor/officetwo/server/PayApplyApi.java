package com.talvalor.officetwo.server;

/**
 * The backend stand-in's pay-apply module: payment applications (table "pay_apply" {company_id, user_id, fund_type,
 * fund_name, pay_amount, pay_type, pay_name, receive_side, opening_bank, bank_name, bank_account, pay_date,
 * description, apply_time}; the types and the bank by their place in the pickers' lists, from "1"), approved as money
 * applications (AdminMoneyApply).
 */
final class PayApplyApi {

	/** Payments: type "3" in the money approvals; news 27 to its approvers, 28 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("1", "3", "pay_apply", "付款申请", "27", "28", "28");
	private static final String[] FUNDS = {"货款", "服务费", "租金", "预付款", "其他"};
	private static final String[] WAYS = {"现金", "银行转账", "支票", "支付宝", "微信"};

	private PayApplyApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"pay-apply/add-apply", "pay-apply/apply-list",
				"pay-apply/apply-detail", "pay-apply/edit-apply", "pay-apply/delete-apply"}, "id", "status", "id",
				(item, req) -> {
					item.put("fund_name", AdminMoneyApply.pick(FUNDS, req.get("fund_type"), "请选择款项类别"));
					item.put("fund_type", req.get("fund_type"));
					item.put("pay_amount", req.need("pay_amount"));
					item.put("pay_name", AdminMoneyApply.pick(WAYS, req.get("pay_type"), "请选择付款方式"));
					item.put("pay_type", req.get("pay_type"));
					item.put("receive_side", req.need("receive_side"));
					// the bank is not required
					item.put("bank_name", req.get("opening_bank").isEmpty() ? ""
							: AdminMoneyApply.pick(AdminMoneyApply.BANKS, req.get("opening_bank"), "请选择开户行"));
					item.put("opening_bank", req.get("opening_bank"));
					item.put("bank_account", req.get("bank_account"));
					item.put("pay_date", req.get("pay_date"));
					item.put("description", req.get("description"));
				}, (item, row) -> row.put("fund_type", item.getString("fund_name")));
	}
}
