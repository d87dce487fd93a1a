package com.talvalor.officetwo.server;

/**
 * The backend stand-in's cash module: reimbursements (table "cash" {company_id, user_id, type (its place in
 * SelectReimburTypeActivity's list, from "1"), type_name, cash_money, message, cash_img (the paths of up to three
 * photos sent with the application, photo1 to photo3, joined by "#"), apply_time}), approved as money applications
 * (AdminMoneyApply).
 */
final class CashApi {

	/** Reimbursements: type "1" in the money approvals; news 21 to its approvers, 22 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("1", "1", "cash", "财务报销申请", "21", "22", "22");
	private static final String[] TYPES = {"差旅费", "交通费", "餐饮费", "办公费", "通讯费", "招待费", "其他"};

	private CashApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"cash/add-cash", "cash/cash-list", "cash/cash-detail",
				"cash/edit-cash", "cash/delete-cash"}, "cash_id", "type", "cash_id", (item, req) -> {
					item.put("type_name", AdminMoneyApply.pick(TYPES, req.get("type"), "请选择报销类型"));
					item.put("type", req.get("type"));
					item.put("cash_money", req.need("cash_money"));
					item.put("message", req.get("message"));
					// the photos come with the application; an edit keeps them
					if (!item.containsKey("cash_img")) {
						StringBuilder photos = new StringBuilder();
						for (String name : new String[] {"photo1", "photo2", "photo3"}) {
							if (req.file(name) != null) {
								photos.append(photos.length() == 0 ? "" : "#").append(b.store.keepFile("cash", req.file(name)));
							}
						}
						item.put("cash_img", photos.toString());
					}
				}, (item, row) -> {
				});
	}
}
