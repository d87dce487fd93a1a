// The app's chat helper: keeps the chat contact list in memory.
package com.talvalor.officetwo.hx.applib.controller;

import com.talvalor.officetwo.hx.chatuidemo.domain.User;

import java.util.Map;

/**
 * 环信帮助类，保存内存中的联系人
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/** 内存中的联系人，按用户名 */
	private Map<String, User> contactList;

	/**
	 * 设置内存中的联系人
	 */
	public void setContactList(Map<String, User> contactList) {
		// The caller's map is kept as it is, not copied, so later changes to it show up here.
		this.contactList = contactList;
	}

	@Override
	protected void reset() {
		// HXSDKHelper.logout calls this after a successful logout, so no contacts outlive the
		// session.
		contactList = null;
	}
}
