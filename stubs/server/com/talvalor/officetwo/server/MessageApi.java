package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * The backend stand-in's message module: verification codes. The SMS gateway is not rebuilt: the code is kept,
 * answered, and written to the server's log, where the user (or a test) reads it.
 */
final class MessageApi {

	private static final Random RANDOM = new Random();

	private MessageApi() {
	}

	static void register(Backend b) {
		// flag "1": a code for a new account; "0": for an account that exists (a forgotten password)
		b.on("message/send-code01", req -> {
			String mobile = req.need("mobile");
			boolean known = b.store.find("user", "mobile", mobile) != null;
			if ("1".equals(req.get("flag")) && known) {
				throw new Backend.Refusal("该手机号已注册");
			}
			if ("0".equals(req.get("flag")) && !known) {
				throw new Backend.Refusal("该手机号未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			b.store.table("code").removeIf(row -> mobile.equals(row.getString("mobile")));
			JSONObject row = new JSONObject();
			row.put("mobile", mobile);
			row.put("code", code);
			b.store.insert("code", row);
			b.log("验证码 " + mobile + ": " + code);
			JSONObject result = new JSONObject();
			result.put("code", code);
			return result;
		});
	}

	/** Refuses unless the code is the last one sent to the mobile. */
	static void check(Backend b, String mobile, String code) {
		JSONObject sent = b.store.find("code", "mobile", mobile);
		if (sent == null || !sent.getString("code").equals(code)) {
			throw new Backend.Refusal("验证码不正确");
		}
	}
}
