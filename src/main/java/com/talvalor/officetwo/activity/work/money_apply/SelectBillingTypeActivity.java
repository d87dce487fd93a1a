/*
 * Supplies the title 发票类型 and two invoice kinds, which come back as key "1" or "2" with the chosen
 * name.
 */
package com.talvalor.officetwo.activity.work.money_apply;

/**
 * Picker for invoice types; it returns the chosen entry as the "key" and "val" extras together with
 * RESULT_OK.
 */
public class SelectBillingTypeActivity extends SelectTypeActivity {

	public SelectBillingTypeActivity() {
		super("发票类型", "增值税普通发票", "增值税专用发票");
	}
}
