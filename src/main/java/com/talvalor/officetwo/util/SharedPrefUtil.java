/*
 * Persists the signed-in user's profile, company and department details, plus several one-time
 * guide flags, in a single private preferences file. Each value has a setter that writes
 * immediately with commit() and a getter with a fixed default, so a read after a setter returns
 * the new value. Strings default to empty, login defaults to false, and every first-use or guide
 * flag defaults to true until it is explicitly set to false.
 */
package com.talvalor.officetwo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvalor.officetwo.application.BaseApplication;

public class SharedPrefUtil {

	/**
	 * Created when the class is first loaded, so BaseApplication.getInstance() must already return
	 * the running application by then.
	 */
	private static final SharedPreferences prefs = BaseApplication.getInstance()
			.getSharedPreferences("269", Context.MODE_PRIVATE);

	// 是否第一次使用app
	public static void setFirstUse(boolean isFirstUse) {
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		prefs.edit().putBoolean("isFirstUse", isFirstUse).commit();
	}

	public static boolean getFirstUse() {
		// A fresh install has no such key, so it reads as first use.
		return prefs.getBoolean("isFirstUse", true);
	}
	// 是否第一次使用首页
	public static void setHomeGuide(boolean isFirstUse) {
		// Stored under homeGuide, which is a separate flag from isFirstUse despite the parameter
		// name.
		prefs.edit().putBoolean("homeGuide", isFirstUse).commit();
	}

	public static boolean getHomeGuide() {
		return prefs.getBoolean("homeGuide", true);
	}

	// 是否是第一次登录
	public static void setFirstLogin(boolean isFirstUse) {
		prefs.edit().putBoolean("isFirstLogin", isFirstUse).commit();
	}

	public static boolean getFirstLogin() {
		return prefs.getBoolean("isFirstLogin", true);
	}

	// 是否已经登录
	public static void setLogined(boolean isLogined) {
		prefs.edit().putBoolean("is_logined", isLogined).commit();
	}

	public static boolean getIsLogined() {
		// Unlike the first-use flags, this one defaults to false, so a fresh install reads as
		// signed out.
		return prefs.getBoolean("is_logined", false);
	}
	// 用户ID
	public static void setUserID(String value) {
		prefs.edit().putString("userID", value).commit();
	}

	public static String getUserID() {
		// An empty string means no user ID has been stored; callers cannot tell this apart from an
		// explicitly stored empty value.
		return prefs.getString("userID", "");
	}

	// 用户姓名
	public static void setUserName(String value) {
		prefs.edit().putString("userName", value).commit();
	}

	public static String getUserName() {
		return prefs.getString("userName", "");
	}

    //  金币余额
    public static void setCoinNum(String value) {
        // The balance is stored as text, so any numeric use must parse it.
        prefs.edit().putString("coinNum", value).commit();
    }

    public static String getCoinNum() {
        return prefs.getString("coinNum", "");
    }

	// 用户性别
	public static void setSex(String value) {
		prefs.edit().putString("sex", value).commit();
	}

	public static String getSex() {
		return prefs.getString("sex", "");
	}

	// 用户密码
	public static void setPwd(String value) {
		prefs.edit().putString("pwd", value).commit();
	}

	public static String getPwd() {
		return prefs.getString("pwd", "");
	}

	// 手机号
	public static void setPhone(String value) {
		prefs.edit().putString("phone", value).commit();
	}

	public static String getPhone() {
		return prefs.getString("phone", "");
	}

	// 公司id
	public static void setCompID(String value) {
		prefs.edit().putString("compID", value).commit();
	}

	public static String getCompID() {
		return prefs.getString("compID", "");
	}

	// 公司名称
	public static void setCompName(String value) {
		prefs.edit().putString("compName", value).commit();
	}

	public static String getCompName() {
		return prefs.getString("compName", "");
	}

	// 用户头像
	public static void setHeadPic(String value) {
		prefs.edit().putString("headPic", value).commit();
	}

	public static String getHeadPic() {
		return prefs.getString("headPic", "");
	}

	// 创建管理员
	public static void setAdmin(String value) {
		prefs.edit().putString("admin", value).commit();
	}

	public static String getAdmin() {
		return prefs.getString("admin", "");
	}

	// 团队认证状态
    public static void setCompStatus(String value) {
		prefs.edit().putString("compStatus", value).commit();
	}

	public static String getCompStatus() {
		return prefs.getString("compStatus", "");
	}

	//个性签名
    public static void setMood(String value) {
		prefs.edit().putString("mood", value).commit();
	}

	public static String getMood() {
		return prefs.getString("mood", "");
	}

	//邀请码

    public static void setInviteCode(String mInviteCode) {
		prefs.edit().putString("InviteCode", mInviteCode).commit();
	}

	public static String getInviteCode() {
		return prefs.getString("InviteCode", "");
	}

	//岗位缩写
	public static void setShortKey(String key) {
		// The getter and setter both use the key shortcutKey, so the method names and the stored
		// key differ.
		prefs.edit().putString("shortcutKey", key).commit();
	}

	public static String getShortKey() {
		return prefs.getString("shortcutKey", "");
	}

	//部门名称
	public static void setDepartName(String name) {
		prefs.edit().putString("departName", name).commit();
	}

	public static String getDepartName() {
		return prefs.getString("departName", "");
	}

	//部门Id
	public static void setDepartId(String id) {
		prefs.edit().putString("departId", id).commit();
	}

	public static String getDepartId() {
		return prefs.getString("departId", "");
	}

	//team内   是不是部门领导
	public static void setIsLeader(String isLeader) {
		// Kept as a string rather than a boolean, so its meaning depends on the text the caller
		// stores.
		prefs.edit().putString("isleader", isLeader).commit();
	}

	public static String getIsLeader() {
		return prefs.getString("isleader", "");
	}

    // 是否是第一次单位认证
    public static void setOrg_01(boolean isFirstUse) {
        // The three Org flags use the keys homeGuide_01 to homeGuide_03, separate from the
        // homeGuide key used by setHomeGuide, so each flag is cleared on its own.
        prefs.edit().putBoolean("homeGuide_01", isFirstUse).commit();
    }

    public static boolean getOrg_01() {
        return prefs.getBoolean("homeGuide_01", true);
    }

    // 是否是第一次单位认证
    public static void setOrg_02(boolean isFirstUse) {
        prefs.edit().putBoolean("homeGuide_02", isFirstUse).commit();
    }

    public static boolean getOrg_02() {
        return prefs.getBoolean("homeGuide_02", true);
    }

    // 是否是第一次单位认证
    public static void setOrg_03(boolean isFirstUse) {
        prefs.edit().putBoolean("homeGuide_03", isFirstUse).commit();
    }

    public static boolean getOrg_03() {
        return prefs.getBoolean("homeGuide_03", true);
    }


}
