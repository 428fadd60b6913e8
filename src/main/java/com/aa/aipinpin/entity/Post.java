/*
 * Plain data holder for one post, with public fields, getters for most of them, and setters only
 * for the like count and like flag.
 */
package com.aa.aipinpin.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子：type 1 图片帖，3 视频帖，4 可播放的视频帖；images 的第一张是图片或封面。
 */
public class Post {
//    帖子id
    public long postId;
//    帖子类型
    public int type;
//    标题
    public String title;
//    内容
    public String content;
//    作者名字
    public String userName;
//    作者头像
    public String userAvatar;
//    图片地址
    public List<String> images = new ArrayList<>();
//    评论数
    public int commentNum;
//    点赞数
    public int favouriteNum;
//    是否已点赞
    public boolean isFavourited;

    public long getPostId() {
        return postId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     * Returns the list itself rather than a copy, so a caller that adds or removes images changes
     * this post.
     */
    public List<String> getImages() {
        return images;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getFavouriteNum() {
        return favouriteNum;
    }

    /**
     * Changes only the count; isFavourited is separate, so toggling a like needs both this and
     * setFavourited to keep the two in step.
     */
    public void setFavouriteNum(int favouriteNum) {
        this.favouriteNum = favouriteNum;
    }

    public void setFavourited(boolean favourited) {
        isFavourited = favourited;
    }
}
