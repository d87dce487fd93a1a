/*
 * Lazily opens the underwritingcard preferences file from the application context. It caches both
 * the file and one Editor in static fields, so every caller gets the same instances.
 */
package com.talvalor.officetwo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvalor.officetwo.application.BaseActivity;

public class SharedPreferencesHelper {
    private static SharedPreferences mSharedPreferences;

    private static SharedPreferences.Editor mEditor;

    public static final String APP_SHARD = "underwritingcard";

    /**
     * 获取SharedPreferences.
     *
     * @return
     */
    public static SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = BaseActivity.getAppContext().getSharedPreferences(APP_SHARD,
                    Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * 获取Editor.
     *
     * @return
     */
    public static SharedPreferences.Editor getEditor() {
        if (mEditor == null) {
            // The single cached Editor is shared, so edits from different callers are written
            // together by whichever caller next commits or applies.
            mEditor = getSharedPreferences().edit();
        }
        return mEditor;
    }
}
