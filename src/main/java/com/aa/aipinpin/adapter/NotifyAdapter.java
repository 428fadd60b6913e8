/*
 * Shows notification rows with an avatar, title and content. When a row is tapped, it opens the
 * screen that matches the item's type, passing the item's target id as an extra. setMessageLists
 * must run before display, because the count, binding and avatar loading all use the list and
 * context it stores. Each bind starts a thread that loads the avatar into the recycled holder's
 * view.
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

import com.aa.aipinpin.MyInfoActivity;
import com.aa.aipinpin.PincanDetailActivity;
import com.aa.aipinpin.PostDetailActivity;
import com.aa.aipinpin.R;
import com.aa.aipinpin.entity.NotifyItem;
import com.aa.aipinpin.net.OkhttpManager;
import com.aa.aipinpin.util.CacheImageUtils;

import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.ViewHolder> {

    private Context context;
    private List<NotifyItem> notifyItemList;
    private OkhttpManager okhttpManager = OkhttpManager.getInstance();
    /**
     * Gets its context from setMessageLists before any avatar load.
     */
    private CacheImageUtils cacheImageUtils = new CacheImageUtils();
    private OnItemClickListener onItemClickListener = null;

    public void setMessageLists(List<NotifyItem> notifyItemList, Context context) {
        this.notifyItemList = notifyItemList;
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
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_list_item,parent,false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_list_item,parent,false));

    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder,@SuppressLint("RecyclerView") final int position) {

        final NotifyItem notifyItem = notifyItemList.get(position);

        // Every bind starts a new thread to load the avatar into this holder's image view. The view
        // is tagged with this avatar's url, so a load from an earlier bind leaves it alone.
        holder.iv_avatar.setTag(notifyItem.userAvatar);
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheImageUtils.setImageDownloadable(notifyItem.userAvatar, holder.iv_avatar);

            }
        }).start();
        holder.tv_notifytitle.setText(notifyItem.title);
        holder. tv_content.setText(notifyItem.content);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 opens a post detail ("postUid"), 2 a pincan detail ("id") and 3 a user
                // info screen ("userId"). Any other type does nothing on tap.
                if (notifyItem.getType()==1) {
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("postUid", notifyItem.getTargetId());
                    context.startActivity(intent);

                }
                else if (notifyItem.getType()==2) {
                    Intent intent = new Intent(context, PincanDetailActivity.class);
                    intent.putExtra("id", notifyItem.getTargetId());
                    context.startActivity(intent);

                }
                else if (notifyItem.getType()==3) {
                    Intent intent = new Intent(context, MyInfoActivity.class);
                    intent.putExtra("userId", notifyItem.getTargetId());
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
        return notifyItemList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The last row gets 3, the first gets 0 and the rest get 1. With one item, position 0 is
        // also the last, so it gets 3.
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
        TextView tv_notifytitle;
        TextView tv_content;
        ImageView iv_leftarrow;

        ViewHolder(View view){
            super(view);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            tv_notifytitle = view.findViewById(R.id.tv_notifytitle);
            tv_content = view.findViewById(R.id.tv_content);
            iv_leftarrow = view.findViewById(R.id.iv_left_arrow);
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
