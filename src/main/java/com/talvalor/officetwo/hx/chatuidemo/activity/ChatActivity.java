// The chat screen: the conversation of the logged-in user with one other user (extra "userId", the other
// user's chat name, i.e. mobile number), and a box to send text through the EaseMob chat manager.
package com.talvalor.officetwo.hx.chatuidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity {

	private TextView tv_title;
	private LinearLayout ll_goback;
	private ListView lv;
	private EditText et_sendmessage;
	/** 对方的用户名 (手机号) */
	private String toChatUsername;
	private List<EMMessage> mList = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(toChatUsername);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.lv);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new MessageAdapter(this);
		lv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** 重新读取会话中的消息 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		mList = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		if (mList.size() > 0) {
			lv.setSelection(mList.size() - 1);
		}
	}

	/** 发送文本消息 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						toast("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				toast("请输入消息内容");
				return;
			}
			et_sendmessage.setText("");
			sendText(content);
			break;
		default:
			break;
		}
	}

	class MessageAdapter extends BaseAdapter {
		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, null);
				vh = new ViewHolder();
				vh.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			EMMessage message = mList.get(position);
			// 自己发的显示"我"，对方发的显示对方的用户名
			if (message.getFrom().equals(EMChatManager.getInstance().getCurrentUser())) {
				vh.tv_from.setText("我");
			} else {
				vh.tv_from.setText(message.getFrom());
			}
			vh.tv_time.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getMsgTime()));
			vh.tv_content.setText(((TextMessageBody) message.getBody()).getMessage());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_from, tv_time, tv_content;
	}
}
