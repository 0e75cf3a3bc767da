/*
 * Shows a meeting record's entries as text, photo or audio rows, and handles per-row playback,
 * seeking, sharing, deletion and speech-to-text for audio. The row that is playing is tracked by
 * `index`. One MediaPlayerUtils instance plays that row's file. A Handler re-binds the row once a
 * second, so `convert` picks up the player's current time and progress. Speech-to-text goes
 * through BaiDuUtils3: an upload returns a task id that DBHelper stores, then `getValue` fetches
 * results, saves them and asks the activity to reload. `helper` and `activity` must be assigned
 * before rows are bound or clicked.
 */
package com.yc.meetingrecord.adapter

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.yc.basis.base.CommonRecyclerAdapter
import com.yc.basis.base.RecyclerViewHolder
import com.yc.basis.http.BaseHttpListener
import com.yc.basis.share.SystemShareUtils
import com.yc.basis.utils.DataUtils
import com.yc.basis.utils.File10Util
import com.yc.basis.utils.GlideUtil
import com.yc.basis.utils.SPUtils
import com.yc.basis.utils.Toaster
import com.yc.meetingrecord.HttpBaiDu.BaiDuUtils3
import com.yc.meetingrecord.R
import com.yc.meetingrecord.db.DBHelper
import com.yc.meetingrecord.entity.DataEntity
import com.yc.meetingrecord.ui.CreateActivity
import com.yc.meetingrecord.ui.TextActivity
import com.yc.meetingrecord.util.MediaPlayerUtils
import com.yc.meetingrecord.util.VipUtils

class CreateAdapter(context: Context, datas: MutableList<DataEntity>) : CommonRecyclerAdapter<DataEntity>(context, datas, R.layout.activity_create_item) {
    /**
     * Must be set before a playing audio row binds or a transcription starts, otherwise accessing
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var helper: DBHelper
    lateinit var activity: CreateActivity

    var utils = MediaPlayerUtils()

    init {
        // When a file finishes, the row's flag is cleared and the row is redrawn with the play
        // icon and zero progress. Setting `index` to -1 makes the next handler tick call `pause`,
        // which stops the ticks.
        utils.setPlayOk(object : MediaPlayerUtils.PlayOk {
            override fun onCompletion(player: MediaPlayer?) {
                if (index != -1) {
                    mDatas[index].isPlay = false
                    notifyItemChanged(index)
                    index = -1
                }
            }
        })
    }

    /**
     * Adapter position of the playing row, or -1 when nothing is playing.
     */
    var index = -1
    var mHandler: Handler? = null

    /**
     * Each tick redraws the playing row and schedules the next tick one second later. Once `index`
     * is -1, the tick calls `pause` instead, which ends the loop.
     */
    fun initHandler() {
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (index != -1) {
                    notifyItemChanged(index)
                    sendEmptyMessageDelayed(1, 1000)
                } else {
                    pause()
                }
            }
        }
        mHandler?.sendEmptyMessageDelayed(1, 1000)
    }

    override fun convert(holder: RecyclerViewHolder, item: DataEntity, position: Int) {
        val text = holder.getView<TextView>(R.id.tv_create_item_text)
        val textTime = holder.getView<TextView>(R.id.tv_create_item_textTime)
        val photo = holder.getView<ImageView>(R.id.iv_create_item_photo)
        val photoMc = holder.getView<ImageView>(R.id.iv_create_item_photoMc)
        val photoTime = holder.getView<TextView>(R.id.tv_create_item_photoTime)
        val audioLayout = holder.getView<View>(R.id.ll_create_item_audio)
        val audioPlay = holder.getView<ImageView>(R.id.iv_create_item_audioPlay)
        val startTime = holder.getView<TextView>(R.id.tv_create_item_startTime)
        val endTime = holder.getView<TextView>(R.id.tv_create_item_endTime)
        val audioName = holder.getView<TextView>(R.id.tv_create_item_audioName)
        val bar = holder.getView<SeekBar>(R.id.sb_create_item_bar)
        val delete = holder.getView<ImageView>(R.id.iv_create_item_delete)
        val line = holder.getView<View>(R.id.view_create_item_line)
        val share = holder.getView<View>(R.id.iv_create_item_share)
        val zwz = holder.getView<View>(R.id.iv_create_item_zwz)

        // Holders are recycled, so every type-specific view is hidden first and each type below
        // shows only its own views.
        text.visibility = View.GONE
        textTime.visibility = View.GONE
        photo.visibility = View.GONE
        photoMc.visibility = View.GONE
        photoTime.visibility = View.GONE
        audioLayout.visibility = View.GONE

        // The divider is hidden under the last row only.
        if (position == mDatas.size - 1) {
            line.visibility = View.GONE
        } else {
            line.visibility = View.VISIBLE
        }
        // Type 1 is text, 2 is a photo, 3 is a photo with the photoMc image on top, and 4 is an
        // audio file. Any other type shows none of these views.
        when (item.type) {
            1 -> {
                text.visibility = View.VISIBLE
                textTime.visibility = View.VISIBLE
                text.text = item.text
                textTime.text = item.time
            }
            2 -> {
                photo.visibility = View.VISIBLE
                photoTime.visibility = View.VISIBLE
                GlideUtil.filletPhoto(item.path, photo, 5)
                photoTime.text = item.time

            }
            3 -> {
                photo.visibility = View.VISIBLE
                photoMc.visibility = View.VISIBLE
                photoTime.visibility = View.VISIBLE
                GlideUtil.filletPhoto(item.path, photo, 5)
                photoTime.text = item.time

            }
            4 -> {
                audioLayout.visibility = View.VISIBLE
                endTime.text = item.endTime
                audioName.text = File10Util.getName(item.path)
                // Only the playing row reads live time and progress from the player. If the stored
                // end time differs from the player's formatted duration, for example a stored
                // "00:00:00", it is overwritten and saved through the helper.
                if (item.isPlay) {
                    audioPlay.setImageResource(R.drawable.zanting)
                    startTime.text = utils.time
                    bar.progress = utils.pro
                    if (item.endTime != utils.calculateTime(utils.duration)) {
                        item.endTime = utils.calculateTime(utils.duration)
                        helper.updateHistory(item)
                    }
                    endTime.text = item.endTime
                } else {
                    audioPlay.setImageResource(R.drawable.bofang)
                    startTime.text = "00:00:00"
                    bar.progress = 0
                }
            }
        }
        // Deleting the playing row stops playback first, so `index` never points at a removed or
        // shifted position.
        delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (index == position) {
                    pause()
                }
                activity.delete(item)
            }
        })
        share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SystemShareUtils.shareFile(item.path)
            }
        })
        zwz.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // There are three cases. A task with text opens TextActivity with the id and text.
                // A task without text shows a toast and queries all pending tasks again. A row
                // with no task id is uploaded.
                if (item.isTaskId && !DataUtils.isEmpty(item.taskId)) {
                    if (item.isText && !DataUtils.isEmpty(item.text)) {//显示出来
                        val intent = Intent(mContext, TextActivity::class.java)
                        intent.putExtra("pid", item.id)
                        intent.putExtra("value", item.text)
                        mContext.startActivity(intent)
                    } else {//提交过了
                        Toaster.toast("已经提交转文字中，请稍后，可能需要几分钟。。。")
                        var list = ArrayList<String>()
                        // Every row that has a task id but no text is collected, so one request
                        // covers all pending transcriptions.
                        for (i in 0 until mDatas.size) {
                            if (mDatas[i].isTaskId && !DataUtils.isEmpty(mDatas[i].taskId) && (!mDatas[i].isText || DataUtils.isEmpty(mDatas[i].text))) {
                                list.add(mDatas[i].taskId)
                            }
                        }
                        if (list.size > 0) {
                            getValue(list)
                        }
                    }
                } else {//上传
                    // A user who is not VIP and whose stored count under the "文字" key is above 1
                    // gets the VIP prompt instead of an upload.
                    if (SPUtils.getNumber("文字") > 1 && !VipUtils.isVip()) {
                        activity.showVip()
                        return
                    }
                    activity.showLoadLayout()
                    // On success, `o.toString()` is taken as the task id. It is kept on the item,
                    // saved with the row id, and queried at once. The loading layout is removed on
                    // both success and error.
                    BaiDuUtils3.upFile(item.path, object : BaseHttpListener() {
                        override fun success(o: Any?) {
                            val value = o.toString()
                            item.taskId = value
                            helper.updateAudio(item.id, value)
                            var list = ArrayList<String>()
                            list.add(value)
                            getValue(list)
                            Toaster.toast("已经提交转文字中，请稍后，可能需要几分钟。。。")
                            activity.removeLoadLayout()
                        }

                        override fun error(msg: String?) {
                            Toaster.toast("语音转文字失败")
                            activity.removeLoadLayout()
                        }
                    })
                }
            }
        })
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Only a drag on the playing row seeks the player. On any other row the thumb snaps
            // back to 0, because that row has no live progress.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (index == position && item.isPlay) {
                    if (seekBar != null) {
                        utils.setSeekTo(seekBar.progress)
                    }
                } else {
                    bar.progress = 0
                }
            }
        })
        audioPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the play button of the playing row pauses it, which also resets `index`
                // to -1.
                if (index == position) {
                    if (item.isPlay) {
                        item.isPlay = false
                        pause()
                    } else {
                        // A handler exists only while ticking. It is created here if `pause` has
                        // cleared it.
                        if (mHandler == null) {
                            initHandler()
                        }
                        item.isPlay = true
                        utils.initUrl(item.path)
                    }
                } else {
                    // Switching rows clears the old row's flag and redraws it, since the ticks
                    // only redraw the new row.
                    if (index != -1) {
                        mDatas[index].isPlay = false
                        notifyItemChanged(index)
                    }
                    // `index` is moved before the new file starts, so the next tick redraws the
                    // new row.
                    index = position
                    item.isPlay = true
                    utils.initUrl(item.path)
                    if (mHandler == null) {
                        initHandler()
                    }
                }
            }
        })
    }

    /**
     * Stops the player and removes pending ticks. The handler is set to null so the next play
     * creates a fresh one. The playing row is then marked stopped and redrawn. Calling it with
     * nothing playing only resets state.
     */
    fun pause() {
        utils.pause()
        mHandler?.removeMessages(0)
        mHandler?.removeMessages(1)
        mHandler = null
        if (index != -1) {
            mDatas[index].isPlay = false
            notifyItemChanged(index)
        }
        index = -1
    }

    /**
     * Sends the task ids in one request. On success, the returned map is passed to
     * `updateAudioTaskId`, and `loadData` runs one second later so the list shows the saved text.
     * Errors are ignored, so rows keep their pending state.
     */
    fun getValue(list: ArrayList<String>) {
        BaiDuUtils3.getValue(list, object : BaseHttpListener() {
            override fun success(o: Any?) {
                helper.updateAudioTaskId(o as HashMap<String, String>)
                Handler().postDelayed(object :Runnable{
                    override fun run() {
                        activity.loadData()
                    }
                },1000)
            }

            override fun error(msg: String?) {

            }
        })
    }
}
