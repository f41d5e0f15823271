/*
 * Maps the given store list onto row_store rows, reusing recycled views and filling four text
 * views for each position.
 */
package in.taltanix.manyavarasm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.bean.StoreItem;

import java.util.ArrayList;

/**
 * One row a store: name, address, distance and last review.
 */
public class StoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes to the list appear after notifyDataSetChanged.
     */
    private ArrayList<StoreItem> storeList;

    public StoreAdapter(Context context, ArrayList<StoreItem> storeList) {
        this.context = context;
        this.storeList = storeList;
    }

    @Override
    public int getCount() {
        return storeList.size();
    }

    @Override
    public Object getItem(int position) {
        return storeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is offered; a reused view has all four fields
            // overwritten below, so no stale text remains.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_store, parent, false);
        }
        StoreItem storeItem = storeList.get(position);
        ((TextView) convertView.findViewById(R.id.tvStoreName)).setText(storeItem.getName());
        ((TextView) convertView.findViewById(R.id.tvStoreAddress)).setText(storeItem.getAddress());
        ((TextView) convertView.findViewById(R.id.tvDistance)).setText("Distance: " + storeItem.getDistance());
        ((TextView) convertView.findViewById(R.id.tvLastReviewed)).setText("Last review: " + storeItem.getLastReviewed());
        return convertView;
    }
}
