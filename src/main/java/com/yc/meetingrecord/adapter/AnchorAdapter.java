/*
 * Binds each IconType to a row of the anchor item layout, showing its icon resource and its name;
 * the list and the row layout come from CommonRecyclerAdapter.
 */
package com.yc.meetingrecord.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.entity.IconType;

import java.util.List;

public class AnchorAdapter extends CommonRecyclerAdapter<IconType> {
    public AnchorAdapter(Context context, List<IconType> mDatas) {
        super(context, mDatas, R.layout.activity_anchor2_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, IconType iconType, int position) {
        ImageView imageView = holder.getView(R.id.iv_anchor_item_icon);
        TextView textView = holder.getView(R.id.tv_anchor_item_name);

        // The icon field is used directly as a drawable resource id, so it must hold a valid
        // resource reference.
        imageView.setImageResource(iconType.icon);
        textView.setText(iconType.name);
    }
}
