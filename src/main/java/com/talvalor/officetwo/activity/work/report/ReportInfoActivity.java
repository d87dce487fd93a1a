/*
 * Shows one daily, weekly or monthly work report fetched from the server, lets the viewer post a
 * comment on it, and opens either the matching edit screen or the reward screen. onCreate binds
 * the views, copies the intent extras into fields, then calls load(). On success, load() hands the
 * parsed JSON to setData, which fills the text views and sets a new MyAdapter over the returned
 * comments. sendComment and onActivityResult both call load() again, so the screen is re-read from
 * the server after a change. A Handler replays the reward icon's animation every five seconds
 * until onDestroy removes its runnable.
 */
package com.talvalor.officetwo.activity.work.report;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.contacts.UserInfoActivity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ReportCommentBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReportInfoActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title,tv_name,tv_dept,tv_time,tv_summary,tv_plan,tv_advice,tv_commentNum,tv_titleSummary,tv_titlePlan,
	tv_titleAdvice,tv_dataType01,tv_dataType02,tv_edit;
	private ImageCircleView img_head;
	private ImageView img_except;
	private LinearLayout ll_goback,ll_comment;
	private EditText et;
	private mListView listview;
	private MyAdapter adapter;
	ScrollView scrollView ;
	/**
	 * Any other value, including null when the extra is absent, leaves ll_comment with the
	 * visibility the layout declares.
	 */
	String flag="";//1隐藏评论栏  2显示评论栏
	/**
	 * Not interpreted here; load() sends it unchanged as the "flag" request parameter.
	 */
	String type="";
	String userID="",tag = "";//tag=1显示打赏图标并隐藏编辑按钮
	/**
	 * reportType "1", "2" or "3" selects the day, week or month variant for section titles, date
	 * rows, page title and the edit screen; other values match none of the branches.
	 */
	String reportID="",reportType="";
	private List<ReportCommentBean> mList = new ArrayList<ReportCommentBean>();
	/**
	 * Filled by setData and forwarded to ExceptionalActivity; they stay empty strings until a load
	 * succeeds.
	 */
	private String img_url="",name="",receiver_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_info);
		// initView must run before initData, because initData toggles img_except and tv_edit; load
		// runs last because its callback writes into the bound views.
		initView();
		initData();
		load();
	}
	private void initView() {
		doTitle();
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		img_head = (ImageCircleView) findViewById(R.id.img_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_summary = (TextView) findViewById(R.id.tv_summary);
		tv_plan = (TextView) findViewById(R.id.tv_plan);
		tv_advice = (TextView) findViewById(R.id.tv_advice);
		tv_commentNum = (TextView) findViewById(R.id.tv_commentNum);
		tv_titleSummary = (TextView) findViewById(R.id.tv_titleSummary);
		tv_titlePlan = (TextView) findViewById(R.id.tv_titlePlan);
		tv_titleAdvice = (TextView) findViewById(R.id.tv_titleAdvice);
		img_except = (ImageView) findViewById(R.id.img_except);
		img_except.setOnClickListener(this);
		tv_dataType01 = (TextView) findViewById(R.id.tv_dataType01);
		tv_dataType02 = (TextView) findViewById(R.id.tv_dataType02);
		listview = (mListView) findViewById(R.id.lv);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		et = (EditText) findViewById(R.id.et);
		findViewById(R.id.tv_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog();
			}
		});
		shake = AnimationUtils.loadAnimation(this, R.anim.img_report_reward); // 加载动画资源  
		shake.reset();
		shake.setFillAfter(true);// 动画执行完后是否停留在执行完的状态   
		img_except.startAnimation(shake);//开始动画 
		// The first replay comes five seconds after setup; the runnable re-posts itself, so the
		// chain continues until onDestroy removes it.
		handler.postDelayed(runnable, 5000);//每隔5s循环执行run方法  
		
	}
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_edit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_edit.setText(R.string.edit);
		tv_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All three branches use request code 200, which onActivityResult matches; for any
				// other reportType, tapping edit does nothing.
				if ("1".equals(reportType)) {
					Intent intent = new Intent();
					intent.setClass(ReportInfoActivity.this, UpdataDayReportActivity.class);
					intent.putExtra("reportID", reportID);
					startActivityForResult(intent, 200);
				}else if ("2".equals(reportType)) {
					Intent intent = new Intent();
					intent.setClass(ReportInfoActivity.this, UpdataWeekReportActivity.class);
					intent.putExtra("reportID", reportID);
					startActivityForResult(intent, 200);
				}else if ("3".equals(reportType)) {
					Intent intent = new Intent();
					intent.setClass(ReportInfoActivity.this, UpdataMonthReportActivity.class);
					intent.putExtra("reportID", reportID);
					startActivityForResult(intent, 200);
				}
			}
		});
	}
	private void initData() {
		type  = getIntent().getStringExtra("type");
		flag  = getIntent().getStringExtra("flag");
		userID = getIntent().getStringExtra("userID");
		reportID = getIntent().getStringExtra("reportID");
		reportType = getIntent().getStringExtra("reportType");
		tag = getIntent().getStringExtra("tag");
		// The literal is on the left of equals, so a missing (null) extra is safe and falls to the
		// else branch: edit shown, reward icon hidden.
		if ("1".equals(tag)) {
			img_except.setVisibility(View.VISIBLE);
			tv_edit.setVisibility(View.GONE);
		}else {
			img_except.setVisibility(View.GONE);
			tv_edit.setVisibility(View.VISIBLE);
		}
		if ("1".equals(reportType)) {
			tv_titleSummary.setText("今日工作总结");
			tv_titlePlan.setText("明日工作计划");
			tv_titleAdvice.setText("工作建议");
		}else if ("2".equals(reportType)) {
			tv_titleSummary.setText("本周工作总结");
			tv_titlePlan.setText("下周工作计划");
			tv_titleAdvice.setText("工作建议");
		}else if ("3".equals(reportType)) {
			tv_titleSummary.setText("本月工作总结");
			tv_titlePlan.setText("下月工作计划");
			tv_titleAdvice.setText("工作建议");
		}
		if ("1".equals(flag)) {
			ll_comment.setVisibility(View.GONE);
		}else if ("2".equals(flag)) {
			ll_comment.setVisibility(View.VISIBLE);
		}
	}
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workhub.example/apis/work-report/detail-report";
		params.put("id", reportID);
		params.put("user_id", userID);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("flag", type);
		// The progress dialog is dismissed in both callbacks, so it never outlives the request.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					// The body is decoded with the platform default charset. Parse errors and
					// exceptions thrown by setData are only printed, which leaves the views as
					// they were.
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(ReportInfoActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	private void setData(JSONObject obj) throws Exception {
		// getString returns the text form of "result" even when it is a nested object, so
		// re-parsing yields the report object.
		JSONObject o = new JSONObject(obj.getString("result"));
		//head_pic
		Picasso.with(this).load("http://app.workhub.example/" + o.getString("head_pic")).into(img_head);
		img_url = o.getString("head_pic");
		tv_name.setText(o.getString("username"));
		name = o.getString("username");
		// The literal text "null" is treated as "no department", and tv_dept then keeps its
		// previous text.
		if (!"null".equals(o.getString("departmentname")) && (o.getString("departmentname")!=null)) {
			String dept = o.getString("departmentname");
			tv_dept.setText("(" + dept + ")");
		}
		tv_time.setText(o.getString("created_at")); 
		tv_summary.setText(o.getString("summary"));
		tv_plan.setText(o.getString("plain"));
		tv_advice.setText(o.getString("advice"));
		String commentNum = o.getString("total_comment");
		tv_commentNum.setText("评论  (" + commentNum + ")");
		receiver_id = o.getString("user_id");//被赞人的ID
		String commentJson = o.getString("comment");
		// The comment list is replaced wholesale and a new adapter is set, so a reload after
		// posting shows the server's current comments.
		mList = JSON.parseArray(commentJson, ReportCommentBean.class);
		adapter = new MyAdapter(this, mList);
		listview.setAdapter(adapter);
		//数据类型
		if ("1".equals(reportType)) {
			tv_title.setText("日报");
			tv_dataType01.setText("工作日期");
			// begin_date is parsed as yyyy-MM-dd and shown as month and day, followed by whatever
			// DateUtil.StringData returns for the same date.
			tv_dataType02.setText(DateUtil.changeDateStr((o.getString("begin_date")), "yyyy-MM-dd", "MM月dd日") 
					+" "+ DateUtil.StringData(o.getString("begin_date"), "yyyy-MM-dd"));
		}else if ("2".equals(reportType)) {
			tv_title.setText("周报");
			tv_dataType01.setText("工作周期");
			// A week shows the begin date and the end date, each formatted as in the daily case,
			// joined by "-".
			tv_dataType02.setText(DateUtil.changeDateStr((o.getString("begin_date")), "yyyy-MM-dd", "MM月dd日") 
					+" "+ DateUtil.StringData(o.getString("begin_date"), "yyyy-MM-dd") +"-"+ DateUtil.changeDateStr((o.getString("end_date")), "yyyy-MM-dd", "MM月dd日") 
					+" "+ DateUtil.StringData(o.getString("end_date"), "yyyy-MM-dd"));
		}else if ("3".equals(reportType)) {
			tv_title.setText("月报");
			tv_dataType01.setText("工作月份");
			tv_dataType02.setText(DateUtil.changeDateStr((o.getString("begin_date")), "yyyy-MM-dd", "MM月"));
		}
		//ScrollView显示在最顶端
		scrollView.scrollTo(0, 0);
	}
	
	/**
	 * Builds a confirmation dialog from dialog_del; only the right button calls sendComment, and
	 * the left one only cancels.
	 */
	private void dialog() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText(R.string.determine_send_comment);
		final Dialog dialog = new Dialog(this,R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// sendComment reads the EditText itself, so cancelling the dialog afterwards does
				// not affect what is sent.
				sendComment(); 
				dialog.cancel();
			}
		});
	}
	
	private void sendComment() {
		String comment = et.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input counts as empty and no request is
		// made.
		if (TextUtils.isEmpty(comment)) {
			toast("请输入评论");
		}else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.workhub.example/apis/work-report/add-comment";
			params.put("id", reportID);
			// user_id here is the logged-in user from shared preferences, while load() sends the
			// report owner's userID taken from the intent.
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("content", comment);
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// This runs before the success check, so it is also called for successful
						// responses.
						JsonUtil.toastWrongMsg(ReportInfoActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							load();
						} 
						// The input is cleared after any parseable response, successful or not; on
						// a network failure the text stays so it can be resent.
						et.setText("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});
		}
	}
	
	/**
	 * Assigned in initView before the runnable is first posted, so run() never sees it null.
	 */
	Animation shake;
	/**
	 * Created during field initialisation on the main thread, so posted runnables run on the UI
	 * thread and can touch img_except.
	 */
	Handler handler = new Handler(); // 用于循环执行
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 每次执行同样的动画  
			img_except.startAnimation(shake);
			// 5s后继续执行该 Runnable  
			handler.postDelayed(this, 5000);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. The editor's flag "1" reloads the report, and "2"
		// closes this screen with RESULT_OK for the caller.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 200:
					if (data != null) {
						String flag = data.getExtras().getString("flag");
						if ("1".equals(flag)) {
							load();
						}else if ("2".equals(flag)) {
							setResult(RESULT_OK);
							finish();
						}
					}
					break;
				default:
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.titlebar_left_ll:
				// Every exit path reports RESULT_OK to the caller, whether or not anything
				// changed.
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;
			case R.id.img_except:
				// These values come from the last successful setData; before that, empty strings
				// are sent.
				intent.putExtra("img_url", img_url);
				intent.putExtra("name", name);
				intent.putExtra("receiver_id", receiver_id);
				intent.setClass(this, ExceptionalActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		ActivityUtil.finish(this);
	}
	@Override
	protected void onDestroy() {
		// Removing the runnable breaks the five-second re-post chain; without this, the handler
		// would keep animating a destroyed view.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	/**
	 * Holds the list it is given rather than a copy, and reads it in getCount, getItem and
	 * getView.
	 */
	public class MyAdapter extends BaseAdapter {
		List<ReportCommentBean> data;
		Context mContext;
		
		MyAdapter(Context context, List<ReportCommentBean> list) {
			this.mContext = context;
			this.data = list;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id; no stable ids come from the beans.
			return arg0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final ReportCommentBean item = (ReportCommentBean) getItem(position);
			ViewHolder vh;
			// Inflates and caches the child views in a ViewHolder only for a new row; a recycled
			// row reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report_comment, null);
				vh = new ViewHolder();
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				vh.tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);
				vh.tv_comment = (TextView) convertView.findViewById(R.id.item_tv_comment);
				vh.img_head = (ImageCircleView) convertView.findViewById(R.id.item_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Only row 0 is explicitly set visible; other rows keep the visibility of the inflated
			// or recycled view.
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_name.setText(item.getComment_user_name());
			vh.tv_time.setText(item.getCreated_at());
			vh.tv_comment.setText(item.getContent());
			Picasso.with(ReportInfoActivity.this).load("http://app.workhub.example/" + item.getComment_user_pic()).into(vh.img_head);
			// A new listener is attached on every bind, so a recycled row always opens the item it
			// currently shows.
			vh.tv_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(ReportInfoActivity.this, UserInfoActivity.class);
					// Passes the comment bean's getId() as the "id" extra to UserInfoActivity.
					intent.putExtra("id", item.getId());
					startActivity(intent);
				}
			});
				return convertView;
		}
	}
		
	/**
	 * Static, so it holds no reference to the activity; it only caches the four row views looked
	 * up once per inflated row.
	 */
	private static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_comment;
		ImageCircleView img_head;
	}
	
	
}
