/*
 * Lists saved recordings as numbered rows, each with play/pause and delete controls. One
 * MediaPlayerUtils instance is shared by every row, and the url field records which row's file is
 * playing, so starting another row switches playback to it. Deleting asks for confirmation first.
 * It then stops playback if that file is playing, removes the file from disk and from the list,
 * and saves the remaining list through SpFile.
 */
package com.yc.meetingrecord.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.entity.OneEntity;
import com.yc.meetingrecord.util.MediaPlayerUtils;
import com.yc.meetingrecord.util.SpFile;

import java.io.File;
import java.util.List;

public class FileAdapter extends CommonRecyclerAdapter<OneEntity> {
    /**
     * Path of the recording currently playing; an empty string means nothing is playing. Row play
     * buttons are compared against it.
     */
    public String url = "";
    public MediaPlayerUtils utils;
    public FileAdapter(Context context, List<OneEntity> mDatas) {
        super(context, mDatas, R.layout.activity_file_item);
        utils = new MediaPlayerUtils();
    }

    @Override
    public void convert(RecyclerViewHolder holder, OneEntity oneEntity, int position) {
        TextView tv_one_item_number = holder.getView(R.id.tv_one_item_number);
        TextView tv_one_item_name = holder.getView(R.id.tv_one_item_name);
        TextView tv_one_item_time = holder.getView(R.id.tv_one_item_time);
        ImageView delete = holder.getView(R.id.iv_one_item_delete);
        ImageView bf = holder.getView(R.id.iv_one_item_bf);

        // Numbering starts at 1, so position 0 shows "1".
        tv_one_item_number.setText((position + 1) + "");
        tv_one_item_name.setText(oneEntity.name);
        tv_one_item_time.setText(oneEntity.time);
        // A selected button marks the row whose file is playing.
        bf.setSelected(oneEntity.path.equals(url));
        bf.setOnClickListener(v -> {
            // Tapping the playing row pauses it and clears url. Tapping any other row loads its
            // path into the shared player, replacing what was playing.
            if (oneEntity.path.equals(url)) {//暂停
                utils.pause();
                url = "";
            } else {//播放
                utils.initUrl(oneEntity.path);
                url = oneEntity.path;
            }
            // Every row is rebound, so the previously playing row also loses its selected state.
            notifyDataSetChanged();
        });
        delete.setOnClickListener(v -> {
            CommonDialog dialog = new CommonDialog(mContext);
            dialog.setDesc("确定删除么?");
            dialog.setOk("删除");
            dialog.setBaseDialogListener(new BaseDialogListener() {
                @Override
                public void ok(Object msg) {
                    // Playback is stopped before the file is deleted, so the player is not left on
                    // a removed path.
                    if (oneEntity.path.equals(url)) {
                        utils.pause();
                        url = "";
                    }
                    File file = new File(oneEntity.path);
                    file.delete();
                    mDatas.remove(position);
                    // The updated list is persisted, so the deleted entry does not reappear when
                    // the saved list is reloaded.
                    SpFile.saveAllFile(mDatas);
                    notifyDataSetChanged();
                    dialog.myDismiss();
                }
            });
            dialog.myShow();
        });
    }
}
