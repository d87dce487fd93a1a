/*
 * Supplies the title 款项类别 and five payment categories; choosing 服务费 returns key "2" together with
 * that text.
 */
package com.talvalor.officetwo.activity.work.money_apply;

/**
 * Picker for kinds of payment; it returns the chosen entry as the "key" and "val" extras together with
 * RESULT_OK.
 */
public class SelectPayApplyTypeActivity extends SelectTypeActivity {

	public SelectPayApplyTypeActivity() {
		super("款项类别", "货款", "服务费", "租金", "预付款", "其他");
	}
}
