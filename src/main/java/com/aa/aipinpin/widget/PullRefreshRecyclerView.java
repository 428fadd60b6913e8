/*
 * Adds pull-to-refresh and load-more to a RecyclerView by watching touches and scrolls and by
 * wrapping the caller's adapter in FooterAdapter, which appends mFooterView as the last row. A
 * downward drag of more than 60 dp, released while the list is at its top, calls onRefresh. A
 * scroll that brings the footer row on screen while mEnablePullLoad is true calls onLoadMore and
 * shows the loading text. mRefreshing and mLoading block repeat calls until the owner calls
 * stopRefresh or stopLoadMore, and the owner sets the footer's next state.
 */
package com.aa.aipinpin.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A RecyclerView with pull-to-refresh and load-more: pulling down at the top calls onRefresh,
 * showing the footer row at the end calls onLoadMore while mEnablePullLoad is set. Each is called
 * once until stopRefresh or stopLoadMore.
 */
public class PullRefreshRecyclerView extends RecyclerView {
    /**
     * View type of the footer row. The inner adapter must not use Integer.MIN_VALUE as a view
     * type, or its rows would be built as the footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    // 下拉超过这个距离（dp）松手才刷新
    private static final int PULL_DISTANCE_DP = 60;

    /**
     * One footer instance, created with the view and reused by each FooterAdapter that setAdapter
     * creates. It is public so owners can set its state.
     */
    public FooterView mFooterView;
    public boolean mEnablePullLoad = false;
    private OnRefreshListener onRefreshListener;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private float downY;

    public PullRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullRefreshRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new FooterView(context);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void stopRefresh() {
        mRefreshing = false;
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    // 包一层适配器，在列表末尾加上 mFooterView
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The drag is measured in dp: 180 px down on a density-2 screen is 90 dp, which is
            // enough. Only DOWN and UP are read, so the path between them is ignored.
            float pulled = (ev.getY() - downY) / getResources().getDisplayMetrics().density;
            // 已在顶部（不能再向上滚）时下拉才算刷新
            if (pulled > PULL_DISTANCE_DP && !canScrollVertically(-1) && !mRefreshing && onRefreshListener != null) {
                mRefreshing = true;
                onRefreshListener.onRefresh();
            }
        }
        // Passed on in every case so that normal scrolling and clicks keep working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // 底部的 mFooterView 露出来了就加载更多
        Adapter adapter = getAdapter();
        // The last attached child is the bottom row on screen. When its adapter position is
        // itemCount-1, that row is the footer. With 10 inner rows, the footer is position 10 of
        // 11.
        View last = getChildAt(getChildCount() - 1);
        if (mEnablePullLoad && !mLoading && onRefreshListener != null && adapter != null && last != null
                && getChildAdapterPosition(last) == adapter.getItemCount() - 1) {
            mLoading = true;
            // Stays on the loading text until the owner sets another state.
            mFooterView.setState(FooterView.STATE_LOADING);
            onRefreshListener.onLoadMore();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The row at the end of the list telling whether more can be loaded.
     */
    public static class FooterView extends TextView {
        // 0 还没有检索，1 正在加载，2 还有更多，3 没有更多，4 没有数据
        private static final int STATE_LOADING = 1;
        public static final int STATE_MORE = 2;
        public static final int STATE_NO_MORE = 3;
        public static final int STATE_NO_DATA = 4;

        public FooterView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // 12 dp of padding converted to pixels, for example 24 px at density 2.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
        }

        public void setState(int state) {
            switch (state) {
                case STATE_LOADING:
                    setText("正在加载…");
                    break;
                case STATE_MORE:
                    setText("上拉加载更多");
                    break;
                case STATE_NO_MORE:
                    setText("没有更多了");
                    break;
                case STATE_NO_DATA:
                    setText("暂无数据");
                    break;
                // Any other value, including 0, blanks the text.
                default:
                    setText("");
            }
        }
    }

    // 用户的适配器加一行 footer；用户适配器的数据变化转给外层
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        FooterAdapter(Adapter inner) {
            this.inner = inner;
            // Only onChanged is forwarded, so the wrapper refreshes when the inner adapter calls
            // notifyDataSetChanged. Range notifications fall to AdapterDataObserver's empty
            // defaults and do not update the list.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the inner count, so an empty inner list still shows the footer at
            // position 0.
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                mFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new ViewHolder(mFooterView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The footer position is skipped here; its text comes from setState, not from binding.
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
