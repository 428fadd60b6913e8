/*
 * Binds a list of PoiInfo results into rows showing name, address and distance, and forwards row
 * taps to an OnItemClickListener by position. setaddressList hands in the list and context. The
 * list is read at bind time, and the adapter reports no rows while it is null.
 */
package com.aa.aipinpin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aa.aipinpin.R;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Lists the places of a nearby search: name, address and distance; tapping a row reports its
 * position.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    private Context context;
    private List<PoiInfo> addressList;
    private OnItemClickListener onItemClickListener = null;

    /**
     * Stores the list reference without notifying. Call notifyDataSetChanged after replacing it,
     * or the rows on screen do not change.
     */
    public void setaddressList(List<PoiInfo> addressList, Context context) {
        this.addressList = addressList;
        this.context = context;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        PoiInfo poiInfo = addressList.get(position);
        holder.tv_name.setText(poiInfo.getName());
        holder.tv_address.setText(poiInfo.getAddress());
        // 距离：不足1千米显示米，否则千米（舍到一位小数）
        int distance = poiInfo.getDistance();
        // Integer division truncates rather than rounds. For example, 351 gives "351m". 1234
        // becomes 1234/100=12, then 1.2, giving "1.2km". 1999 gives "1.9km", and exactly 1000
        // gives "1.0km".
        holder.tv_distance.setText(distance < 1000 ? distance + "m" : distance / 100 / 10.0 + "km");
        // The listener is read at click time, so one set after binding still receives taps. The
        // position is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressList == null ? 0 : addressList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_address;
        TextView tv_distance;

        ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_poi_name);
            tv_address = view.findViewById(R.id.tv_poi_address);
            tv_distance = view.findViewById(R.id.tv_poi_distance);
        }
    }

    public interface OnItemClickListener {

        // 点击条目
        void onItemClick(int position);

        // 点击添加按钮
        void onAddClick(int position);

    }

}
