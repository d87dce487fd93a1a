/*
 * Supplies the title 付款方式 and five payment methods; picking 银行转账, the second, returns key "2" with
 * its text.
 */
package com.talvalor.officetwo.activity.work.money_apply;

/**
 * Picker for ways of paying; it returns the chosen entry as the "key" and "val" extras together with
 * RESULT_OK.
 */
public class SelectPayTypeActivity extends SelectTypeActivity {

	public SelectPayTypeActivity() {
		super("付款方式", "现金", "银行转账", "支票", "支付宝", "微信");
	}
}
