/*
 * Supplies the title 现金用途 and five advance purposes; the last one, 其他, comes back as key "5".
 */
package com.talvalor.officetwo.activity.work.money_apply;

/**
 * Picker for what a cash advance is for; it returns the chosen entry as the "key" and "val" extras together with
 * RESULT_OK.
 */
public class SelectMoneyPreTypeActivity extends SelectTypeActivity {

	public SelectMoneyPreTypeActivity() {
		super("现金用途", "差旅借款", "采购借款", "业务招待", "备用金", "其他");
	}
}
