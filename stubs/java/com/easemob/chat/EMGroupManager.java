// Stand-in for the EaseMob chat SDK (com.easemob.chat): the group manager. The app makes no group calls
// besides loading the groups after login.
package com.easemob.chat;

/**
 * 群组管理
 */
public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * 加载所有本地群组。The stand-in keeps groups in memory, so they are always loaded: nothing to do.
	 */
	public void loadAllGroups() {
	}
}
