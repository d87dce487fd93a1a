package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's crm/leadslist module: the lead pool, the lists of lead claims (the claimant's waiting and
 * refused ones, the approver's refused ones) and the search of leads, from the tables that crm/leads keeps.
 */
final class CrmLeadslistApi {

	private CrmLeadslistApi() {
	}

	static void register(Backend b) {
		// the pool's leads that nobody claims: leads_type "1" let go by the one in charge, "2" made there, "3" made by
		// the user, "4" made by others; source a source's number ("0" any); sort "1" newest, "2" oldest
		b.on("crm/leadslist/leads-pool-list", req -> {
			String userId = req.need("user_id");
			String kind = req.get("leads_type").trim();
			String source = req.get("source").trim();
			List<JSONObject> rows = b.store.where("leads", row -> req.get("company_id").equals(row.getString("company_id"))
					&& "1".equals(row.getString("pool")) && CrmLeadsApi.waitingClaim(b, row.getString("id")) == null
					&& (source.isEmpty() || "0".equals(source) || source.equals(row.getString("orign")))
					&& ("1".equals(kind) ? "1".equals(row.getString("released"))
					: "2".equals(kind) ? "0".equals(row.getString("released"))
					: "3".equals(kind) ? userId.equals(row.getString("user_id"))
					: !"4".equals(kind) || !userId.equals(row.getString("user_id"))));
			Comparator<JSONObject> oldest = Comparator.comparing((JSONObject row) -> Integer.parseInt(row.getString("id")));
			rows.sort("2".equals(req.get("sort")) ? oldest : oldest.reversed());
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : CrmCustomerApi.page(rows, req)) {
				result.add(CrmLeadsApi.brief(row));
			}
			return result;
		});
		// the user's claims that wait, and those refused; the leads that the user refused to claimants
		b.on("crm/leadslist/leads-examine-list", req -> CrmLeadsApi.claims(b, req, claim -> req.get("user_id").equals(
				claim.getString("user_id")) && "0".equals(claim.getString("status")), true));
		b.on("crm/leadslist/leads-return-list", req -> CrmLeadsApi.claims(b, req, claim -> req.get("user_id").equals(
				claim.getString("user_id")) && "2".equals(claim.getString("status")), true));
		b.on("crm/leadslist/my-return-leads", req -> CrmLeadsApi.claims(b, req, claim -> req.get("user_id").equals(
				claim.getString("execute_userid")) && "2".equals(claim.getString("status")), true));
		// the address book's customer page: the people the user put there (table communication, whose name is the
		// person and contacts_name the company, read here the other way round, as Fragment_Customer names them)
		b.on("crm/leadslist/communication-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : b.store.where("communication", "user_id", req.need("user_id"))) {
				if (req.need("company_id").equals(row.getString("company_id"))) {
					JSONObject person = new JSONObject(true);
					person.putAll(row);
					person.put("contacts_name", row.getString("name"));
					person.put("name", row.getString("contacts_name"));
					result.add(person);
				}
			}
			return result;
		});
		// is_pool "0": the pool's leads, "1": those in the user's charge; by a name or a mobile
		b.on("crm/leadslist/search-by-name-tel", req -> {
			String key = req.get("name_tel");
			String userId = req.need("user_id");
			boolean pool = "0".equals(req.get("is_pool"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : b.store.where("leads", "company_id", req.get("company_id"))) {
				boolean mine = userId.equals(row.getString("duty_id")) || row.getJSONArray("charge").contains(userId);
				if ((pool ? "1".equals(row.getString("pool")) : mine)
						&& (row.getString("contacts_name").contains(key) || row.getString("mobile").contains(key))) {
					result.add(CrmLeadsApi.brief(row));
				}
			}
			if (result.isEmpty()) {
				throw new Backend.Refusal("没有数据");
			}
			return result;
		});
	}
}
