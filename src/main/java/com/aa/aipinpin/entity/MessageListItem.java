/*
 * Plain data holder for one conversation row; fields are public and written directly, and the
 * getters only read the other user's id, name and avatar.
 */
package com.aa.aipinpin.entity;

/**
 * 消息中心的一行：与一个用户的会话，显示最后一条消息和未读数。
 */
public class MessageListItem {
//    对方id
    public long userId;
//    对方名字
    public String userName;
//    对方头像
    public String userAvatar;
//    最后一条消息
    public String content;
//    最后一条消息的时间
    public String messegeTime;
//    未读数
    public int unread;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }
}
