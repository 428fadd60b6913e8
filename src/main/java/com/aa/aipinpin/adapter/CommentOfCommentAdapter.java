/*
 * Renders the replies attached to one parent Comment as single lines of clickable text inside a
 * row of the comment list. setCommenOfComment must be called first: it takes the parent's own
 * commentList as the data, so this adapter reads that same list. Each bind builds a
 * SpannableString whose name parts open MyInfoActivity with that user's id and whose remaining
 * text reports the reply's index through onItemClick. A reply whose targetId is the parent's
 * commentId shows as name, colon and text; any other reply also names the sibling reply it
 * targets, found by commentId.
 */
package com.aa.aipinpin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aa.aipinpin.MyInfoActivity;
import com.aa.aipinpin.R;
import com.aa.aipinpin.entity.Comment;
import com.aa.aipinpin.net.OkhttpManager;

import java.util.List;

public class CommentOfCommentAdapter extends RecyclerView.Adapter<CommentOfCommentAdapter.ViewHolder> {

    private List<Comment> commentLists;
    private Context context;
    private OkhttpManager okhttpManager = OkhttpManager.getInstance();
    /**
     * Its commentId decides whether a reply answers the parent directly or answers another reply.
     */
    private Comment parentComment;
    public void setCommenOfComment(Context context,Comment parentComment) {
        this.commentLists = parentComment.commentList;
        this.context = context;
        this.parentComment=parentComment;

    }

    public interface OnItemClickListener {
        void onItemClick(int data);
        void onAddClick(int data);
    }
    private OnItemClickListener onItemClickListener = null;
    /**
     * Must be set before the text part of a reply is tapped, since those spans call the listener
     * directly.
     */
    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView  tv_content;

        ViewHolder(View view) {
            super(view);
            tv_content = view.findViewById(R.id.tv_content);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==1){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_of_comment_item, parent, false));
        }else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_of_comment_item, parent, false));
        }

    }
    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Example: with parent commentId 7, a reply whose targetId is 7 takes this branch, while
        // targetId 12 goes to the sibling lookup.
        if(commentLists.get(position).targetId==parentComment.commentId) {
            // The text is name, colon and content. For name Amy and content hi it is Amy:hi, six
            // characters, split into a profile span [0,3) and a reply span [3,6) that includes the
            // colon.
            final SpannableString spanableInfo = new SpannableString(commentLists.get(position).userName + ":" + commentLists.get(position).content);
            spanableInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Toast.makeText(context, "查看" + commentLists.get(position).userName + "的信息", Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(context, MyInfoActivity.class);
                    // The user id is read from the list when the span is tapped, using the
                    // position captured at bind time.
                    intent.putExtra("userId",commentLists.get(position).getUserId());
                    context.startActivity(intent);
                    Log.d("", "onClick: ");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Name spans are drawn in the Theme color without an underline, while the
                    // reply span uses colorblack.
                    ds.setColor(context.getColor(R.color.Theme));   //设置文字颜色
                    ds.setUnderlineText(false);      //去掉下划线
                }

            }, 0, commentLists.get(position).userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Toast.makeText(context, "回复" + commentLists.get(position).userName + "的评论", Toast.LENGTH_LONG).show();
                    // Reports this reply's index in the parent's list, which
                    // CommentListAdapter_Detail pairs with its own row position.
                    onItemClickListener.onItemClick(position);
                    Log.d("", "onClick: ");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getColor(R.color.colorblack));   //设置文字颜色
                    ds.setUnderlineText(false);      //去掉下划线
                }

            }, commentLists.get(position).userName.length(), spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod makes the TextView pass taps to the ClickableSpans; without it
            // the spans are drawn but do not react.
            holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tv_content.setText(spanableInfo);
        }else {
            // Otherwise the target is looked up among the sibling replies by commentId. If no
            // sibling matches, the row is left empty, also when it is recycled.
            holder.tv_content.setText("");
            // Linear scan over all sibling replies on every bind, so the cost grows with the
            // number of replies.
            for (int i = 0; i < commentLists.size(); i++) {
                if (commentLists.get(i).commentId == commentLists.get(position).targetId) {
                    // The text is the replier's name, a fixed three-character infix, the target's
                    // name, a colon and the content, and the span offsets below add 3 for that
                    // infix. For replier Bo, target Cy and content ok the length is 10: replier
                    // span [0,2), target span [5,7), reply span [7,10).
                    final SpannableString spanableInfo = new SpannableString(commentLists.get(position).userName + "回复了" + commentLists.get(i).userName + ":" + commentLists.get(position).content);
                    spanableInfo.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Toast.makeText(context, "查看" + commentLists.get(position).userName + "的信息", Toast.LENGTH_LONG).show();
                            Intent intent=new Intent(context, MyInfoActivity.class);
                            intent.putExtra("userId",commentLists.get(position).getUserId());
                            context.startActivity(intent);
                            Log.d("", "onClick: ");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getColor(R.color.Theme));   //设置文字颜色
                            ds.setUnderlineText(false);      //去掉下划线
                        }

                    }, 0, commentLists.get(position).userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A final copy of i, so the anonymous span can capture the matched sibling's
                    // index.
                    int i2=i;
                    spanableInfo.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // This span opens the profile of the targeted sibling, not the
                            // replier.
                            Toast.makeText(context, "查看" + commentLists.get(i2).userName+ "的信息", Toast.LENGTH_LONG).show();
                            Intent intent=new Intent(context, MyInfoActivity.class);
                            intent.putExtra("userId",commentLists.get(i2).getUserId());
                            context.startActivity(intent);
                            Log.d("", "onClick: ");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getColor(R.color.Theme));   //设置文字颜色
                            ds.setUnderlineText(false);      //去掉下划线
                        }

                    }, 0 + commentLists.get(position).userName.length()+3, commentLists.get(position).userName.length()+3+commentLists.get(i).userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanableInfo.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Toast.makeText(context, "回复" + commentLists.get(position).userName + "的评论", Toast.LENGTH_LONG).show();
                            onItemClickListener.onItemClick(position);
                            Log.d("", "onClick: ");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getColor(R.color.colorblack));   //设置文字颜色

                            ds.setUnderlineText(false);      //去掉下划线
                        }

                    }, commentLists.get(position).userName.length()+3+commentLists.get(i).userName.length(), spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Each match overwrites the text, so if several siblings share the targeted
                    // commentId, the last one in list order is shown.
                    holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.tv_content.setText(spanableInfo);
                }
            }

        }


    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Reads the parent comment's commentList, so setCommenOfComment has to be called first.
        return commentLists.size();
    }

    /**
     * Same mapping as the other adapters: 3 for the last position (tested first), 0 for the first
     * and 1 otherwise. Both branches of onCreateViewHolder inflate comment_of_comment_item, so the
     * type does not change the row.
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
