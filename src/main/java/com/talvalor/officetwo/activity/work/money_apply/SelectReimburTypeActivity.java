/*
 * Supplies the title 报销类型 and seven reimbursement kinds; 其他, the seventh entry, returns key "7"
 * with its text.
 */
package com.talvalor.officetwo.activity.work.money_apply;

/**
 * Picker for reimbursement types; it returns the chosen entry as the "key" and "val" extras together with
 * RESULT_OK.
 */
public class SelectReimburTypeActivity extends SelectTypeActivity {

	public SelectReimburTypeActivity() {
		super("报销类型", "差旅费", "交通费", "餐饮费", "办公费", "通讯费", "招待费", "其他");
	}
}
