/*
 * Inflates the customer details layout and keeps references to six text views: company name, VIP
 * flag, level, industry, nature and address. onCreateView looks up the views in initView before
 * calling initData, so the views exist by the time initData runs.
 */
package com.talvalor.officetwo.activity.work.customerpool;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalor.officetwo.R;

/**
 * 客户资料管理类
 * 
 */
public class FragmentData extends Fragment {

	private TextView tv_com_name;

	private TextView tv_isvip;


	private TextView tv_level;
   

	/**
	 * initView binds this field to R.id.tv_com_industry.
	 */
	private TextView tv_pos;

	private TextView tv_address;
	
	/**
	 * initView binds this field to R.id.tv_com_nature.
	 */
	private TextView tv_xz;

	View view;
	Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_data, null);
		mContext = getActivity();
		initView(view);
		initData();
		return view;
	}

	private void initData() {

	}

	private void initView(View view) {
		tv_com_name = (TextView) view.findViewById(R.id.tv_com_name);
		tv_isvip = (TextView) view.findViewById(R.id.tv_isvip);
		tv_level = (TextView) view.findViewById(R.id.tv_level);
		tv_pos = (TextView) view.findViewById(R.id.tv_com_industry);
		tv_xz = (TextView) view.findViewById(R.id.tv_com_nature);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
	}

}
