/*
 * Supplies the title 开户行 and seven bank names; picking the third one returns key "3" with that
 * name.
 */
package com.talvalor.officetwo.activity.work.money_apply;

/**
 * Picker for the bank where the account is opened; it returns the chosen entry as the "key" and "val" extras together with
 * RESULT_OK.
 */
public class SelectBankActivity extends SelectTypeActivity {

	public SelectBankActivity() {
		super("开户行", "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行", "中国邮政储蓄银行");
	}
}
