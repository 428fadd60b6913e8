package com.aa.aipinpin.entity;

/**
 * 通知：type 1 帖子，2 品餐，3 用户；targetId 是对应的帖子、品餐或用户id。
 */
public class NotifyItem {
//    通知类型
    public int type;
//    目标id
    public long targetId;
//    标题
    public String title;
//    内容
    public String content;
//    发出者名字
    public String userName;
//    发出者头像
    public String userAvatar;
//    通知时间
    public String messegeTime;

    public int getType() {
        return type;
    }

    public long getTargetId() {
        return targetId;
    }
}
