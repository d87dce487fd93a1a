package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's crm/leads-follow-log module: the contacts of a lead ("今日已联系"), kept in the table
 * leads_follow {company_id, leads_id, user_id, day, time}, and those of a day.
 */
final class CrmLeadsFollowLogApi {

	private CrmLeadsFollowLogApi() {
	}

	static void register(Backend b) {
		// follow_user_id has contacted the lead today
		b.on("crm/leads-follow-log/leads-follow-log-add", req -> {
			JSONObject lead = CrmLeadsApi.lead(b, req.get("company_id"), req.need("leads_id"));
			JSONObject follow = new JSONObject(true);
			follow.put("company_id", lead.getString("company_id"));
			follow.put("leads_id", lead.getString("id"));
			follow.put("user_id", CrmLeadsApi.member(b, lead.getString("company_id"), req.need("follow_user_id"))
					.getString("id"));
			follow.put("day", LocalDate.now().toString());
			follow.put("time", Store.now());
			lead.put("last_time", follow.getString("day"));
			b.store.insert("leads_follow", follow);
			return "";
		});
		// the contacts of the lead on a day (datetime yyyy-MM-dd)
		b.on("crm/leads-follow-log/leads-follow-log-list", req -> {
			JSONObject lead = CrmLeadsApi.lead(b, req.get("company_id"), req.need("leads_id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject follow : b.store.where("leads_follow", "leads_id", lead.getString("id"))) {
				if (follow.getString("day").equals(req.get("datetime"))) {
					JSONObject item = new JSONObject(true);
					item.put("currentDate", follow.getString("time"));
					item.put("contacts_name", CrmLeadsApi.name(b, follow.getString("user_id")));
					item.put("is_relation", "已联系");
					result.add(item);
				}
			}
			return result;
		});
	}
}
