/*
 * Full-screen image page that closes its activity when tapped. The "flag" extra on the hosting
 * activity's intent picks the source. With "0" it shows the user's own head picture, or a default
 * drawable chosen by sex when the stored head picture is just the server base address. Any other
 * flag loads the "path" argument appended to that base address.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.util.SharedPrefUtil;

public class Fragment_Big_Image extends Fragment{
	public ImageView view;
	String flag = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		flag = getActivity().getIntent().getStringExtra("flag");
		view = (ImageView) inflater.inflate(R.layout.big_photo_iv, null);
		view.setScaleType(ScaleType.FIT_CENTER);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Bundle bundle = this.getArguments();
		String path = bundle.getString("path");
		// Under flag "0" the path argument is loaded as given, without the base-address prefix.
		if ("0".equals(flag)) {
			if ("http://app.backend.example/".equals(SharedPrefUtil.getHeadPic())) {
				// A sex other than "1" or "2" leaves the image view empty.
				if ("1".equals(SharedPrefUtil.getSex()))
					view.setImageResource(R.drawable.man_default);
				else if ("2".equals(SharedPrefUtil.getSex()))
					view.setImageResource(R.drawable.woman_default);
			} else {
				Picasso.with(getActivity()).load(path).into(view);
			}
		} else {
			Picasso.with(getActivity()).load("http://app.backend.example/" + path).into(view);
		}
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
	
}
