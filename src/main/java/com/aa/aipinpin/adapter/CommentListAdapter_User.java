/*
 * Lists notification items in a RecyclerView, each row showing who commented, on which title, the
 * comment text and its time, with the avatar loaded from its url. setMessageLists must be called
 * before the adapter is attached, since it supplies the list that getItemCount reads and the
 * Context the image loader uses. Binding only fills views and sets no click handlers on the rows.
 */
package com.aa.aipinpin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aa.aipinpin.R;
import com.aa.aipinpin.entity.NotifyItem;
import com.aa.aipinpin.net.OkhttpManager;
import com.aa.aipinpin.util.CacheImageUtils;

import java.util.List;

public class CommentListAdapter_User extends RecyclerView.Adapter<CommentListAdapter_User.ViewHolder> {

    /**
     * Holds NotifyItem entries; getItemCount and binding read it directly, so it must be set
     * before the list is shown.
     */
    private List<NotifyItem> commentLists;
    private Context context;
    private OkhttpManager okhttpManager = OkhttpManager.getInstance();
    private CacheImageUtils cacheImageUtils = new CacheImageUtils();
    public void setMessageLists(List<NotifyItem> messageList,Context context) {
        this.commentLists = messageList;
        this.context = context;
        // The image loader needs this Context before the first avatar load starts in
        // onBindViewHolder.
        cacheImageUtils.setContext(context);
    }

    public interface OnItemClickListener {
        void onItemClick(int data);
        void onAddClick(int data);

    }
    private OnItemClickListener onItemClickListener = null;
    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        TextView tv_name, tv_content, tv_time, tv_title;


        ViewHolder(View view) {
            super(view);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            tv_name = view.findViewById(R.id.tv_name);
            tv_content = view.findViewById(R.id.tv_content);
            tv_time = view.findViewById(R.id.tv_time);
            tv_title=view.findViewById(R.id.tv_title);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both branches inflate notify_list_item, so every view type, including 0 and 3, gets the
        // same row.
        if(viewType==1){
            return new CommentListAdapter_User.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_list_item, parent, false));
        }else {
            return new CommentListAdapter_User.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_list_item, parent, false));
        }

    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull final CommentListAdapter_User.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The avatar is loaded on a new thread for every bind, using the position captured at bind
        // time. The view is tagged with that url, so a load from an earlier bind leaves it alone.
        holder.iv_avatar.setTag(commentLists.get(position).userAvatar);
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheImageUtils.setImageDownloadable(commentLists.get(position).userAvatar, holder.iv_avatar);

            }
        }).start();

        holder.tv_name.setText(commentLists.get(position).userName);
        // The title line is a fixed prefix followed by the item's title field.
        holder.tv_title.setText("评论了你的文章："+commentLists.get(position).title);
        holder.tv_content.setText(commentLists.get(position).content);
        // The time text is the messegeTime field as stored, with no formatting applied here.
        holder.tv_time.setText(commentLists.get(position).messegeTime);



    }


    @Override
    public void onViewRecycled(@NonNull CommentListAdapter_User.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Reads the list set by setMessageLists, so that call must come first.
        return commentLists.size();
    }

    /**
     * The last position gives 3, the first 0 and the others 1. The last-position test runs first,
     * so a one-item list reports 3; with 3 items the types are 0, 1, 3.
     */
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return 3;
        }if (position==0) {
            return 0;
        }
        else            return 1;
    }
}
