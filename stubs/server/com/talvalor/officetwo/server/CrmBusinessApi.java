package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's crm/business module: the business opportunities of the team's customers (crm/customer), in
 * the table business {company_id, custorm_id, user_id (its maker), name (the customer's name), status_id (the sale
 * stage "1" to "6"), estimate_price, estimate_date, description, contract_id, time}.
 */
final class CrmBusinessApi {

	private CrmBusinessApi() {
	}

	static void register(Backend b) {
		b.on("crm/business/add-business", req -> {
			JSONObject customer = CrmCustomerApi.customer(b, req.need("company_id"), req.need("custorm_id"));
			JSONObject business = new JSONObject(true);
			business.put("company_id", customer.getString("company_id"));
			business.put("custorm_id", customer.getString("id"));
			business.put("user_id", CrmLeadsApi.member(b, customer.getString("company_id"), req.need("user_id")).getString("id"));
			business.put("name", name(customer));
			business.put("time", Store.now());
			keep(business, req);
			return b.store.insert("business", business).getString("id");
		});
		// the team's opportunities the user sees: manager "1" of customers in the user's charge, "2" made by the user,
		// "3" those an administrator oversees; follow: when their customer is to be contacted; status_id a stage, level
		// the customer's ("0" any); sort "1" next contact, "2" newest
		b.on("crm/business/business-list-detail", req -> {
			String userId = req.need("user_id");
			String manager = req.get("manager").trim();
			boolean admin = CommonApi.isAdmin(b, userId, req.get("company_id"));
			// the app sends the customer's level A to E as "1" to "5"
			String level = req.get("level").trim();
			level = level.matches("[1-5]") ? String.valueOf((char) ('A' + level.charAt(0) - '1')) : level;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject business : b.store.where("business", "company_id", req.get("company_id"))) {
				JSONObject customer = b.store.find("customer", "id", business.getString("custorm_id"));
				boolean mine = customer != null && (userId.equals(customer.getString("main_id"))
						|| customer.getJSONArray("followers").contains(userId));
				boolean made = userId.equals(business.getString("user_id"));
				if (customer != null && ("1".equals(manager) ? mine : "2".equals(manager) ? made
						: "3".equals(manager) ? admin && !mine && !made : admin || mine || made)
						&& any(req.get("status_id"), business.getString("status_id"))
						&& any(level, customer.getString("level")) && CrmCustomerApi.due(customer, req.get("follow").trim())) {
					rows.add(business);
				}
			}
			Comparator<JSONObject> newest = Comparator.comparing((JSONObject row) -> Integer.parseInt(row.getString("id")))
					.reversed();
			rows.sort("1".equals(req.get("sort")) ? Comparator.comparing(
					(JSONObject row) -> CrmCustomerApi.nextContact(b.store.find("customer", "id", row.getString("custorm_id")))) : newest);
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject business : CrmCustomerApi.page(rows, req)) {
				JSONObject customer = b.store.find("customer", "id", business.getString("custorm_id"));
				JSONObject item = new JSONObject(true);
				item.put("id", business.getString("id"));
				item.put("custorm_id", customer.getString("id"));
				item.put("type", customer.getString("kind"));
				item.put("username", name(customer));
				item.put("head_pic", customer.getString("head_pic"));
				item.put("last_time", customer.getString("last_time").isEmpty() ? "尚未联系"
						: "最近联系 " + customer.getString("last_time"));
				result.add(item);
			}
			return result;
		});
		// an opportunity with its customer's name (username a person's, company_name a company's) and its contract;
		// "id" is its contract's, which the detail screen keeps as the contract it sends back
		b.on("crm/business/business-detail", req -> {
			JSONObject business = business(b, req);
			JSONObject customer = CrmCustomerApi.customer(b, business.getString("company_id"), business.getString("custorm_id"));
			boolean personal = CrmCustomerApi.PERSONAL.equals(customer.getString("kind"));
			JSONObject contract = b.store.find("contract", "id", business.getString("contract_id"));
			JSONObject result = new JSONObject(true);
			result.put("custorm_id", customer.getString("id"));
			result.put("username", personal ? customer.getString("username") : "");
			result.put("company_name", customer.getString("company_name"));
			for (String field : new String[] {"status_id", "estimate_price", "estimate_date", "description"}) {
				result.put(field, business.getString(field));
			}
			result.put("contract_code", contract == null ? "" : contract.getString("contract_code"));
			result.put("id", business.getString("contract_id"));
			return result;
		});
		b.on("crm/business/update-business", req -> {
			keep(business(b, req), req);
			return "";
		});
		b.on("crm/business/delete-business", req -> {
			b.store.table("business").remove(business(b, req));
			return "";
		});
		// "1" when the user is in charge of the customer
		b.on("crm/business/is-leader", req -> CrmCustomerApi.inCharge(b, req.need("user_id"), req.get("company_id"),
				req.need("custorm_id")));
	}

	/** The opportunity of the request's id in the team; refuses another team's. */
	private static JSONObject business(Backend b, Backend.Req req) {
		JSONObject business = b.store.find("business", "id", req.need("id"));
		if (business == null || !business.getString("company_id").equals(req.get("company_id"))) {
			throw new Backend.Refusal("没有找到该商机");
		}
		return business;
	}

	private static void keep(JSONObject business, Backend.Req req) {
		business.put("status_id", req.need("status_id"));
		business.put("estimate_price", req.need("estimate_price"));
		business.put("estimate_date", req.need("estimate_date"));
		business.put("description", req.get("description"));
		business.put("contract_id", req.get("contract_id"));
	}

	private static String name(JSONObject customer) {
		return CrmCustomerApi.PERSONAL.equals(customer.getString("kind")) ? customer.getString("username")
				: customer.getString("company_name");
	}

	/** A filter of the list: "0" (or nothing) lets any value pass. */
	private static boolean any(String wanted, String value) {
		return wanted.trim().isEmpty() || "0".equals(wanted.trim()) || wanted.trim().equals(value);
	}
}
