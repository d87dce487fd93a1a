package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

/**
 * The backend stand-in's company-info module: a team's information, edited by its administrators, and the
 * pictures of its business licence and of its legal person's identity card, kept for verification
 * (is_verify_buslicence, is_verify_cardid: "0" none sent, "1" waiting, "2" verified).
 */
final class CompanyInfoApi {

	private CompanyInfoApi() {
	}

	static void register(Backend b) {
		b.on("company-info/index", req -> info(b, req.need("id")));
		// a demo team that is given its information becomes a team ("1")
		b.on("company-info/update-company-info", req -> {
			JSONObject company = UserApi.company(b, req.need("id"));
			if (!CommonApi.isAdmin(b, req.get("user_id"), company.getString("id"))) {
				throw new Backend.Refusal("只有管理员可以修改团队资料");
			}
			for (String field : new String[] {"name", "shot_name"}) {
				company.put(field, req.need(field));
			}
			for (String field : new String[] {"industry", "contacts", "fixed_phone", "cell_phone", "type", "workforce",
					"address", "user_info_auth"}) {
				company.put(field, req.get(field));
			}
			company.put("status", "1");
			return "";
		});
		b.on("company-info/upload-bus-licence", req -> {
			JSONObject company = UserApi.company(b, req.need("id"));
			company.put("bus_licence", b.store.keepFile("licence", picture(req, "business-licence")));
			company.put("is_verify_buslicence", "1");
			return "";
		});
		// the licence's picture, as the address that the app loads
		b.on("company-info/show-company-bus", req -> url(info(b, req.need("id")).getString("bus_licence")));
		b.on("company-info/upload-card-pic", req -> {
			JSONObject company = UserApi.company(b, req.need("id"));
			company.put("card_picf", b.store.keepFile("card", picture(req, "card_id_picf")));
			company.put("card_pico", b.store.keepFile("card", picture(req, "card_id_pico")));
			company.put("is_verify_cardid", "1");
			return "";
		});
		b.on("company-info/show-company-card", req -> {
			JSONObject company = info(b, req.need("id"));
			JSONObject result = new JSONObject(true);
			result.put("c_card_picf", url(company.getString("card_picf")));
			result.put("c_card_pico", url(company.getString("card_pico")));
			return result;
		});
	}

	/** A team as CompInfoActivity reads it: every field that it reads, "" (or "0", not verified) when never set. */
	static JSONObject info(Backend b, String id) {
		JSONObject result = new JSONObject(true);
		for (String field : new String[] {"name", "shot_name", "industry", "contacts", "cell_phone", "fixed_phone", "type",
				"workforce", "address", "user_info_auth", "bus_licence", "card_picf", "card_pico"}) {
			result.put(field, "");
		}
		result.put("is_verify_buslicence", "0");
		result.put("is_verify_cardid", "0");
		result.putAll(UserApi.company(b, id));
		return result;
	}

	private static byte[] picture(Backend.Req req, String field) {
		byte[] file = req.file(field);
		if (file == null) {
			throw new Backend.Refusal("请选择图片");
		}
		return file;
	}

	private static String url(String path) {
		return path.isEmpty() ? "" : "http://app.sample.example/" + path;
	}
}
