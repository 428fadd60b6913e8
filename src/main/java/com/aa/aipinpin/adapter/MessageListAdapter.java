/*
 * Shows a list of message summaries as rows with an avatar, name, last content, time and unread
 * badge. setMessageLists must run before the list is displayed, because getItemCount and binding
 * read the stored list and the avatar loader needs the context. Row 0 is the system notification
 * entry and opens SystemNotifyActivity. Every other row starts a thread to load its avatar and,
 * when tapped, opens ChatActivity with that user's id, name and avatar as extras.
 */
package com.aa.aipinpin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aa.aipinpin.ChatActivity;
import com.aa.aipinpin.R;
import com.aa.aipinpin.SystemNotifyActivity;
import com.aa.aipinpin.entity.MessageListItem;
import com.aa.aipinpin.net.OkhttpManager;
import com.aa.aipinpin.util.CacheImageUtils;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {

    private Context context;
    private List<MessageListItem> messageLists;
    private OkhttpManager okhttpManager = OkhttpManager.getInstance();
    /**
     * Gets its context from setMessageLists before any avatar load.
     */
    private CacheImageUtils cacheImageUtils = new CacheImageUtils();
    private OnItemClickListener onItemClickListener = null;

    public void setMessageLists(List<MessageListItem> messageLists, Context context) {
        this.messageLists = messageLists;
        this.context = context;
        cacheImageUtils.setContext(context);
    }

    public void setOnClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        // Both branches inflate the same layout; view types only separate RecyclerView's recycling
        // pools.
        if(viewType == 1){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item,parent,false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item,parent,false));

    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder,@SuppressLint("RecyclerView") final int position) {

        final MessageListItem messageListItem = messageLists.get(position);

        // Row 0 is the system notification entry: it shows a fixed icon and opens
        // SystemNotifyActivity. Other rows load the avatar on a new thread and open ChatActivity.
        // The view's tag names what this bind shows, so a load from an earlier bind leaves it alone.
        if(position == 0){
            holder.iv_avatar.setTag(R.drawable.icon_system_alarm);
            holder.iv_avatar.setImageDrawable(context.getDrawable(R.drawable.icon_system_alarm));
        }
        else {
            holder.iv_avatar.setTag(messageListItem.userAvatar);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cacheImageUtils.setImageDownloadable(messageListItem.userAvatar, holder.iv_avatar);

                }
            }).start();
        }
        holder.tv_name.setText(messageListItem.userName);
        // The badge appears only for a positive count. INVISIBLE rather than GONE keeps its space,
        // so the other texts don't shift.
        if(messageListItem.unread > 0){
            holder.tv_unread.setText(String.valueOf(messageListItem.unread));
            holder.tv_unread.setVisibility(View.VISIBLE);
        }
        else {
            holder.tv_unread.setVisibility(View.INVISIBLE);
        }
        holder. tv_content.setText(messageListItem.content);
        holder.tv_time.setText(messageListItem.messegeTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, so row 0 is recognized by where it was
                // bound.
                if (position == 0) {
                    Intent intent = new Intent(context, SystemNotifyActivity.class);
                    context.startActivity(intent);

                } else {
                    Intent intent = new Intent(context, ChatActivity.class);
                    // Passes the row's user id, name and avatar url under the keys "userId",
                    // "username" and "userAvatar".
                    intent.putExtra("userId", messageListItem.getUserId());
                    intent.putExtra("username", messageListItem.getUserName());
                    intent.putExtra("userAvatar", messageListItem.getUserAvatar());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return messageLists.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The last row gets 3, the first gets 0 and the rest get 1. With one item, position 0 is
        // also the last, so it gets 3, not 0.
        if((position+1) == getItemCount()){
            return 3;
        }

        else if(position == 0){
            return 0;
        }
        return 1;

    }

    /**
     * Holds the row's views, found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        TextView tv_unread;

        ViewHolder(View view){
            super(view);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            tv_name = view.findViewById(R.id.tv_name);
            tv_content = view.findViewById(R.id.tv_content);
            tv_time = view.findViewById(R.id.tv_time);
            tv_unread = view.findViewById(R.id.tv_unread);
        }

    }

    /**
     * Listener type stored by setOnClickListener; row taps in onBindViewHolder start activities
     * directly.
     */
    public interface OnItemClickListener{

        // 点击条目
        void onItemClick(int position);

        // 点击添加按钮
        void onAddClick(int position);

    }

}
