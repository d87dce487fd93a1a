/*
 * Help screen that lists fixed questions grouped under section headings, with a title-bar link to
 * the feedback screen. initData pairs the title and content arrays by index into Item objects.
 * MyAdapter shows each item's question, and shows the heading only on the row where a new group
 * starts. Tapping a row does nothing.
 */
package com.talvalor.officetwo.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
	private TextView tv_title, tv_right;
	/**
	 * The heading repeats for each question because equal neighbouring headings form one group:
	 * title_01 to title_05 make one section, title_06 to title_16 a second, and the last two a
	 * third.
	 */
	public static final String title_01 = "管理员指南";
	public static final String title_02 = "管理员指南";
	public static final String title_03 = "管理员指南";
	public static final String title_04 = "管理员指南";
	public static final String title_05 = "管理员指南";
	public static final String title_06 = "员工指南";
	public static final String title_07 = "员工指南";
	public static final String title_08 = "员工指南";
	public static final String title_09 = "员工指南";
	public static final String title_10 = "员工指南";
	public static final String title_11 = "员工指南";
	public static final String title_12 = "员工指南";
	public static final String title_13 = "员工指南";
	public static final String title_14 = "员工指南";
	public static final String title_15 = "员工指南";
	public static final String title_16 = "员工指南";
	public static final String title_17 = "其他问题";
	public static final String title_18 = "其他问题";
	/**
	 * Must match content in length and order, since initData reads both arrays with the same
	 * index.
	 */
	String[] title = { title_01, title_02, title_03, title_04, title_05,
			title_06, title_07, title_08, title_09, title_10, title_11,
			title_12, title_13, title_14, title_15, title_16, title_17,
			title_18 };

	public static final String content_01 = "怎么设置部门、岗位";
	public static final String content_02 = "怎么审批新增员工";
	public static final String content_03 = "怎么设置考勤";
	public static final String content_04 = "怎么添加/删除团队管理员";
	public static final String content_05 = "怎么给员工分配岗位和部门";
	public static final String content_06 = "怎么为下级审批";
	public static final String content_07 = "怎么加入团队";
	public static final String content_08 = "怎么设置头像、个人信息";
	public static final String content_09 = "怎么查看点币详情";
	public static final String content_10 = "怎么发起聊天，语音通话";
	public static final String content_11 = "怎么快捷切换查看日程安排";
	public static final String content_12 = "怎么使用任务";
	public static final String content_13 = "怎么使用线索和线索池";
	public static final String content_14 = "怎么使用客户和客户池";
	public static final String content_15 = "怎么添加快捷功能";
	public static final String content_16 = "怎么快速邀请好友";
	public static final String content_17 = "团队管理员和部门管理员的区别";
	public static final String content_18 = "GPS定位不准，怎么办";
	String[] content = { content_01, content_02, content_03, content_04,
			content_05, content_06, content_07, content_08, content_09,
			content_10, content_11, content_12, content_13, content_14,
			content_15, content_16, content_17, content_18 };
	private LinearLayout ll_goback;
	private ListView lv;
	private MyAdapter adapter;
	private ArrayList<Item> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout also serves the clue source picker; only its title bar and lv views are used
		// here.
		setContentView(R.layout.activity_select_clue_source);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		doTitle();
		lv = (ListView) findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("帮助");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("意见反馈");
		tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.startActivity(HelpActivity.this, FeedbackActivity.class);
			}
		});
	}

	private void initEvent() {

	}

	private void initData() {
		// The loop runs to title.length, so a content array shorter than title would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < title.length; i++) {
			Item item = new Item();
			item.title = title[i];
			item.content = content[i];
			list.add(item);
		}
		adapter = new MyAdapter(list, this);
		lv.setAdapter(adapter);
	}

	/**
	 * Returns the chosen id and title to the caller with RESULT_OK, then closes the screen.
	 */
	private void goBace(String id, String title) {
		Intent inPos = new Intent();
		inPos.putExtra("id", id);
		inPos.putExtra("title", title);
		setResult(RESULT_OK, inPos);
		finish();
	}

	public static class Item {
		/**
		 * initData never sets this, so it stays null for every help item.
		 */
		public String id;
		public String title;
		public String content;
	}

	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Item> mItemList;

		public MyAdapter(ArrayList<Item> list, Context context) {
			this.mItemList = list;
			this.mContext = context;
		}

		public void update(ArrayList<Item> list) {
			this.mItemList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Item item = mItemList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_help, null);
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.item_ll);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.item_tvContent);
				holder.v = convertView.findViewById(R.id.v);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(item.title);
			holder.tv_content.setText(item.content);
			// The heading shows on the first row and on any row whose heading differs from the row
			// above. For example, position 5 ("员工指南") follows position 4 ("管理员指南"), so its heading
			// shows; position 6 repeats position 5, so its heading is hidden.
			String title = item.title;
			if(0==position){
				holder.tv_title.setVisibility(View.VISIBLE);
			}else if(TextUtils.isEmpty(item.title)){
				
			}else{
				// Compares with the activity's list, which is the same list this adapter received
				// in initData.
				if (title.equals(list.get(position - 1).title)) {
					holder.tv_title.setVisibility(View.GONE);
				} else {
					holder.tv_title.setVisibility(View.VISIBLE);
				}
			}
			// Set again on every bind. The listener body is empty, so taps on a row have no
			// effect.
			holder.ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv_title;
		TextView tv_content;
		View v;
	}

	/**
	 * Closes the screen through ActivityUtil when the view is the title-bar back button; other ids
	 * are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}
}
