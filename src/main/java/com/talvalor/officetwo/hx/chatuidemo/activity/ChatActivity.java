// The chat screen: the conversation of the logged-in user with one other user (extra "userId", the other
// user's chat name, i.e. mobile number), and a box to send text through the EaseMob chat manager, a place
// (picked on BaiduMapActivity) or a file (picked by the phone's file picker). A place or a file in the
// conversation opens on BaiduMapActivity or ShowNormalFileActivity.
package com.talvalor.officetwo.hx.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity {

	/**
	 * These request codes tell the two results apart in onActivityResult: 1 is a place from
	 * BaiduMapActivity, 2 a file from the system picker.
	 */
	private static final int REQUEST_CODE_MAP = 1;
	private static final int REQUEST_CODE_FILE = 2;

	private TextView tv_title;
	private LinearLayout ll_goback;
	private ListView lv;
	private EditText et_sendmessage;
	/** 对方的用户名 (手机号) */
	private String toChatUsername;
	/**
	 * MessageAdapter reads this field on every call; refresh replaces it with the conversation's
	 * messages before notifyDataSetChanged.
	 */
	private List<EMMessage> mList = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The other user's chat name becomes both the title and the receiver of every message sent
		// from here.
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
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageBody body = mList.get(position).getBody();
				if (body instanceof LocationMessageBody) {
					LocationMessageBody location = (LocationMessageBody) body;
					Intent intent = new Intent(ChatActivity.this, BaiduMapActivity.class);
					// The coordinates and address go out under the same extra keys that
					// onActivityResult reads back from a picked place.
					intent.putExtra("latitude", location.getLatitude());
					intent.putExtra("longitude", location.getLongitude());
					intent.putExtra("address", location.getAddress());
					startActivity(intent);
				} else if (body instanceof FileMessageBody) {
					Intent intent = new Intent(ChatActivity.this, ShowNormalFileActivity.class);
					intent.putExtra("msgbody", (FileMessageBody) body);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The messages are re-read on every resume, so anything that arrived while the map or file
		// picker was on top appears on return.
		refresh();
	}

	/** 重新读取会话中的消息 */
	private void refresh() {
		// The list is taken as the conversation returns it, and the view then jumps to the last
		// (newest) message.
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		mList = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		if (mList.size() > 0) {
			lv.setSelection(mList.size() - 1);
		}
	}

	/** 发送消息：文本、位置或文件 */
	private void send(EMMessage.Type type, MessageBody body) {
		// Each caller pairs the type with a matching body: TXT with TextMessageBody, LOCATION with
		// LocationMessageBody, FILE with NormalFileMessageBody.
		EMMessage message = EMMessage.createSendMessage(type);
		message.addBody(body);
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The result is moved onto the UI thread before the list is reloaded or a toast is
				// shown; on success refresh shows the sent message.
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

	/**
	 * Dispatches by view id: back finishes the screen, send posts the typed text, and the location
	 * and file buttons open a picker whose result arrives in onActivityResult.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString().trim();
			// Text is trimmed first, so blank or whitespace-only input only shows a prompt, sends
			// nothing and leaves the box as it was.
			if (TextUtils.isEmpty(content)) {
				toast("请输入消息内容");
				return;
			}
			// The box is cleared before the send result is known, so a failed send leaves only the
			// failure toast.
			et_sendmessage.setText("");
			send(EMMessage.Type.TXT, new TextMessageBody(content));
			break;
		case R.id.btn_location:
			startActivityForResult(new Intent(this, BaiduMapActivity.class), REQUEST_CODE_MAP);
			break;
		case R.id.btn_file:
			// CATEGORY_OPENABLE with any MIME type asks only for items that can be opened as a
			// stream, which copyToCache depends on.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or any result other than RESULT_OK, sends nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_MAP) {// 选好的位置
			// The place arrives as extras; a missing latitude or longitude becomes 0.
			send(EMMessage.Type.LOCATION, new LocationMessageBody(data.getStringExtra("address"),
					data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
		} else if (requestCode == REQUEST_CODE_FILE) {// 选好的文件 (a content: or file: Uri)
			Uri uri = data.getData();
			// A file: Uri already names a path; anything else, such as a content: Uri, is first
			// copied into the cache directory because the message body is built from a File; a
			// null copy ends in the failure toast.
			File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : copyToCache(uri);
			if (file != null) {
				send(EMMessage.Type.FILE, new NormalFileMessageBody(file));
			} else {
				toast("发送失败");
			}
		}
	}

	/** 把选中的内容复制到缓存目录，返回该文件；失败时返回 null */
	private File copyToCache(Uri uri) {
		String name = "file";
		Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				// getName keeps only the last path part, so a display name like "a/b.pdf" still
				// lands directly in the cache directory as "b.pdf".
				name = new File(cursor.getString(0)).getName();
			}
			cursor.close();
		}
		// Copies are named by display name, so a later file with the same name overwrites the
		// earlier copy.
		File file = new File(getCacheDir(), name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				// Both streams are closed in finally on every path, and errors while closing are
				// ignored.
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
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
			// The time is shown as year-month-day and hour:minute in 24-hour form.
			vh.tv_time.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getMsgTime()));
			MessageBody body = message.getBody();
			// Location and file bodies show a bracketed label with the address or file name; every
			// other body is read as text.
			if (body instanceof LocationMessageBody) {
				vh.tv_content.setText("[位置] " + ((LocationMessageBody) body).getAddress());
			} else if (body instanceof NormalFileMessageBody) {
				vh.tv_content.setText("[文件] " + ((NormalFileMessageBody) body).getFileName());
			} else {
				vh.tv_content.setText(((TextMessageBody) body).getMessage());
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_from, tv_time, tv_content;
	}
}
