/*
 * Holds fixed strings that other code matches by exact text, as list-item identifiers and message
 * attribute names, so changing a value breaks every place that compares against the old text.
 */
package com.talvalor.officetwo.hx.chatuidemo.domain;

/**
 * 常量类
 * 
 */
public class Constant {
    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";
    
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    
    /** 新好友请求 */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /** 群组 */
    public static final String GROUP_USERNAME = "item_groups";
}
