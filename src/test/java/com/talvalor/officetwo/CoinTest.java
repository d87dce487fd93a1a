/*
 * Drives the app's coin screens end to end under Robolectric, against a Backend started afresh
 * before each test with an admin whose team is set up first. Each test either seeds state through
 * backend calls (top-ups, orders, cart lines, tips, gifts, addresses) and then logs in and walks
 * the screens, or walks the screens and then checks the backend's tables and the balance it
 * reports. Screens are reached by clicks and followed with next, and returnTo goes back to an
 * earlier one. The static paid flag of PayTask decides whether an in-app top-up succeeds, and it
 * is cleared after every test.
 */
package com.talvalor.officetwo;

import static android.os.Looper.getMainLooper;
import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.login;
import static com.talvalor.officetwo.TestSupport.memberOf;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.page;
import static com.talvalor.officetwo.TestSupport.person;
import static com.talvalor.officetwo.TestSupport.returnTo;
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.scrolledTo;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.textOf;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.contacts.UserInfoActivity;
import com.talvalor.officetwo.activity.home.ColleagueActivity;
import com.talvalor.officetwo.activity.home.SendGift_HomeActivity;
import com.talvalor.officetwo.activity.setting.AboutUsActivity;
import com.talvalor.officetwo.activity.setting.CoinRuleActivity;
import com.talvalor.officetwo.activity.setting.MyCoinActivity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalActivity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalDetailActicity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalReportActivity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalSuccessActivity;
import com.talvalor.officetwo.activity.setting.colleagues.SendGiftActivity;
import com.talvalor.officetwo.activity.setting.colleagues.SendGiftDeteilActivity;
import com.talvalor.officetwo.activity.setting.colleagues.SendGiftRecordActivity;
import com.talvalor.officetwo.activity.setting.colleagues.SendGiftSucessActivity;
import com.talvalor.officetwo.activity.setting.colleagues.TopUpActivity;
import com.talvalor.officetwo.activity.setting.colleagues.TopUpRecordActivity;
import com.talvalor.officetwo.activity.setting.colleagues.TopUpSucessActivity;
import com.talvalor.officetwo.activity.setting.shopping.AddAddressActivity;
import com.talvalor.officetwo.activity.setting.shopping.CoinInfoActivity;
import com.talvalor.officetwo.activity.setting.shopping.CoinShoppingMallActivity;
import com.talvalor.officetwo.activity.setting.shopping.ExchangeRuleActivity;
import com.talvalor.officetwo.activity.setting.shopping.GoodsInfoActivity;
import com.talvalor.officetwo.activity.setting.shopping.MyAddrSelectAreaActivity;
import com.talvalor.officetwo.activity.setting.shopping.MyAddrSelectCityActivity;
import com.talvalor.officetwo.activity.setting.shopping.MyAddrSelectProvinceActivity;
import com.talvalor.officetwo.activity.setting.shopping.MyAddressActivity;
import com.talvalor.officetwo.activity.setting.shopping.NextOrderActivity;
import com.talvalor.officetwo.activity.setting.shopping.OrderCompleteActivity;
import com.talvalor.officetwo.activity.setting.shopping.OrderInfoActivity;
import com.talvalor.officetwo.activity.setting.shopping.OrderListActivity;
import com.talvalor.officetwo.activity.setting.shopping.ShoppingCarMainActivity;
import com.talvalor.officetwo.activity.setting.shopping.UpdataAddressActivity;
import com.talvalor.officetwo.server.Backend;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coin jobs: my coins and top-up, tips, gifts, the coin shop and delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class CoinTest {

	/**
	 * Mobile number and password of the admin who owns the team; every test logs in as this user,
	 * and address() reuses the number as the contact phone.
	 */
	private static final String ADMIN = "13900000001";
	private static final String PASSWORD = "secret1";

	/**
	 * Replaced before each test, so tables such as recharge, order, cart and scorelog start empty
	 * and counts like "one order" hold.
	 */
	private Backend backend;
	/**
	 * Team id from TestSupport.teamOf; colleague() joins new members to it.
	 */
	private String team;
	/**
	 * Id of the admin's user row, looked up by mobile because the API calls and balance() take a
	 * user id rather than a number.
	 */
	private String adminId;

	@Before
	public void startBackend() throws Exception {
		// The backend must be running before the team is made, since teamOf and find both work on
		// it.
		backend = Backend.start();
		team = TestSupport.teamOf(backend, ADMIN, PASSWORD, "王经理", "星光科技");
		adminId = backend.store.find("user", "mobile", ADMIN).getString("id");
	}

	@After
	public void unpaid() {
		// PayTask's paid flag is static and outlives a test; left true by
		// topUpAddsCoinsToTheRecordAndTheDetails, it would let a later top-up succeed where
		// topUpNeedsAnAmountAndAddsNothingUnpaid expects payment to fail.
		PayTask.setPaid(false);
	}

	/**
	 * Tops up 30 yuan in the app and expects 300 coins, the ten-per-yuan rate that the coin rule
	 * page states at the end. The record shows the yuan amount in its header and the coins on its
	 * row, and the coin details list the same +300 as a top-up.
	 */
	@Test
	public void topUpAddsCoinsToTheRecordAndTheDetails() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity coins = fromHome(main, "我的点币", MyCoinActivity.class);
		click(coins, R.id.titlebar_right_Txt);
		Activity topUp = next(coins, TopUpActivity.class);
		type(topUp, R.id.et_money, "30");
		// Set only after the amount is typed, so the payment started by the next click succeeds.
		PayTask.setPaid(true);
		click(topUp, R.id.btn_topup);
		Activity done = next(topUp, TopUpSucessActivity.class);
		assertEquals("300", text(done, R.id.tv_coin_num));
		assertEquals(300, balance(adminId));

		// The coin screen stays open under the finished top-up, so the record is reached through
		// it again.
		click(coins, R.id.titlebar_right_Txt);
		topUp = next(coins, TopUpActivity.class);
		click(topUp, R.id.titlebar_right_Txt);
		Activity record = next(topUp, TopUpRecordActivity.class);
		waitForAnswer();
		assertEquals("30", text(record, R.id.tv_money));
		assertEquals("+300", rowText(record, R.id.lv, 0, R.id.tv_money));
		click(coins, R.id.ll_lookInfo);
		Activity details = next(coins, CoinInfoActivity.class);
		waitForAnswer();
		assertEquals("充值", rowText(details, R.id.lv, 0, R.id.item_tv_type));
		assertEquals("+300", rowText(details, R.id.lv, 0, R.id.item_tv_tum));

		// Switches the main screen to its personal-centre tab to reach the about page and its coin
		// rule.
		clickWord(main, "个人中心");
		click(main, R.id.ll_aboutUs);
		Activity about = next(main, AboutUsActivity.class);
		click(about, R.id.ll_coinRule);
		assertTrue(text(next(about, CoinRuleActivity.class), R.id.tv_rule).contains("每充值1元得10点币"));
	}

	/**
	 * Two top-ups moved to January and February of the year the backend stamped on the first, so
	 * only the month differs; the record heads its rows newest month first, 2月 then 1月.
	 */
	@Test
	public void theTopUpRecordHeadsEachMonth() throws Exception {
		topUp(adminId, "10");
		topUp(adminId, "20");
		String year = backend.store.table("recharge").get(0).getString("time").substring(0, 4);
		backend.store.table("recharge").get(0).put("time", year + "-01-10 09:00:00");
		backend.store.table("recharge").get(1).put("time", year + "-02-10 09:00:00");
		Activity coins = fromHome(login(ADMIN, PASSWORD), "我的点币", MyCoinActivity.class);
		click(coins, R.id.titlebar_right_Txt);
		Activity topUp = next(coins, TopUpActivity.class);
		click(topUp, R.id.titlebar_right_Txt);
		Activity record = next(topUp, TopUpRecordActivity.class);
		waitForAnswer();
		assertEquals("2月", rowText(record, R.id.lv, 0, R.id.tv_date));
		assertEquals("1月", rowText(record, R.id.lv, 1, R.id.tv_date));
	}

	/**
	 * With the paid flag still false the pay step fails, so no recharge row is written and the
	 * balance stays 0; an empty amount is refused before any payment starts.
	 */
	@Test
	public void topUpNeedsAnAmountAndAddsNothingUnpaid() throws Exception {
		Activity topUp = fromHome(login(ADMIN, PASSWORD), "充值", TopUpActivity.class);
		click(topUp, R.id.btn_topup);
		waitForToast("请输入充值金额");
		type(topUp, R.id.et_money, "30");
		click(topUp, R.id.btn_topup);
		waitForToast("支付失败");
		assertTrue(backend.store.table("recharge").isEmpty());
		assertEquals(0, balance(adminId));
	}

	/**
	 * 1700 coins pay for twelve notebook orders placed through the API and one cup order placed in
	 * the app. The end balance of 200 gives 1700 - 12 × 100 - 300, so a notebook costs 100 and the
	 * cup 300, matching the totals shown on the cart and in the order details.
	 */
	@Test
	public void exchangeGoodsThroughTheCartAndSeeTheOrder() throws Exception {
		topUp(adminId, "170");
		String address = address(adminId);
		String notebook = backend.store.find("goods", "goods_name", "笔记本").getString("id");
		// Twelve earlier orders push the oldest one far down the order list, which scrolledTo must
		// reach at position 12.
		for (int i = 0; i < 12; i++) {
			call("shop/shop-goods/cart-submit", "user_id", adminId, "addr_id", address,
					"cartInfo", "[{\"id\":\"" + notebook + "\",\"amount\":\"1\"}]");
		}
		// Leaves one notebook in the cart, so joining the cup makes the count 2 and ordering only
		// the cup leaves the notebook behind.
		call("shop/shop-goods/add-cart", "user_id", adminId, "number", "1", "goods_id", notebook);
		MainActivity main = login(ADMIN, PASSWORD);
		Activity mall = fromHome(main, "点币商城", CoinShoppingMallActivity.class);
		waitForAnswer();
		row((AdapterView<?>) mall.findViewById(R.id.gv), 1).performClick();
		Activity goods = next(mall, GoodsInfoActivity.class);
		waitForAnswer();
		assertEquals("保温杯", text(goods, R.id.tv_name));
		click(goods, R.id.tv_joinCar);
		waitFor(() -> "2".equals(text(goods, R.id.tv_shoppingCarNum)));
		click(goods, R.id.rl_shoppingCar);
		Activity cart = next(goods, ShoppingCarMainActivity.class);
		waitForAnswer();
		View cup = row((AdapterView<?>) cart.findViewById(R.id.lv), 1);
		assertEquals("保温杯", textOf(cup, R.id.item_tvName));
		// Ticks only the cup, so the total is its 300 coins without the notebook.
		cup.findViewById(R.id.item_ll_cb).performClick();
		assertTrue(((CheckBox) cup.findViewById(R.id.item_ll_cb).findViewById(R.id.item_cb)).isChecked());
		assertEquals("总计300点币", text(cart, R.id.tv_needPay));
		click(cart, R.id.tv_settlement);
		Activity order = next(cart, NextOrderActivity.class);
		waitFor(() -> "科技园1号".equals(text(order, R.id.tv_addr)));
		type(order, R.id.et_desc, "工作日送");
		click(order, R.id.tv_submit);
		Activity complete = next(order, OrderCompleteActivity.class);
		// Back on the cart after the order, nothing is ticked any more, so the total drops to 0.
		returnTo(order, cart);
		assertEquals("总计0点币", text(cart, R.id.tv_needPay));

		assertEquals(200, balance(adminId));
		// The ordered cup left the cart; the single remaining line is the unticked notebook.
		assertEquals(1, backend.store.table("cart").size());
		assertEquals(backend.store.find("goods", "goods_name", "笔记本").getString("id"),
				backend.store.table("cart").get(0).getString("goods_id"));
		click(complete, R.id.ll_coinInfo);
		Activity orders = next(complete, OrderListActivity.class);
		waitForAnswer();
		// Newest first: position 0 is the cup order, position 12 the oldest of the twelve notebook
		// orders at 100 coins.
		View newest = row((AdapterView<?>) orders.findViewById(R.id.lv), 0);
		assertEquals("300点币", textOf(row((AdapterView<?>) newest.findViewById(R.id.item_lv), 0), R.id.item_tvNeedCoin));
		newest.findViewById(R.id.item_ll).performClick();
		Activity info = next(orders, OrderInfoActivity.class);
		waitForAnswer();
		assertEquals("300点币", text(info, R.id.tv_allCoin));
		assertEquals("广东省深圳市南山区科技园1号", text(info, R.id.tv_addr));
		assertEquals("工作日送", text(info, R.id.tv_desc));
		// The order details hold no view with this id at all.
		assertEquals(null, info.findViewById(R.id.ll_framework));
		scrolledTo((AdapterView<?>) orders.findViewById(R.id.lv), 12).findViewById(R.id.item_ll).performClick();
		assertEquals("100点币", text(next(orders, OrderInfoActivity.class), R.id.tv_allCoin));
		// ll_exchangeRule starts hidden; the rule page is opened from the menu behind the title
		// bar's right button, and touching 关闭 in ll_exchangeRules hides that panel.
		assertFalse(mall.findViewById(R.id.ll_exchangeRule).isShown());
		click(mall, R.id.titlebar_right_ll);
		clickWord(mall, "兑换规则");
		assertTrue(text(next(mall, ExchangeRuleActivity.class), R.id.tv_rule).contains("点币不足时不能兑换"));
		TestSupport.touchWord(mall.findViewById(R.id.ll_exchangeRules), "关闭");
		assertFalse(mall.findViewById(R.id.ll_exchangeRules).isShown());
	}

	/**
	 * Ticks the cup in row 1, then in edit mode deletes the notebook in row 0 and confirms; after
	 * the rows shift the cup must still be the one ordered, at 300 coins.
	 */
	@Test
	public void theCartOrdersTheChosenGoodsAfterAnotherIsDeleted() throws Exception {
		topUp(adminId, "50");
		address(adminId);
		for (String name : new String[] {"笔记本", "保温杯"}) {
			call("shop/shop-goods/add-cart", "user_id", adminId, "number", "1", "goods_id",
					backend.store.find("goods", "goods_name", name).getString("id"));
		}
		MainActivity main = login(ADMIN, PASSWORD);
		// Waits until the login has stored the 500 coins of the 50-yuan top-up before the mall
		// opens.
		waitFor(() -> "500".equals(SharedPrefUtil.getCoinNum()));
		Activity mall = fromHome(main, "点币商城", CoinShoppingMallActivity.class);
		click(mall, R.id.rl_shoppingCar);
		Activity cart = next(mall, ShoppingCarMainActivity.class);
		waitForAnswer();
		AdapterView<?> lines = (AdapterView<?>) cart.findViewById(R.id.lv);
		row(lines, 1).findViewById(R.id.item_ll_cb).performClick();
		click(cart, R.id.titlebar_right_Txt);
		row(lines, 0).findViewById(R.id.item_llDel).performClick();
		TestSupport.clickInDialog(R.id.tv_right);
		waitForAnswer();
		click(cart, R.id.tv_settlement);
		Activity order = next(cart, NextOrderActivity.class);
		assertEquals("保温杯", rowText(order, R.id.lv, 0, R.id.item_tvName));
		assertEquals("总计300点币", text(order, R.id.tv_allCoin));
	}

	/**
	 * Two refusals: the earphones at grid position 3 show a message on their own page without
	 * opening an order, and the cup, which the app still lets through, is refused at submit with a
	 * toast. Only the API order exists afterward and the balance stays 200 (500 - 300).
	 */
	@Test
	public void anExchangeBeyondTheBalanceIsRefused() throws Exception {
		topUp(adminId, "50");
		String cup = backend.store.find("goods", "goods_name", "保温杯").getString("id");
		MainActivity main = login(ADMIN, PASSWORD);
		waitFor(() -> "500".equals(SharedPrefUtil.getCoinNum()));
		Activity mall = fromHome(main, "点币商城", CoinShoppingMallActivity.class);
		waitForAnswer();
		// spent elsewhere once the home page's requests are answered: the app still counts 500 coins, the stand-in 200
		call("shop/shop-goods/cart-submit", "user_id", adminId, "addr_id", address(adminId),
				"cartInfo", "[{\"id\":\"" + cup + "\",\"amount\":\"1\"}]");
		row((AdapterView<?>) mall.findViewById(R.id.gv), 3).performClick();
		Activity earphones = next(mall, GoodsInfoActivity.class);
		waitForAnswer();
		click(earphones, R.id.tv_exchange);
		assertTrue(earphones.findViewById(R.id.tv_toast).isShown());

		row((AdapterView<?>) mall.findViewById(R.id.gv), 1).performClick();
		Activity goods = next(mall, GoodsInfoActivity.class);
		waitForAnswer();
		click(goods, R.id.tv_exchange);
		Activity order = next(goods, NextOrderActivity.class);
		waitFor(() -> "科技园1号".equals(text(order, R.id.tv_addr)));
		click(order, R.id.tv_submit);
		waitForToast("您的点币余额不足");
		// The one order is the API one placed above, so the refused submit wrote none.
		assertEquals(1, backend.store.table("order").size());
		assertEquals(200, balance(adminId));
	}

	/**
	 * Submitting without an address is refused; a new one is then built through the three region
	 * pickers, edited, and chosen. The order stores region and street joined, as 广东省深圳市南山区
	 * followed by 科技园3号.
	 */
	@Test
	public void addAnAddressThroughTheRegionPickersAndChooseIt() throws Exception {
		topUp(adminId, "50");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity mall = fromHome(main, "点币商城", CoinShoppingMallActivity.class);
		waitForAnswer();
		row((AdapterView<?>) mall.findViewById(R.id.gv), 0).performClick();
		Activity goods = next(mall, GoodsInfoActivity.class);
		waitForAnswer();
		click(goods, R.id.tv_exchange);
		Activity order = next(goods, NextOrderActivity.class);
		click(order, R.id.tv_submit);
		waitForToast("请选择收货地址");
		click(order, R.id.ll_selectAddr);
		Activity addresses = next(order, MyAddressActivity.class);
		click(addresses, R.id.titlebar_right_ll);
		Activity add = next(addresses, AddAddressActivity.class);
		// Saving the empty form is refused first, at the contact name.
		click(add, R.id.titlebar_right_Txt);
		waitForToast("请填写联系人");
		type(add, R.id.et_name, "王经理");
		type(add, R.id.et_phone, "13900000001");
		// A street line spread over ten lines: 科技园2号 followed by nine repeats of a new line and
		// 2栋.
		type(add, R.id.et_addr, "科技园2号" + "\n2栋".repeat(9));
		TestSupport.touch(add.findViewById(R.id.ll_city));
		Activity province = next(add, MyAddrSelectProvinceActivity.class);
		waitForAnswer();
		// Province row 0, city row 1 and area row 0 give the region checked on the form below.
		row((AdapterView<?>) province.findViewById(R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		Activity city = next(province, MyAddrSelectCityActivity.class);
		waitForAnswer();
		row((AdapterView<?>) city.findViewById(R.id.lv), 1).findViewById(R.id.item_ll).performClick();
		Activity area = next(city, MyAddrSelectAreaActivity.class);
		waitForAnswer();
		row((AdapterView<?>) area.findViewById(R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		// Each picker stays open under the next, so the chain unwinds area, city, province back to
		// the form, which then shows the three names joined.
		returnTo(area, city);
		returnTo(city, province);
		returnTo(province, add);
		assertEquals("广东省深圳市南山区", text(add, R.id.tv_city));
		click(add, R.id.titlebar_right_Txt);
		// Waits for the form to finish itself after the save before going back to the address
		// list.
		waitFor(add::isFinishing);
		returnTo(add, addresses);
		waitForAnswer();

		clickWord(addresses, "编辑");
		Activity edit = next(addresses, UpdataAddressActivity.class);
		type(edit, R.id.et_addr, "科技园3号");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);
		returnTo(edit, addresses);
		waitForAnswer();
		// Row 0 is the address just edited, the only one this test created.
		row((AdapterView<?>) addresses.findViewById(R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		returnTo(addresses, order);
		assertEquals("科技园3号", text(order, R.id.tv_addr));
		click(order, R.id.tv_submit);
		next(order, OrderCompleteActivity.class);
		assertEquals("广东省深圳市南山区科技园3号", backend.store.table("order").get(0).getString("address"));
	}

	/**
	 * Both users start at 100 coins; the colleague's 20-coin tip lifts the admin to 120, shown on
	 * the tip screen, and the admin's 30-coin tip back ends at 90 and 110.
	 */
	@Test
	public void tipAColleagueAndSeeItInTheRecords() throws Exception {
		String colleague = colleague();
		topUp(adminId, "10");
		topUp(colleague, "10");
		call("shop/gift/send-score", "send_id", colleague, "receive_id", adminId, "score", "20", "commend", "谢谢");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity user = userInfo(main, "李同事");
		click(user, R.id.btn_except);
		Activity tip = next(user, ExceptionalActivity.class);
		waitFor(() -> "120".equals(text(tip, R.id.tv_amount)));
		type(tip, R.id.et_coin_num, "30");
		type(tip, R.id.et_content, "辛苦了");
		click(tip, R.id.btn_exceptional);
		Activity done = next(tip, ExceptionalSuccessActivity.class);
		assertEquals("30", text(done, R.id.tv_coin_num));
		assertEquals(90, balance(adminId));
		assertEquals(110, balance(colleague));

		click(user, R.id.btn_except);
		Activity again = next(user, ExceptionalActivity.class);
		// The report opens with title01 shown and title02 hidden; choosing 我收到的 swaps which title
		// is visible.
		click(again, R.id.titlebar_right_Txt);
		Activity report = next(again, ExceptionalReportActivity.class);
		waitForAnswer();
		assertTrue(report.findViewById(R.id.titlebar_title01).isShown());
		assertFalse(report.findViewById(R.id.titlebar_title02).isShown());
		clickWord(report, "我收到的");
		assertEquals("我收到的", text(report, R.id.titlebar_title02));
		assertTrue(report.findViewById(R.id.titlebar_title02).isShown());
		assertFalse(report.findViewById(R.id.titlebar_title01).isShown());
		// Page 1 holds what was received (+20), page 0 what was sent (-30).
		waitFor(() -> "+20".equals(textOf(page(report, 1), R.id.tv_coin_num)));
		View sent = page(report, 0);
		waitFor(() -> "-30".equals(textOf(sent, R.id.tv_coin_num)));
		// The sent list fills after its request is answered, so the first row is clicked only once
		// it exists.
		waitFor(() -> TestSupport.count((AdapterView<?>) sent.findViewById(R.id.lv)) > 0);
		row((AdapterView<?>) sent.findViewById(R.id.lv), 0).performClick();
		Activity detail = next(report, ExceptionalDetailActicity.class);
		waitForAnswer();
		assertEquals("李同事", text(detail, R.id.tv_name_01));
		assertEquals("辛苦了", text(detail, R.id.tv_content));
	}

	/**
	 * A 500-coin tip against 100 coins, and a tip to oneself reached through the admin's own
	 * contact entry, are both refused; no scorelog row is written and the balance stays 100.
	 */
	@Test
	public void aTipBeyondTheBalanceOrToOneselfIsRefused() throws Exception {
		colleague();
		topUp(adminId, "10");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity user = userInfo(main, "李同事");
		click(user, R.id.btn_except);
		Activity tip = next(user, ExceptionalActivity.class);
		waitFor(() -> "100".equals(text(tip, R.id.tv_amount)));
		type(tip, R.id.et_coin_num, "500");
		click(tip, R.id.btn_exceptional);
		waitForToast("您的点币余额不足");
		Activity self = userInfo(main, "王经理");
		click(self, R.id.btn_except);
		Activity selfTip = next(self, ExceptionalActivity.class);
		waitFor(() -> "100".equals(text(selfTip, R.id.tv_amount)));
		type(selfTip, R.id.et_coin_num, "10");
		click(selfTip, R.id.btn_exceptional);
		waitForToast("不能给自己打赏");
		assertTrue(backend.store.table("scorelog").isEmpty());
		assertEquals(100, balance(adminId));
	}

	/**
	 * The colleague's flower lifts the admin from 100 to 110, so a flower is worth 10 coins; the
	 * 50-coin cake then leaves 60 for the admin and 140 for the colleague.
	 */
	@Test
	public void sendAGiftFromTheHomePageAndSeeItInTheRecords() throws Exception {
		String colleague = colleague();
		topUp(adminId, "10");
		topUp(colleague, "10");
		call("shop/gift/send-gift", "send_id", colleague, "receive_id", adminId, "amount", "1",
				"gift_id", backend.store.find("gift", "gift_name", "鲜花").getString("id"), "commend", "节日快乐");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity gifts = fromHome(main, "赠送礼物", SendGift_HomeActivity.class);
		waitFor(() -> "110".equals(text(gifts, R.id.tv_amount)));
		// The recipient chooser is touched by its prompt text inside the header image's parent
		// layout.
		TestSupport.touchWord((View) gifts.findViewById(R.id.img_header).getParent(), "请选择赠送对象");
		Activity colleagues = next(gifts, ColleagueActivity.class);
		person((AdapterView<?>) colleagues.findViewById(R.id.lv), "李同事").performClick();
		returnTo(colleagues, gifts);
		assertEquals("李同事", text(gifts, R.id.tv_name));
		chooseGift(gifts, "蛋糕");
		type(gifts, R.id.et_dec, "生日快乐");
		click(gifts, R.id.btn_sendgift);
		Activity done = next(gifts, SendGiftSucessActivity.class);
		assertEquals("蛋糕", text(done, R.id.tv_gift_name));
		assertEquals("50", text(done, R.id.tv_coin_num));
		assertEquals(60, balance(adminId));
		assertEquals(140, balance(colleague));

		Activity again = fromHome(main, "赠送礼物", SendGift_HomeActivity.class);
		click(again, R.id.titlebar_right_Txt);
		Activity record = next(again, SendGiftRecordActivity.class);
		waitForAnswer();
		// The received page shows the flower's +10, the sent page the one cake as 1份.
		waitFor(() -> "+10".equals(textOf(page(record, 1), R.id.tv_coin_num)));
		View sent = page(record, 0);
		waitFor(() -> "1份".equals(textOf(sent, R.id.tv_gift_num)));
		waitFor(() -> TestSupport.count((AdapterView<?>) sent.findViewById(R.id.lv)) > 0);
		row((AdapterView<?>) sent.findViewById(R.id.lv), 0).performClick();
		Activity detail = next(record, SendGiftDeteilActivity.class);
		waitForAnswer();
		assertEquals("李同事", text(detail, R.id.tv_name_01));
		assertEquals("生日快乐", text(detail, R.id.tv_content));
	}

	/**
	 * From a colleague's details page: sending with no gift chosen is refused, and 跑车 costs more
	 * than the 100 coins held; neither attempt writes a scorelog row.
	 */
	@Test
	public void aGiftNeedsAChoiceAndTheCoinsForIt() throws Exception {
		colleague();
		topUp(adminId, "10");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity user = userInfo(main, "李同事");
		click(user, R.id.btn_sendgift);
		Activity gift = next(user, SendGiftActivity.class);
		click(gift, R.id.btn_sendgift);
		waitForToast("请选择礼品");
		chooseGift(gift, "跑车");
		click(gift, R.id.btn_sendgift);
		waitForToast("您的点币余额不足");
		assertTrue(backend.store.table("scorelog").isEmpty());
		assertEquals(100, balance(adminId));
	}

	/** Clicks the entry of the home tab that shows that word and gives the screen that it opens. */
	private static Activity fromHome(MainActivity main, String word, Class<? extends Activity> expected) {
		clickWord(main, word);
		return next(main, expected);
	}

	/**
	 * Text of one view inside one list row, found by list id, row position and view id, read as a
	 * plain string.
	 */
	private static String rowText(Activity activity, int list, int position, int id) {
		return ((TextView) row((AdapterView<?>) activity.findViewById(list), position).findViewById(id)).getText()
				.toString();
	}

	/** A colleague, 李同事, let into the team. */
	private String colleague() throws Exception {
		// Joins the team made in startBackend with the admin's password and gives back what
		// memberOf returns, used by the tests as the colleague's user id.
		return memberOf(backend, team, "13900000002", PASSWORD, "李同事");
	}

	/** Opens a colleague's details from the contacts tab. */
	private static Activity userInfo(MainActivity main, String name) {
		// Once the contacts tab is clicked its page is the third child of the main frame, and its
		// list is searched by the person's name.
		click(main, R.id.tv_contacts);
		View contacts = ((ViewGroup) main.findViewById(R.id.fl_main)).getChildAt(2);
		person((AdapterView<?>) contacts.findViewById(R.id.lv), name).performClick();
		return next(main, UserInfoActivity.class);
	}

	/** Taps a gift of the gift screen's gallery. */
	private static void chooseGift(Activity screen, String name) {
		// The gallery's grid may not exist yet when the screen opens, so the search is repeated
		// until grid finds one.
		waitFor(() -> grid(screen.findViewById(R.id.ll_gallery)) != null);
		GridView grid = grid(screen.findViewById(R.id.ll_gallery));
		// Scans every tile of the grid and clicks the first whose name text matches exactly.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View gift = row(grid, i);
			if (name.equals(((TextView) gift.findViewById(R.id.tv_gv_item_name)).getText().toString())) {
				// The click lands on the tile's inner layout; idling the main looper runs what it
				// posts, so the choice shows before the caller goes on.
				gift.findViewById(R.id.item_ll).performClick();
				shadowOf(getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when no tile carries that name.
		throw new AssertionError("no gift " + name);
	}

	/**
	 * Depth-first search for the first GridView at or below the view; null when there is none,
	 * which chooseGift keeps waiting on.
	 */
	private static GridView grid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView grid = grid(((ViewGroup) view).getChildAt(i));
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}

	private int balance(String userId) throws Exception {
		// Balance read straight from the backend, apart from what the app shows; the answer's
		// result field holds the coin count.
		return JSON.parseObject(call("shop/shop-goods/get-score-by-userid", "user_id", userId)).getIntValue("result");
	}

	private void topUp(String userId, String money) throws Exception {
		// The order number joins the user id with System.nanoTime(), so each call carries its own
		// number even for the same user.
		call("shop/shop-integral/recharge", "user_id", userId, "money", money, "order_no", userId + "_" + System.nanoTime());
	}

	/** Gives the user an address (the default one when it is the first) and its id. */
	private String address(String userId) throws Exception {
		// Uses the admin's name and number whatever the user; the id comes from the answer's
		// result object, and 科技园1号 is the street the order screens wait for.
		return JSON.parseObject(call("shop/shop-goods/create-address", "user_id", userId, "username", "王经理",
				"mobile", ADMIN, "city", "440305", "address", "科技园1号")).getJSONObject("result").getString("id");
	}
}
