/*
 * Builds and shows a two-button dialog from the myDialog style and the dialog_common2 layout. The
 * latest dialog is kept in a static field so that cancleDialog2 can close it later from anywhere.
 */
package com.talvalor.officetwo.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.officetwo.R;

public class DialogUtil {

	private static Dialog dialog2;
	private static Dialog showDialog;
	private static Dialog shareDialog;
	private static Dialog dialogSelecPic;
	private static Dialog dialogSignIn;
	private static Dialog dptDelDialog;
	private static Dialog versionDialog;
	private static Dialog loadingDialog;
	private static ImageView ivPic;
	
	/** 
	 * 带两个按钮的dialog
	 *
	 *@param context
	 *@param title 传空String不显示
	 *@param content
	 *@param btnleft
	 *@param btnright
	 *@param listener
	 */
	public static void  dialog2(Context context,String title,String content,String btnleft,String btnright,View.OnClickListener listener){
		// Each call replaces the stored dialog, so cancleDialog2 reaches only the most recently
		// shown one.
		dialog2 = new Dialog(context,R.style.myDialog);
		dialog2.setContentView(R.layout.dialog_common2);
		TextView dialog_title = (TextView) dialog2.findViewById(R.id.dialog_title);
		if(TextUtils.isEmpty(title))
		{
			dialog_title.setVisibility(View.GONE);
		}
		else
		{
			dialog_title.setVisibility(View.VISIBLE);
			dialog_title.setText(title);
		}
		TextView dialog_content = (TextView) dialog2.findViewById(R.id.dialog_content);
		Button btn_left = (Button)dialog2.findViewById(R.id.dialog_btn_left);
		Button btn_right = (Button)dialog2.findViewById(R.id.dialog_btn_right);
		// Both buttons share one listener, so the listener must tell them apart by the clicked
		// view's id.
		btn_left.setOnClickListener(listener);
		btn_right.setOnClickListener(listener);
		dialog_content.setText(content);
		btn_left.setText(btnleft);
		btn_right.setText(btnright);
		// Touching outside the dialog also dismisses it, without calling the listener.
		dialog2.setCanceledOnTouchOutside(true);
		dialog2.show();
	}

	public static void cancleDialog2()
	{
		// Does nothing if no dialog has been shown yet.
		if(dialog2 != null)
			dialog2.cancel();
	}
	
	
}
