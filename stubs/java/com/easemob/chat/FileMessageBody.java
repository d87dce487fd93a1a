// Stand-in for the EaseMob chat SDK (com.easemob.chat): the body of a file message, passed between
// activities as a Parcelable ("msgbody"). Sending the message uploads the file (EMChatManager.sendMessage),
// which sets its remote URL.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件消息体：本地路径、服务器地址和下载密钥
 */
public class FileMessageBody extends MessageBody implements Parcelable {

	private String localUrl;
	private String remoteUrl;
	private String secret;

	FileMessageBody(String localUrl) {
		this.localUrl = localUrl;
	}

	private FileMessageBody(Parcel in) {
		localUrl = in.readString();
		remoteUrl = in.readString();
		secret = in.readString();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
		dest.writeString(secret);
	}

	public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
		@Override
		public FileMessageBody createFromParcel(Parcel in) {
			return new FileMessageBody(in);
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};
}
