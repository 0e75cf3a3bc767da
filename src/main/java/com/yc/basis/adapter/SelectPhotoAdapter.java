/*
 * Drives a photo grid with an ordered multi-select: selectPhoto holds the chosen paths and is read
 * directly by the hosting screen, and max caps its size. Each bind draws the checkbox and the
 * selected overlay from whether the row's url is in selectPhoto. Every change calls
 * notifyDataSetChanged to redraw all rows, and calls the update listener so the host can refresh
 * its count text.
 */
package com.yc.basis.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.R;
import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.entity.FileEntity;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择的格子
 */
public class SelectPhotoAdapter extends CommonRecyclerAdapter<FileEntity> {
    /**
     * 已选图片的路径，按选择顺序
     */
    public ArrayList<String> selectPhoto = new ArrayList<>();
    /**
     * 最多可选数量；为 1 时不显示勾选框
     */
    public int max = 9;

    public SelectPhotoAdapter(Context context, List<FileEntity> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    public void convert(RecyclerViewHolder holder, FileEntity entity, int position) {
        // Listeners are set again on every bind because rows are recycled, and each lambda
        // captures this bind's entity, so a reused row acts on its current item.
        ImageView imageView = holder.getView(R.id.iv_select_photo_item_icon);
        ImageView delate = holder.getView(R.id.iv_select_photo_item_y);
        ImageView select = holder.getView(R.id.iv_select_photo_item_select);
        // 已选蒙层，点一下取消选择
        delate.setOnClickListener(v -> {
            // url is a String, so this is remove(Object) and deletes the path by value; the notify
            // then rebinds every row so this overlay hides.
            selectPhoto.remove(entity.url);
            select.setSelected(false);
            notifyDataSetChanged();
            listener.update();
        });
        // With max 1 the checkbox is hidden, and picking happens only through the row click that
        // the hosting screen sets up.
        if (max == 1) {
            select.setVisibility(View.GONE);
        } else {
            select.setVisibility(View.VISIBLE);
        }
        if (selectPhoto.contains(entity.url)) {
            select.setSelected(true);
            delate.setVisibility(View.VISIBLE);
        } else {
            select.setSelected(false);
            delate.setVisibility(View.GONE);
        }
        select.setOnClickListener(v -> {
            if (selectPhoto.contains(entity.url)) {
                selectPhoto.remove(entity.url);
                select.setSelected(false);
            } else {
                // Example: with max 9 and nine paths already held, tapping a tenth box shows the
                // toast and returns before update, so nothing changes.
                if (selectPhoto.size() >= max) {
                    Toaster.toast("最多选择" + max + "张图片");
                    return;
                }
                selectPhoto.add(entity.url);
                select.setSelected(true);
            }
            listener.update();
            notifyDataSetChanged();
        });
        GlideUtil.filletPhoto(entity.url, imageView, 4);
    }

    /**
     * Both click handlers call it directly, so it has to be set through setListener before the
     * user taps a row.
     */
    private updateListener listener;

    public interface updateListener {
        void update();
    }

    public void setListener(updateListener listener) {
        this.listener = listener;
    }
}
