package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The backend stand-in's shop module: coins, top-ups, tips and gifts between colleagues, the coin shop (its goods,
 * the cart, orders) and delivery addresses.
 * Tables: coin {user_id, score (+ given / - spent), name, time}; recharge {user_id, money, score, order_no, time};
 * scorelog {type ("1" a gift, "2" a tip), send_id, receive_id, gift_id, amount, score, remark, created_at};
 * gift and goods, the catalogues made at the start; cart {user_id, goods_id, amount}; address {user_id, username,
 * mobile, city (a region code), address, default_addr}; order {user_id, order_code, username, mobile, address,
 * comment, total, created_at} and its lines order_goods {order_id, goods_id, goods_name, goods_big_pic,
 * goods_score, goods_num}.
 */
final class ShopApi {

	/** Coins for one yuan of a top-up. */
	static final int COINS_PER_YUAN = 10;
	static final String GIFT = "1";
	static final String TIP = "2";
	/** The catalogues' pictures: a 1x1 PNG. */
	private static final byte[] PICTURE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	private static final String[][] GIFTS = {{"鲜花", "10"}, {"咖啡", "20"}, {"巧克力", "30"}, {"蛋糕", "50"},
			{"奖杯", "100"}, {"跑车", "500"}};
	private static final String[][] GOODS = {{"笔记本", "100", "25"}, {"保温杯", "300", "89"},
			{"充电宝", "800", "159"}, {"蓝牙耳机", "1200", "299"}};

	private ShopApi() {
	}

	static void register(Backend b) {
		catalogue(b);
		// a user's coins: what the user has been given less what the user has spent
		b.on("shop/shop-goods/get-score-by-userid", req -> String.valueOf(score(b, req.need("user_id"))));
		b.on("shop/shop-goods/get-integral-log", req -> {
			List<JSONObject> log = new ArrayList<JSONObject>();
			for (JSONObject row : newestFirst(b.store.where("coin", "user_id", req.need("user_id")))) {
				int score = row.getIntValue("score");
				JSONObject item = new JSONObject(true);
				item.put("dates", row.getString("time").substring(0, 10));
				item.put("name", row.getString("name") == null ? "点币" : row.getString("name"));
				item.put("type", score >= 0 ? "1" : "2");
				item.put("score", String.valueOf(Math.abs(score)));
				log.add(item);
			}
			return log;
		});
		registerTopUp(b);
		registerGifts(b);
		registerGoods(b);
		registerAddresses(b);
	}

	static int score(Backend b, String userId) {
		int score = 0;
		for (JSONObject row : b.store.where("coin", "user_id", userId)) {
			score += row.getIntValue("score");
		}
		return score;
	}

	/** Gives a user coins (or takes them, when score is negative), for what name says. */
	static JSONObject coin(Backend b, String userId, int score, String name) {
		JSONObject row = new JSONObject(true);
		row.put("user_id", userId);
		row.put("score", String.valueOf(score));
		row.put("name", name);
		row.put("time", Store.now());
		return b.store.insert("coin", row);
	}

	/** Takes coins that the user must have. */
	private static void spend(Backend b, String userId, int cost, String name) {
		if (cost > score(b, userId)) {
			throw new Backend.Refusal("您的点币余额不足");
		}
		coin(b, userId, -cost, name);
	}

	private static void registerTopUp(Backend b) {
		// called once the billing service has taken the money
		b.on("shop/shop-integral/recharge", req -> {
			String userId = b.store.get("user", req.need("user_id")).getString("id");
			BigDecimal money = money(req.need("money"));
			if (money.signum() <= 0) {
				throw new Backend.Refusal("请输入正确的充值金额");
			}
			String orderNo = req.need("order_no");
			if (b.store.find("recharge", "order_no", orderNo) != null) {
				throw new Backend.Refusal("该订单已充值");
			}
			int score = money.multiply(BigDecimal.valueOf(COINS_PER_YUAN)).intValue();
			JSONObject row = new JSONObject(true);
			row.put("user_id", userId);
			row.put("money", plain(money));
			row.put("score", String.valueOf(score));
			row.put("order_no", orderNo);
			row.put("time", Store.now());
			b.store.insert("recharge", row);
			coin(b, userId, score, "充值");
			return row;
		});
		// a year's top-ups (all of them when no year was chosen), newest first, with the totals of the year and
		// of each month
		b.on("shop/shop-integral/recharge-list", req -> {
			List<JSONObject> rows = newestFirst(inYear(b.store.where("recharge", "user_id", req.need("user_id")),
					"time", req.get("year")));
			BigDecimal sumMoney = BigDecimal.ZERO;
			int sumScore = 0;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject row : rows) {
				sumMoney = sumMoney.add(money(row.getString("money")));
				sumScore += row.getIntValue("score");
				BigDecimal month = BigDecimal.ZERO;
				for (JSONObject other : rows) {
					if (month(other, "time").equals(month(row, "time"))) {
						month = month.add(money(other.getString("money")));
					}
				}
				JSONObject item = new JSONObject(true);
				item.put("id", row.getString("id"));
				item.put("money", row.getString("money"));
				item.put("score", row.getString("score"));
				item.put("mouth", month(row, "time"));
				item.put("day", weekday(row.getString("time")));
				item.put("time", row.getString("time").substring(5, 16));
				item.put("summoney", plain(month));
				list.add(item);
			}
			JSONObject sum = new JSONObject(true);
			sum.put("summoney", plain(sumMoney));
			sum.put("sumscore", String.valueOf(sumScore));
			JSONObject result = new JSONObject(true);
			result.put("sum", sum);
			result.put("list", list);
			return result;
		});
	}

	private static void registerGifts(Backend b) {
		b.on("shop/gift/gift-list", req -> b.store.table("gift"));
		b.on("shop/gift/send-score", req -> {
			JSONObject[] people = between(b, req, "不能给自己打赏");
			int score = count(req.need("score"), "请输入正确的点币数量");
			spend(b, people[0].getString("id"), score, "打赏" + people[1].getString("name"));
			coin(b, people[1].getString("id"), score, "收到" + people[0].getString("name") + "的打赏");
			return log(b, TIP, people, "", 1, score, req.get("commend"));
		});
		b.on("shop/gift/send-gift", req -> {
			JSONObject gift = b.store.find("gift", "id", req.get("gift_id"));
			if (gift == null) {
				throw new Backend.Refusal("请选择礼品");
			}
			JSONObject[] people = between(b, req, "不能给自己送礼");
			int amount = req.has("amount") ? count(req.get("amount"), "请输入正确的礼物数量") : 1;
			int cost = gift.getIntValue("gift_score") * amount;
			spend(b, people[0].getString("id"), cost, "送" + people[1].getString("name") + gift.getString("gift_name"));
			coin(b, people[1].getString("id"), cost, "收到" + people[0].getString("name") + "的" + gift.getString("gift_name"));
			return log(b, GIFT, people, gift.getString("id"), amount, cost, req.get("commend"));
		});
		b.on("shop/gift/send-score-list", req -> presents(b, req.need("user_id"), TIP, true, req.get("year")));
		b.on("shop/gift/receive-score-list", req -> presents(b, req.need("user_id"), TIP, false, req.get("year")));
		b.on("shop/gift/send-gift-list", req -> presents(b, req.need("user_id"), GIFT, true, req.get("year")));
		b.on("shop/gift/receive-gift-list", req -> presents(b, req.need("user_id"), GIFT, false, req.get("year")));
		// a year's coins and count of the tips (sort "2") or gifts (sort "1") that the user sent or received
		b.on("shop/gift/send-gift-score", req -> totals(b, req, true));
		b.on("shop/gift/receive-gift-score", req -> totals(b, req, false));
		b.on("shop/gift/score-detail", req -> detail(b, b.store.get("scorelog", req.need("Scorelog_id"))));
		b.on("shop/gift/gift-detail", req -> detail(b, b.store.get("scorelog", req.need("giftlog_id"))));
	}

	/** The sender and the receiver of a tip or gift: two members of the same team. */
	private static JSONObject[] between(Backend b, Backend.Req req, String toSelf) {
		JSONObject sender = b.store.get("user", req.need("send_id"));
		JSONObject receiver = b.store.find("user", "id", req.get("receive_id"));
		if (receiver == null) {
			throw new Backend.Refusal("请选择赠送对象");
		}
		if (sender == receiver) {
			throw new Backend.Refusal(toSelf);
		}
		if (!UserApi.MEMBER.equals(sender.getString("status")) || !UserApi.MEMBER.equals(receiver.getString("status"))
				|| !sender.getString("company_id").equals(receiver.getString("company_id"))) {
			throw new Backend.Refusal("对方不是您团队的同事");
		}
		return new JSONObject[] {sender, receiver};
	}

	private static JSONObject log(Backend b, String type, JSONObject[] people, String giftId, int amount, int score,
			String remark) {
		JSONObject row = new JSONObject(true);
		row.put("type", type);
		row.put("send_id", people[0].getString("id"));
		row.put("receive_id", people[1].getString("id"));
		row.put("gift_id", giftId);
		row.put("amount", String.valueOf(amount));
		row.put("score", String.valueOf(score));
		row.put("remark", remark);
		row.put("created_at", Store.now());
		return b.store.insert("scorelog", row);
	}

	/** The tips or gifts that the user sent (or received) in a year, newest first, each with the other person. */
	private static List<JSONObject> presents(Backend b, String userId, String type, boolean sent, String year) {
		List<JSONObject> rows = newestFirst(inYear(b.store.where("scorelog",
				row -> type.equals(row.getString("type")) && userId.equals(row.getString(sent ? "send_id" : "receive_id"))),
				"created_at", year));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			int monthScore = 0;
			for (JSONObject other : rows) {
				if (month(other, "created_at").equals(month(row, "created_at"))) {
					monthScore += other.getIntValue("score");
				}
			}
			JSONObject other = b.store.get("user", row.getString(sent ? "receive_id" : "send_id"));
			JSONObject gift = b.store.find("gift", "id", row.getString("gift_id"));
			JSONObject item = new JSONObject(true);
			item.putAll(row);
			item.put("gift_name", gift == null ? "" : gift.getString("gift_name"));
			item.put("gift_pic", gift == null ? "" : gift.getString("gift_pic"));
			item.put("username", other.getString("name"));
			item.put("headpic", other.getString("head_pic"));
			item.put("weekday", weekday(row.getString("created_at")));
			item.put("months", month(row, "created_at"));
			item.put("monthscore", String.valueOf(monthScore));
			item.put("years", row.getString("created_at").substring(0, 4));
			list.add(item);
		}
		return list;
	}

	private static JSONObject totals(Backend b, Backend.Req req, boolean sent) {
		int score = 0;
		int times = 0;
		String type = GIFT.equals(req.get("sort")) ? GIFT : TIP;
		for (JSONObject row : presents(b, req.need("user_id"), type, sent, req.get("years"))) {
			score += row.getIntValue("score");
			times += row.getIntValue("amount");
		}
		JSONObject result = new JSONObject(true);
		result.put("totalScore", String.valueOf(score));
		result.put("times", String.valueOf(times));
		return result;
	}

	private static JSONObject detail(Backend b, JSONObject row) {
		JSONObject sender = b.store.get("user", row.getString("send_id"));
		JSONObject receiver = b.store.get("user", row.getString("receive_id"));
		JSONObject gift = b.store.find("gift", "id", row.getString("gift_id"));
		JSONObject result = new JSONObject(true);
		result.putAll(row);
		result.put("gift_name", gift == null ? "" : gift.getString("gift_name"));
		result.put("gift_pic", gift == null ? "" : gift.getString("gift_pic"));
		result.put("send_name", sender.getString("name"));
		result.put("send_head_pic", sender.getString("head_pic"));
		result.put("send_mobile", sender.getString("mobile"));
		result.put("receive_name", receiver.getString("name"));
		result.put("receive_mobile", receiver.getString("mobile"));
		return result;
	}

	private static void registerGoods(Backend b) {
		b.on("shop/shop-goods/goods-list", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject goods : b.store.table("goods")) {
				JSONObject item = new JSONObject(true);
				for (String field : new String[] {"id", "goods_name", "goods_big_pic", "score"}) {
					item.put(field, goods.getString(field));
				}
				list.add(item);
			}
			return list;
		});
		b.on("shop/shop-goods/show-goods-detail", req -> goods(b, req.need("goods_id")));
		b.on("shop/shop-goods/add-cart", req -> {
			String userId = b.store.get("user", req.need("user_id")).getString("id");
			JSONObject goods = goods(b, req.need("goods_id"));
			int number = count(req.need("number"), "请输入正确的数量");
			JSONObject line = cartLine(b, userId, goods.getString("id"));
			int amount = (line == null ? 0 : line.getIntValue("amount")) + number;
			if (amount > goods.getIntValue("store")) {
				throw new Backend.Refusal("库存不足");
			}
			if (line == null) {
				line = new JSONObject(true);
				line.put("user_id", userId);
				line.put("goods_id", goods.getString("id"));
				line.put("created_at", Store.now());
				b.store.insert("cart", line);
			}
			line.put("amount", String.valueOf(amount));
			return "";
		});
		// the cart's lines, each under its goods' id (as the order screen sends them back)
		b.on("shop/shop-goods/cart-list", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject line : b.store.where("cart", "user_id", req.need("user_id"))) {
				JSONObject goods = goods(b, line.getString("goods_id"));
				JSONObject item = new JSONObject(true);
				item.put("id", goods.getString("id"));
				item.put("goods_id", goods.getString("id"));
				item.put("goods_name", goods.getString("goods_name"));
				item.put("goods_big_pic", goods.getString("goods_big_pic"));
				item.put("score", goods.getString("score"));
				item.put("amount", line.getString("amount"));
				item.put("created_at", line.getString("created_at"));
				list.add(item);
			}
			return list;
		});
		b.on("shop/shop-goods/del-cart-goods", req -> {
			JSONObject line = cartLine(b, req.need("user_id"), req.need("goods_id"));
			if (line == null) {
				throw new Backend.Refusal("购物车中没有该商品");
			}
			b.store.table("cart").remove(line);
			return "";
		});
		// an order of goods and amounts ([{id, amount}]), paid in coins, delivered to one of the user's addresses
		b.on("shop/shop-goods/cart-submit", req -> {
			String userId = b.store.get("user", req.need("user_id")).getString("id");
			JSONObject address = b.store.find("address", "id", req.get("addr_id"));
			if (address == null || !userId.equals(address.getString("user_id"))) {
				throw new Backend.Refusal("请选择收货地址");
			}
			JSONArray items = JSON.parseArray(req.need("cartInfo"));
			if (items.isEmpty()) {
				throw new Backend.Refusal("请选择商品");
			}
			List<JSONObject> lines = new ArrayList<JSONObject>();
			int total = 0;
			for (int i = 0; i < items.size(); i++) {
				JSONObject goods = goods(b, items.getJSONObject(i).getString("id"));
				int amount = count(items.getJSONObject(i).getString("amount"), "请输入正确的数量");
				if (amount > goods.getIntValue("store")) {
					throw new Backend.Refusal(goods.getString("goods_name") + "库存不足");
				}
				JSONObject line = new JSONObject(true);
				line.put("goods_id", goods.getString("id"));
				line.put("goods_name", goods.getString("goods_name"));
				line.put("goods_big_pic", goods.getString("goods_big_pic"));
				line.put("goods_score", goods.getString("score"));
				line.put("goods_num", String.valueOf(amount));
				lines.add(line);
				total += goods.getIntValue("score") * amount;
			}
			spend(b, userId, total, "兑换商品");
			JSONObject order = new JSONObject(true);
			order.put("user_id", userId);
			order.put("username", address.getString("username"));
			order.put("mobile", address.getString("mobile"));
			order.put("address", OnBusinessApi.fullName(b, address.getString("city")) + address.getString("address"));
			order.put("comment", req.get("comment"));
			order.put("total", String.valueOf(total));
			order.put("created_at", Store.now());
			b.store.insert("order", order);
			order.put("order_code", "NO" + order.getString("created_at").replaceAll("[^0-9]", "") + order.getString("id"));
			for (JSONObject line : lines) {
				line.put("order_id", order.getString("id"));
				b.store.insert("order_goods", line);
				JSONObject goods = goods(b, line.getString("goods_id"));
				goods.put("store", String.valueOf(goods.getIntValue("store") - line.getIntValue("goods_num")));
				b.store.table("cart").remove(cartLine(b, userId, line.getString("goods_id")));
			}
			return order;
		});
		b.on("shop/shop-goods/order-list", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject order : newestFirst(b.store.where("order", "user_id", req.need("user_id")))) {
				List<JSONObject> goods = b.store.where("order_goods", "order_id", order.getString("id"));
				JSONObject item = new JSONObject(true);
				item.put("id", order.getString("id"));
				item.put("order_code", order.getString("order_code"));
				item.put("created_at", order.getString("created_at"));
				item.put("goods", JSON.toJSONString(goods));
				list.add(item);
			}
			return list;
		});
		// one row for each line of the order, each with the order's own fields
		b.on("shop/shop-goods/order-detail", req -> {
			JSONObject order = b.store.find("order", "id", req.need("order_id"));
			if (order == null || !order.getString("user_id").equals(req.need("user_id"))) {
				throw new Backend.Refusal("没有这个订单");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject line : b.store.where("order_goods", "order_id", order.getString("id"))) {
				JSONObject row = new JSONObject(true);
				row.putAll(order);
				row.putAll(line);
				rows.add(row);
			}
			return rows;
		});
	}

	private static JSONObject goods(Backend b, String id) {
		JSONObject goods = b.store.find("goods", "id", id);
		if (goods == null) {
			throw new Backend.Refusal("该商品不存在");
		}
		return goods;
	}

	private static JSONObject cartLine(Backend b, String userId, String goodsId) {
		List<JSONObject> lines = b.store.where("cart",
				row -> userId.equals(row.getString("user_id")) && goodsId.equals(row.getString("goods_id")));
		return lines.isEmpty() ? null : lines.get(0);
	}

	private static void registerAddresses(Backend b) {
		b.on("shop/shop-goods/area-list", req -> OnBusinessApi.children(b, req.need("id")));
		b.on("shop/shop-goods/address-list", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject address : b.store.where("address", "user_id", req.need("user_id"))) {
				JSONObject item = new JSONObject(true);
				item.putAll(address);
				item.put("fulladdr", OnBusinessApi.fullName(b, address.getString("city")));
				list.add(item);
			}
			return list;
		});
		// the user's first address is the default one
		b.on("shop/shop-goods/create-address", req -> {
			String userId = b.store.get("user", req.need("user_id")).getString("id");
			JSONObject address = new JSONObject(true);
			address.put("user_id", userId);
			address.put("default_addr", b.store.where("address", "user_id", userId).isEmpty() ? "1" : "0");
			fill(b, address, req);
			return b.store.insert("address", address);
		});
		b.on("shop/shop-goods/modify-address", req -> fill(b, address(b, req.need("id"), req.need("user_id")), req));
		b.on("shop/shop-goods/set-default-addr", req -> {
			JSONObject chosen = address(b, req.need("addr_id"), req.need("user_id"));
			for (JSONObject address : b.store.where("address", "user_id", chosen.getString("user_id"))) {
				address.put("default_addr", address == chosen ? "1" : "0");
			}
			return "";
		});
		b.on("shop/shop-goods/delete-address", req -> {
			b.store.table("address").remove(b.store.get("address", req.need("address_id")));
			return "";
		});
	}

	private static JSONObject address(Backend b, String id, String userId) {
		JSONObject address = b.store.find("address", "id", id);
		if (address == null || !address.getString("user_id").equals(userId)) {
			throw new Backend.Refusal("没有这个地址");
		}
		return address;
	}

	private static JSONObject fill(Backend b, JSONObject address, Backend.Req req) {
		if (OnBusinessApi.fullName(b, req.get("city")).isEmpty()) {
			throw new Backend.Refusal("请选择所在城市");
		}
		address.put("username", req.need("username"));
		address.put("mobile", req.need("mobile"));
		address.put("city", req.get("city"));
		address.put("address", req.need("address"));
		return address;
	}

	/** The catalogues of gifts and goods, and their pictures (served at uploads/gift/ and uploads/goods/). */
	private static void catalogue(Backend b) {
		for (String[] gift : GIFTS) {
			JSONObject row = new JSONObject(true);
			row.put("gift_name", gift[0]);
			row.put("gift_score", gift[1]);
			row.put("obj_status", "1");
			b.store.insert("gift", row);
			row.put("gift_pic", row.getString("id") + ".png");
			b.store.files.put("uploads/gift/" + row.getString("gift_pic"), PICTURE);
		}
		for (String[] goods : GOODS) {
			JSONObject row = new JSONObject(true);
			row.put("goods_name", goods[0]);
			row.put("score", goods[1]);
			row.put("market_price", goods[2]);
			row.put("store", "20");
			b.store.insert("goods", row);
			row.put("goods_big_pic", row.getString("id") + ".png");
			row.put("introduct_new", "uploads/goods/" + row.getString("id") + "_1.png");
			row.put("width", "600");
			row.put("height", "400");
			b.store.files.put("uploads/goods/" + row.getString("goods_big_pic"), PICTURE);
			b.store.files.put(row.getString("introduct_new"), PICTURE);
		}
	}

	private static int count(String number, String wrong) {
		int count = CommonApi.parse(number);
		if (count <= 0 || !String.valueOf(count).equals(number.trim())) {
			throw new Backend.Refusal(wrong);
		}
		return count;
	}

	private static BigDecimal money(String money) {
		try {
			return new BigDecimal(money.trim());
		} catch (NumberFormatException e) {
			throw new Backend.Refusal("请输入正确的充值金额");
		}
	}

	private static String plain(BigDecimal money) {
		return money.signum() == 0 ? "0" : money.stripTrailingZeros().toPlainString();
	}

	/** The rows of a year ("yyyy" at the start of the time field); all of them when year is not a year. */
	private static List<JSONObject> inYear(List<JSONObject> rows, String timeField, String year) {
		if (!year.trim().matches("\\d{4}")) {
			return rows;
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.getString(timeField).startsWith(year.trim())) {
				found.add(row);
			}
		}
		return found;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.reverse(sorted);
		return sorted;
	}

	/** The month of a row's time, e.g. "3". */
	private static String month(JSONObject row, String timeField) {
		return String.valueOf(Integer.parseInt(row.getString(timeField).substring(5, 7)));
	}

	private static String weekday(String time) {
		try {
			return new SimpleDateFormat("EEEE", Locale.CHINA).format(
					new SimpleDateFormat("yyyy-MM-dd").parse(time.substring(0, 10)));
		} catch (java.text.ParseException e) {
			return "";
		}
	}
}
