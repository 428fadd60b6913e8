/*
 * Shows the top-level comments of a post in a RecyclerView. Each row holds the commenter's avatar,
 * name, text and time, an optional like control and a nested list of replies. setCommentList must
 * run before the list is shown, since it supplies the list, the Context, the type flag and the
 * User whose id and token go into like requests. Binding builds a fresh CommentOfCommentAdapter
 * per row and passes its reply taps out through this adapter's listener, together with the row
 * position. Like taps post to the server through actionToComment, whose callback changes the
 * Comment and the row's views only after a code 200 answer.
 */
package com.aa.aipinpin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aa.aipinpin.MyInfoActivity;
import com.aa.aipinpin.R;
import com.aa.aipinpin.entity.Comment;
import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.net.OkhttpManager;
import com.aa.aipinpin.util.CacheImageUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class CommentListAdapter_Detail extends RecyclerView.Adapter<CommentListAdapter_Detail.ViewHolder> {

    private List<Comment> commentLists;
    private Context context;
    /**
     * Selects the like control: 1 shows and wires it, 0 hides it, and any other value leaves those
     * views as the layout or an earlier bind set them.
     */
    private int type;
    /**
     * Built from the Context in setCommentList; its id and token are sent with both like requests.
     */
    private User user;
    private OkhttpManager okhttpManager = OkhttpManager.getInstance();
    private CacheImageUtils cacheImageUtils = new CacheImageUtils();
    /**
     * Has to be called before the adapter is attached, because getItemCount reads commentLists
     * directly and the avatar loader needs the Context set here.
     */
    public void setCommentList(List<Comment> commentLists,Context context,int type) {
        this.commentLists = commentLists;
        this.context = context;
        this.type = type;
        user=new User(context);
        cacheImageUtils.setContext(context);
    }

    /**
     * Callbacks to the host: onItemClick receives the tapped row's position, and onItemOfItemClick
     * receives the row position plus the reply's index inside that row's nested list.
     */
    public interface OnItemClickListener {
        void onItemClick(int data);
        void onCommentClick(int postId);
        void onItemOfItemClick(int postid, int commitid);
    }
    private OnItemClickListener onItemClickListener = null;
    /**
     * Must be set before any comment text or reply is tapped, since the click handlers call the
     * listener directly.
     */
    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        TextView tv_name, tv_content, tv_time, tv_title;
        RecyclerView rcv_comment;
        ImageView iv_like;
        TextView tv_likenum;
        ViewHolder(View view) {
            super(view);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            tv_name = view.findViewById(R.id.tv_name);
            tv_content = view.findViewById(R.id.tv_content);
            tv_time = view.findViewById(R.id.tv_time);
            tv_title=view.findViewById(R.id.tv_title);
            rcv_comment=view.findViewById(R.id.rcv_commentofcomment);
            iv_like=view.findViewById(R.id.iv_like);
            tv_likenum=view.findViewById(R.id.tv_likenum);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==1){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item_detail, parent, false));
        }else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item_detail, parent, false));
        }

    }
    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The avatar is loaded on a new thread for every bind, using the position captured at bind
        // time. The view is tagged with that url, so a load from an earlier bind leaves it alone.
        holder.iv_avatar.setTag(commentLists.get(position).userAvatar);
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheImageUtils.setImageDownloadable(commentLists.get(position).userAvatar, holder.iv_avatar);
            }
        }).start();


        // The like request in actionToComment changes the count on this same list element, so a
        // count changed by a successful request shows again when the row is rebound.
        final Comment comment = commentLists.get(position);
        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, MyInfoActivity.class);
                intent.putExtra("userId",comment.getUserId());

                context.startActivity(intent);
            }
        });
        holder.tv_name.setText(comment.userName);
        holder.tv_content.setText(comment.content);
        holder.tv_time.setText(comment.commentTime);
        // A new reply adapter and layout manager are made on every bind, so a recycled row never
        // keeps the previous comment's replies.
        CommentOfCommentAdapter commentOfCommentAdapter=new CommentOfCommentAdapter();
        commentOfCommentAdapter.setCommenOfComment(context,comment);
        commentOfCommentAdapter.setOnClickListener(new CommentOfCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int data) {
                // Turns a reply tap into the outer callback: position is this comment's row and
                // data is the reply's index in its list.
                onItemClickListener.onItemOfItemClick(position,data);
            }

            @Override
            public void onAddClick(int data) {

            }
        });
        holder.rcv_comment.setLayoutManager(new LinearLayoutManager(context));
        holder.rcv_comment.setAdapter(commentOfCommentAdapter);
        if (type==1){
            holder.tv_likenum.setText(String.valueOf(comment.likenum));
            // The tag holds 1 when the comment is liked and 0 otherwise; the click handler reads
            // it to choose which operation to send.
            holder.iv_like.setTag(0);
            if(comment.isliked)
            {holder.iv_like.setImageResource(R.drawable.icon_like_red);
                holder.iv_like.setTag(1);
            }
        else{holder.iv_like.setImageResource(R.drawable.icon_like_gray);
                holder.iv_like.setTag(0);}
            holder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag 0 sends operation 25 and tag 1 sends operation 24. The tag changes only
                    // when the server answers with code 200, so taps before that answer send the
                    // same operation again.
                    if((int)holder.iv_like.getTag()==0) {

                        actionToComment(holder,position,
                                "https://api.service.example/v1/pv/postComments/action/linkage?postCommentUid="+comment.getCommentId()+"&userUid="+user.getUserId()+"&operation="+25,25);
                    }else if((int)holder.iv_like.getTag()==1) {
                        actionToComment(holder,position,
                                "https://api.service.example/v1/pv/postComments/action/linkage?postCommentUid="+comment.getCommentId()+"&userUid="+user.getUserId()+"&operation="+24,24);
                    }

                    // Runs right after the request is queued, so it shows the count from before
                    // the answer; the callback writes the new count when the request succeeds.
                    holder.tv_likenum.setText(String.valueOf(comment.likenum));
                }
            });
        }else if(type==0) {
            // With type 0 both like views are removed from the layout and no like handler is
            // attached.
            holder.tv_likenum.setVisibility(View.GONE);
            holder.iv_like.setVisibility(View.GONE);
        }

        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Tapping the comment text reports this row's position to the host.
                onItemClickListener.onItemClick(position);
            }
        });


    }

    /**
     * Posts one like operation and applies its result to the row; the case is chosen by operation,
     * not by the current tag. Example: likenum 4 with operation 25 and a code 200 answer gives a
     * red icon, tag 1 and likenum 5, while operation 24 drops the count to 3.
     */
    private void actionToComment(@NonNull final ViewHolder holder, int position, String url, final int operation) {
        Comment comment=commentLists.get(position);
        okhttpManager.postAsynUrl(url,new OkhttpManager.OnResponseString() {
            @Override
            public void onDialogShow() {

            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other code shows the response's msg field as a toast and leaves the
                    // icon, tag and count unchanged. A body that is not JSON, or that has no code,
                    // ends in the err_server toast.
                    if(200==jsonObject.getInt("code")){

                        try {
                            switch (operation) {
                                case 25:
                                    holder.iv_like.setImageResource(R.drawable.icon_like_red);
                                    holder.iv_like.setTag(1);
                                    comment.likenum+=1;
                                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                    holder.tv_likenum.setText(String.valueOf(comment.likenum));
                                    break;
                                case 24:
                                    holder.iv_like.setImageResource(R.drawable.icon_like_gray);
                                    holder.iv_like.setTag(0);
                                    comment.likenum-=1;
                                    Toast.makeText(context, "取消点赞", Toast.LENGTH_SHORT).show();
                                    holder.tv_likenum.setText(String.valueOf(comment.likenum));
                                    break;
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        JSONObject jsonObject1 = new JSONObject(response);
                        Toast.makeText(context,jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(context, R.string.err_server, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void onNoToken() {

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure leaves the row as it was and only shows the toast.
                Toast.makeText(context, R.string.err_server, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTokenInvalid() {

            }
        },user.getToken(),context);
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return commentLists.size();
    }

    /**
     * Returns 3 for the last position, 0 for the first and 1 for the rest, testing the last
     * position first. For 4 items, positions 0 to 3 map to 0, 1, 1, 3, and a single item gets 3.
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
