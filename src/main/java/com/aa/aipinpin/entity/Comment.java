package com.aa.aipinpin.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论：帖子下的一条评论或一条回复。回复挂在父评论的 commentList 里，targetId 指向被回复的评论。
 */
public class Comment {
//    评论id
    public long commentId;
//    被回复的评论id
    public long targetId;
//    评论者id
    public long userId;
//    评论者名字
    public String userName;
//    评论者头像
    public String userAvatar;
//    评论内容
    public String content;
//    评论时间
    public String commentTime;
//    点赞数
    public int likenum;
//    是否已点赞
    public boolean isliked;
//    回复列表
    public List<Comment> commentList = new ArrayList<>();

    public long getUserId() {
        return userId;
    }

    public long getCommentId() {
        return commentId;
    }
}
