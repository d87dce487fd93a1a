// Stand-in for the EaseMob chat SDK (com.easemob.chat): the base of a message's body (text, location or file).
package com.easemob.chat;

/**
 * 消息体
 */
public abstract class MessageBody {
}
