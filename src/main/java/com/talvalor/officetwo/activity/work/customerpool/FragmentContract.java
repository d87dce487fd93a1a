package com.talvalor.officetwo.activity.work.customerpool;

import android.support.v4.app.Fragment;

/**
 * 合同列表管理类
 * 
 */
public class FragmentContract extends Fragment {

}
