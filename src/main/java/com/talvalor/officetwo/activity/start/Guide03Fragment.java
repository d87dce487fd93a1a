/*
 * Provides the last guide page: tapping its image opens LoginActivity and closes the host
 * activity. It also offers a helper that decodes a raw resource into a lower-memory bitmap and a
 * setter for the guide image.
 */
package com.talvalor.officetwo.activity.start;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.util.ActivityUtil;

import java.io.InputStream;

public class Guide03Fragment extends Fragment {
	private ImageView ivGuide;
	private TextView tvGo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout parameters set on the layout's root element
		// are not applied.
		View view = inflater.inflate(R.layout.fragment_guide_03, null);
		ivGuide = (ImageView) view.findViewById(R.id.iv_guide_03);
		tvGo = (TextView) view.findViewById(R.id.tv_go);
		ivGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityUtil.startActivity(getActivity(), LoginActivity.class);
				getActivity().finish();
			}
		});
		return view;
	}
	
	public static Bitmap readBitMap(Context context, int resId){  
	    BitmapFactory.Options opt = new BitmapFactory.Options();  
	    // RGB_565 uses 2 bytes per pixel instead of 4, halving memory for an opaque image; the
	    // purgeable and input-shareable flags let the system reclaim the decoded pixels.
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;   
	    opt.inPurgeable = true;  
	    opt.inInputShareable = true;  
	    //获取资源图片  
	    InputStream is = context.getResources().openRawResource(resId);  
	    return BitmapFactory.decodeStream(is,null,opt);  
	}
	
    /**
     * Valid only after onCreateView has set ivGuide.
     */
    public void setGuideImageView(int res){
    	ivGuide.setImageResource(res);
    }
}
