package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's crm/sale-target module: the sales targets that a team's administrator (its leader, as
 * common/is-leader answers) sets for its members, a month at a time, in the table sale_target {company_id, user_id,
 * mouth ("yyyy-MM"), targert_money (whole yuan)}. What is reached is computed from the contracts (CrmStatisticsApi).
 */
final class CrmSaleTargetApi {

	private CrmSaleTargetApi() {
	}

	static void register(Backend b) {
		// a month's targets of the team and their total
		b.on("crm/sale-target/sale-list", req -> {
			String companyId = CommonApi.member(b, req.need("user_id"), req.need("company_id")).getString("company_id");
			String month = month(req.need("mouth"));
			long total = 0;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject target : b.store.where("sale_target", "company_id", companyId)) {
				JSONObject user = b.store.find("user", "id", target.getString("user_id"));
				if (month.equals(target.getString("mouth")) && user != null) {
					JSONObject item = new JSONObject(true);
					item.put("id", target.getString("id"));
					item.put("user_id", user.getString("id"));
					item.put("name", user.getString("name"));
					item.put("head_pic", user.getString("head_pic"));
					item.put("mouth", month);
					item.put("targert_money", target.getString("targert_money"));
					list.add(item);
					total += Long.parseLong(target.getString("targert_money"));
				}
			}
			JSONObject result = new JSONObject(true);
			result.put("total_money", String.valueOf(total));
			result.put("list", list);
			return result;
		});
		// the members for whom a leader sets targets, with this month's ("" for none)
		b.on("crm/sale-target/add-target", req -> {
			String companyId = leader(b, req).getString("company_id");
			String month = YearMonth.now().toString();
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject user : CommonApi.members(b, companyId)) {
				JSONObject target = target(b, companyId, user.getString("id"), month);
				JSONObject item = new JSONObject(true);
				item.put("user_id", user.getString("id"));
				item.put("name", user.getString("name"));
				item.put("head_pic", user.getString("head_pic"));
				item.put("targert_money", target == null ? "" : target.getString("targert_money"));
				result.add(item);
			}
			return result;
		});
		// users and targert_money: comma-separated, pair by pair; a blank amount sets no target
		b.on("crm/sale-target/save-target", req -> {
			String companyId = leader(b, req).getString("company_id");
			String month = month(req.need("mouth"));
			String[] users = req.need("users").split(",");
			String[] amounts = req.get("targert_money").split(",", -1);
			for (int i = 0; i < users.length; i++) {
				String amount = i < amounts.length ? amounts[i].trim() : "";
				if (!amount.isEmpty()) {
					String userId = CommonApi.member(b, users[i].trim(), companyId).getString("id");
					JSONObject target = target(b, companyId, userId, month);
					if (target == null) {
						target = new JSONObject(true);
						target.put("company_id", companyId);
						target.put("user_id", userId);
						target.put("mouth", month);
						b.store.insert("sale_target", target);
					}
					target.put("targert_money", money(amount));
				}
			}
			return "";
		});
		b.on("crm/sale-target/modify-target", req -> {
			JSONObject target = b.store.find("sale_target", "id", req.need("target_id"));
			if (target == null || !target.getString("company_id").equals(req.get("company_id"))) {
				throw new Backend.Refusal("没有找到该销售目标");
			}
			target.put("targert_money", money(req.get("target_money").trim()));
			return "";
		});
	}

	/** The member's target of a month, or null. */
	static JSONObject target(Backend b, String companyId, String userId, String month) {
		for (JSONObject target : b.store.where("sale_target", "user_id", userId)) {
			if (companyId.equals(target.getString("company_id")) && month.equals(target.getString("mouth"))) {
				return target;
			}
		}
		return null;
	}

	/** The request's user, when a leader (an administrator) of the team. */
	private static JSONObject leader(Backend b, Backend.Req req) {
		JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
		if (!CommonApi.isAdmin(b, user.getString("id"), user.getString("company_id"))) {
			throw new Backend.Refusal("只有管理员可以设置销售目标");
		}
		return user;
	}

	/** A target in whole yuan. */
	private static String money(String amount) {
		if (!amount.matches("\\d{1,12}")) {
			throw new Backend.Refusal("请输入正确的目标金额");
		}
		return String.valueOf(Long.parseLong(amount));
	}

	private static String month(String month) {
		try {
			return YearMonth.parse(month.trim()).toString();
		} catch (RuntimeException e) {
			throw new Backend.Refusal("请选择月份");
		}
	}
}
