/*
 * Shows video files as a grid with thumbnails and durations and keeps a multi-selection of their
 * urls in selectPhoto. Tapping a row's select control toggles its url, up to max entries. The
 * delete control, shown only on selected rows, removes the url. Each change calls the registered
 * updateListener and rebinds all rows, so setListener must be called before the user can tap.
 * Durations are read per bind through one shared MediaMetadataRetriever and formatted by
 * calculateTime.
 */
package com.yc.meetingrecord.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.entity.FileEntity;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoAdapter extends CommonRecyclerAdapter<FileEntity> {
    /**
     * Urls of the selected videos, in the order they were picked.
     */
    public ArrayList<String> selectPhoto = new ArrayList<>();
    /**
     * Selection limit. When it is 1, the select control is hidden in every row.
     */
    public int max = 30;
    /**
     * A single retriever is reused by each bind rather than created per row.
     */
    MediaMetadataRetriever retriever;

    public SelectVideoAdapter(Context context, List<FileEntity> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        retriever = new MediaMetadataRetriever();
    }

    @Override
    public void convert(RecyclerViewHolder holder, FileEntity oneEntity, int position) {
        ImageView imageView = holder.getView(R.id.iv_select_photo_item_icon);
        TextView tv_select_photo_item_time = holder.getView(R.id.tv_select_photo_item_time);
        ImageView delete = holder.getView(R.id.iv_select_photo_item_y);
        ImageView select = holder.getView(R.id.iv_select_photo_item_select);
        // Deselects this row's video. The row only shows this control while its video is selected.
        delete.setOnClickListener(v -> {
            selectPhoto.remove(oneEntity.url);
            select.setSelected(false);
            notifyDataSetChanged();
            listener.update();
        });
        if (max == 1) {
            select.setVisibility(View.GONE);
        } else {
            select.setVisibility(View.VISIBLE);
        }
        // The selected state is set on every bind, so recycled views do not keep another row's
        // state.
        if (selectPhoto.contains(oneEntity.url)) {
            select.setSelected(true);
            delete.setVisibility(View.VISIBLE);
        } else {
            select.setSelected(false);
            delete.setVisibility(View.GONE);
        }
        select.setOnClickListener(v -> {
            if (selectPhoto.contains(oneEntity.url)) {
                selectPhoto.remove(oneEntity.url);
                select.setSelected(false);
            } else {
                // With max 30 and 30 already chosen, a 31st tap only shows a toast and changes
                // nothing.
                if (selectPhoto.size() >= max) {
                    Toaster.toast("最多选择" + max + "个视频");
                    return;
                }
                selectPhoto.add(oneEntity.url);
                select.setSelected(true);
            }
            listener.update();
            notifyDataSetChanged();
        });
        GlideUtil.filletPhoto(oneEntity.url, imageView, 4);
        // Duration metadata is in milliseconds; dividing by 1000 gives whole seconds for display. A
        // file that can't be read or has no duration shows 00:00:00.
        int time = 0;
        try {
            retriever.setDataSource(oneEntity.url);
            time = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_select_photo_item_time.setText(calculateTime(time / 1000));
    }

    public String calculateTime(int time) {
        if (time <= 0) {
            return "00:00:00";
        } else {
            // Splits whole seconds into hours, minutes and seconds. For example, 3725 gives hour
            // 1, remainder 125, minute 2, second 5, which becomes "01:02:05". Hours of 100 or more
            // print with three digits.
            int hour = time / 3600;
            int remainder = time - hour * 3600;
            int minute = remainder / 60;
            int second = remainder % 60;
            String l = hour < 10 ? "0" + hour + ":" : hour + ":";
            String m = minute < 10 ? "0" + minute + ":" : minute + ":";
            String s = second < 10 ? "0" + second : second + "";
            return l + m + s;
        }
    }

    private updateListener listener;

    /**
     * Called after each selection change, so the owner can refresh counts or buttons.
     */
    public interface updateListener {
        void update();
    }

    public void setListener(updateListener listener) {
        this.listener = listener;
    }
}
