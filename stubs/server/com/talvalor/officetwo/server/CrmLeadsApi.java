package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

/** The backend stand-in's crm/leads module: leads, and the claims of leads and customers that wait for approval. */
final class CrmLeadsApi {

	private CrmLeadsApi() {
	}

	static void register(Backend b) {
		// the red dots of the approver: claims of leads (r1) and of customers (r2) that wait for the user
		b.on("crm/leads/approve-red-circle", req -> {
			JSONObject result = new JSONObject();
			result.put("r1", String.valueOf(waiting(b, req.need("user_id"), "clue")));
			result.put("r2", String.valueOf(waiting(b, req.need("user_id"), "customer")));
			return result;
		});
	}

	private static int waiting(Backend b, String approverId, String kind) {
		return b.store.where("claim", row -> approverId.equals(row.getString("approver_id"))
				&& kind.equals(row.getString("kind")) && "0".equals(row.getString("status"))).size();
	}
}
