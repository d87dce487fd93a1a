// Stand-in for the EaseMob chat SDK (com.easemob.chat): the chat manager. No network: the "server" is this
// class's memory. Login always answers success; conversations are kept in a static map, per user, keyed by the
// other user's name; a message sent is filed under the conversations of both users, so each sees it after
// logging in (a file is uploaded first: a copy kept in the temporary folder, its remote URL); answers come on
// the main looper, as the real SDK's worker thread would deliver them later.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天管理
 */
public class EMChatManager {

	/** 下载失败的错误码 */
	private static final int ERROR_FILE_DOWNLOAD = 303;

	/** 上传失败的错误码 */
	private static final int ERROR_FILE_UPLOAD = 302;

	/** 未登录时发送消息的错误码 */
	private static final int ERROR_NOT_LOGIN = 201;

	private static final EMChatManager instance = new EMChatManager();

	/** 会话：用户 -> (对方用户名 -> 会话)，so that a message sent is kept in the conversations of both sides. */
	private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();

	/** 用户昵称：用户名 -> 昵称 */
	private static final Map<String, String> nicks = new HashMap<String, String>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * 登录聊天服务器。The stand-in keeps no accounts (the app registers none), so every login succeeds.
	 */
	public void login(final String username, String password, final EMCallBack callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (conversations) {
					currentUser = username;
					if (!conversations.containsKey(username)) {
						conversations.put(username, new HashMap<String, EMConversation>());
					}
				}
				callback.onSuccess();
			}
		});
	}

	/**
	 * 退出登录
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		synchronized (conversations) {
			currentUser = null;
		}
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	/**
	 * 加载所有会话。Conversations live in memory, so they are always loaded: nothing to do.
	 */
	public void loadAllConversations() {
	}

	/**
	 * 更新当前用户的昵称
	 * 
	 * @return 是否成功 (false when nobody is logged in)
	 */
	public boolean updateCurrentUserNick(String nick) {
		synchronized (conversations) {
			if (currentUser == null) {
				return false;
			}
			nicks.put(currentUser, nick);
			return true;
		}
	}

	/**
	 * 删除当前用户与 username 的会话
	 * 
	 * @return 是否删除了会话
	 */
	public boolean deleteConversation(String username) {
		synchronized (conversations) {
			Map<String, EMConversation> mine = conversations.get(currentUser);
			return mine != null && mine.remove(username) != null;
		}
	}

	/**
	 * 当前登录的用户名 (null when nobody is logged in)
	 */
	public String getCurrentUser() {
		synchronized (conversations) {
			return currentUser;
		}
	}

	/**
	 * 当前用户与 username 的会话 (created empty when there is none yet)
	 */
	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			if (currentUser == null) {
				return new EMConversation(username);
			}
			return conversationOf(currentUser, username);
		}
	}

	/**
	 * 发送消息：记下发送方和时间，放进发送方与接收方双方的会话
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		// Callbacks run on the main (UI) thread here; the real SDK calls them on its own worker
		// thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (message.getBody() instanceof FileMessageBody) {
					try {
						upload((FileMessageBody) message.getBody());
					} catch (IOException e) {
						callback.onError(ERROR_FILE_UPLOAD, e.getMessage());
						return;
					}
				}
				boolean sent = false;
				synchronized (conversations) {
					if (currentUser != null) {
						message.setSent(currentUser, System.currentTimeMillis());
						conversationOf(currentUser, message.getTo()).addMessage(message);
						if (!currentUser.equals(message.getTo())) {
							conversationOf(message.getTo(), currentUser).addMessage(message);
						}
						sent = true;
					}
				}
				if (sent) {
					callback.onSuccess();
				} else {
					callback.onError(ERROR_NOT_LOGIN, "not logged in");
				}
			}
		});
	}

	/** 上传文件：the chat server keeps a copy, which downloadFile serves from its remote URL */
	private static void upload(FileMessageBody body) throws IOException {
		File source = new File(body.getLocalUrl());
		File kept = File.createTempFile("easemob", "-" + source.getName());
		kept.deleteOnExit();
		Files.copy(source.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A local file path, not the server URL the real SDK sets, so it holds only on this
		// device.
		body.setRemoteUrl(kept.getAbsolutePath());
	}

	/** user 与 other 的会话，没有则建 (caller holds the lock) */
	private static EMConversation conversationOf(String user, String other) {
		Map<String, EMConversation> ofUser = conversations.get(user);
		if (ofUser == null) {
			ofUser = new HashMap<String, EMConversation>();
			conversations.put(user, ofUser);
		}
		EMConversation conversation = ofUser.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			ofUser.put(other, conversation);
		}
		return conversation;
	}

	/**
	 * 下载文件。There is no network: the stored file is the one at remoteUrl on this machine (a path or a
	 * file: URL); it is copied to localPath. The headers (share-secret) are not needed for that.
	 */
	public void downloadFile(final String remoteUrl, final String localPath, Map<String, String> headers,
			final EMCallBack callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				File source = new File(remoteUrl == null ? "" : remoteUrl.replaceFirst("^file://", ""));
				if (!source.isFile()) {
					callback.onError(ERROR_FILE_DOWNLOAD, "file not found: " + remoteUrl);
					return;
				}
				File target = new File(localPath);
				if (target.getParentFile() != null) {
					target.getParentFile().mkdirs();
				}
				long total = source.length();
				long done = 0;
				try {
					InputStream in = new FileInputStream(source);
					try {
						OutputStream out = new FileOutputStream(target);
						try {
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
								done += n;
								callback.onProgress(total == 0 ? 100 : (int) (done * 100 / total), null);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					callback.onError(ERROR_FILE_DOWNLOAD, e.getMessage());
					return;
				}
				callback.onSuccess();
			}
		});
	}
}
