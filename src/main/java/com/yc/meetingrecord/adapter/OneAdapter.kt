/*
 * Binds each RecordEntity's name and time into a row and passes that row's edit and delete taps
 * straight to the OneFragment held in fragment, which does the actual work.
 */
package com.yc.meetingrecord.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.yc.basis.base.CommonRecyclerAdapter
import com.yc.basis.base.RecyclerViewHolder
import com.yc.meetingrecord.R
import com.yc.meetingrecord.entity.RecordEntity
import com.yc.meetingrecord.ui.fragment.OneFragment

class OneAdapter(context: Context?, datas: MutableList<RecordEntity>) :
    CommonRecyclerAdapter<RecordEntity>(context, datas, R.layout.fragment_one_item) {
    /**
     * Has to be assigned before any row is tapped, since both click handlers call into it.
     */
    lateinit var fragment : OneFragment

    override fun convert(holder: RecyclerViewHolder, item: RecordEntity, position: Int) {
        var tv_one_item_name = holder.getView<TextView>(R.id.tv_one_item_name)
        var tv_one_item_time = holder.getView<TextView>(R.id.tv_one_item_time)
        var iv_one_item_edit = holder.getView<ImageView>(R.id.iv_one_item_edit)
        var iv_one_item_delete = holder.getView<ImageView>(R.id.iv_one_item_delete)

        tv_one_item_name.text = item.name
        tv_one_item_time.text = item.time

        // Each listener captures this row's item, so the fragment receives the bound entity rather
        // than a position.
        iv_one_item_edit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v:View?) {
                fragment.editFile(item)
            }
        })
        iv_one_item_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.deleteFile(item)
            }

        })

    }
}
