package com.talvalor.officetwo.server;

/** The backend stand-in's shop module: coins. */
final class ShopApi {

	private ShopApi() {
	}

	static void register(Backend b) {
		// a user's coins: what the user has been given less what the user has spent
		b.on("shop/shop-goods/get-score-by-userid", req -> score(b, req.need("user_id")));
	}

	static String score(Backend b, String userId) {
		int score = 0;
		for (com.alibaba.fastjson.JSONObject row : b.store.where("coin", "user_id", userId)) {
			score += row.getIntValue("score");
		}
		return String.valueOf(score);
	}
}
