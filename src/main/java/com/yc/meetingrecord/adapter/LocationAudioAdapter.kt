/*
 * Lists recorded audio files in a RecyclerView, plays at most one of them through a shared
 * MediaPlayerUtils, and sends recordings off for speech-to-text through BaiDuUtils3. The field
 * index holds the playing row, or -1 when none, and the play, pause, completion and delete paths
 * keep it in step with each row's isPlay flag. While something plays, a Handler ticks once a
 * second and redraws that row, so convert reads the live time, progress and duration from the
 * player. Transcription takes two steps: upFile returns a task id that is saved, then getValue
 * fetches the text for task ids and stores it.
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
import com.yc.basis.utils.SPUtils
import com.yc.basis.utils.Toaster
import com.yc.meetingrecord.HttpBaiDu.BaiDuUtils3
import com.yc.meetingrecord.R
import com.yc.meetingrecord.db.DBHelper2
import com.yc.meetingrecord.dialog.LoginDialog
import com.yc.meetingrecord.entity.DataEntity
import com.yc.meetingrecord.ui.LocationAudioActivity
import com.yc.meetingrecord.ui.Text2Activity
import com.yc.meetingrecord.util.MediaPlayerUtils
import com.yc.meetingrecord.util.VipUtils

class LocationAudioAdapter(context: Context, datas: MutableList<DataEntity>) :
    CommonRecyclerAdapter<DataEntity>(context, datas, R.layout.activity_location_audio_item) {
    /**
     * Must be assigned before any delete, transcribe or login tap, since those click handlers call
     * into it.
     */
    lateinit var activity: LocationAudioActivity
    var utils: MediaPlayerUtils = MediaPlayerUtils()
    /**
     * Must be set before a playing row is bound or a transcription returns; both write through it.
     */
    lateinit var helper: DBHelper2
    /**
     * Adapter position of the playing row; -1 means nothing plays. The ticker, the completion
     * callback and the click handlers all read it.
     */
    var index: Int = -1
    /**
     * Non-null only while the one-second ticker runs; pause() drops it, so the next play builds a
     * fresh one through initHandler.
     */
    var mHandler: Handler? = null

    /**
     * 开始计时
     */
    fun initHandler() {
        // Each tick redraws the playing row and posts itself again one second later. Once index
        // has gone to -1, the tick ends the loop by calling pause(), which clears the handler.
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

    init {
        // On natural end the flag and index are cleared before the redraw, so convert shows the
        // idle state (00:00:00, bar at 0); the next tick then sees -1 and stops itself.
        utils.setPlayOk(object : MediaPlayerUtils.PlayOk {
            override fun onCompletion(player: MediaPlayer?) {
                if (index != -1) {
                    // Kept because index is reset to -1 before the row is redrawn.
                    val finished = index
                    mDatas[index].isPlay = false
                    index = -1
                    notifyItemChanged(finished)
                }
            }
        })
    }

    override fun convert(holder: RecyclerViewHolder, item: DataEntity, position: Int) {
        var ll_create_item_audio = holder.getView<View>(R.id.ll_create_item_audio)
        var iv_create_item_audioPlay = holder.getView<ImageView>(R.id.iv_create_item_audioPlay)
        var tv_create_item_startTime = holder.getView<TextView>(R.id.tv_create_item_startTime)
        var tv_create_item_endTime = holder.getView<TextView>(R.id.tv_create_item_endTime)
        var tv_create_item_audioName = holder.getView<TextView>(R.id.tv_create_item_audioName)
        var sb_create_item_bar = holder.getView<SeekBar>(R.id.sb_create_item_bar)
        var iv_create_item_delete = holder.getView<ImageView>(R.id.iv_create_item_delete)
        var view_create_item_line = holder.getView<View>(R.id.view_create_item_line)
        var iv_create_item_share = holder.getView<View>(R.id.iv_create_item_share)
        var iv_create_item_zwz = holder.getView<View>(R.id.iv_create_item_zwz)

        ll_create_item_audio.visibility = View.GONE

        if (position == mDatas.size - 1) {
            view_create_item_line.visibility = View.GONE
        } else {
            view_create_item_line.visibility = View.VISIBLE
        }
        ll_create_item_audio.visibility = View.VISIBLE

        tv_create_item_endTime.text = item.endTime
        tv_create_item_audioName.setText(File10Util.getName(item.path))

        // A playing row takes its numbers from the player on each ticker redraw. If the formatted
        // duration differs from the stored endTime, the item and its database row are updated, so
        // the write happens only when the value changes, not on every tick.
        if (item.isPlay) {
            iv_create_item_audioPlay.setImageResource(R.drawable.zanting)
            tv_create_item_startTime.text = utils.getTime()
            sb_create_item_bar.progress = utils.getPro()
            val duration = utils.calculateTime(utils.getDuration())
            if (item.endTime != duration) {
                item.endTime = duration
                helper.updateHistory(item)
            }
            tv_create_item_endTime.text = item.endTime
        } else {
            iv_create_item_audioPlay.setImageResource(R.drawable.bofang)
            tv_create_item_startTime.text = "00:00:00"
            sb_create_item_bar.progress = 0
        }
        iv_create_item_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (index == position) {//当删除的这个文件正在播放
                    pause()
                }
                activity.delete(item)
            }
        })
        iv_create_item_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //分享音频文件
                SystemShareUtils.shareFile(item.path)
            }
        })
        iv_create_item_zwz.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Transcription needs a logged-in user; otherwise only the login dialog opens.
                if(!SPUtils.isLogin()) {
                    LoginDialog.login(activity)
                } else {
                    // An item with a task id has already been uploaded: show its text if it has
                    // arrived, else ask for it again.
                    if(item.isTaskId && !DataUtils.isEmpty(item.taskId)) {
                        if(item.isText && !DataUtils.isEmpty(item.text)) {
                            val intent = Intent(mContext, Text2Activity::class.java)
                            intent.putExtra("pid",item.id)
                            intent.putExtra("value", item.text)
                            mContext.startActivity(intent)
                        } else {
                            Toaster.toast("已经提交转文字中，请稍后，可能需要几分钟。。。")
                            // Re-queries, in one batch, every loaded item that has a task id but
                            // no text yet, not only the tapped one; three such rows give a list of
                            // three task ids and a single getValue call.
                            var list = ArrayList<String>()
                            for(i in 0 .. mDatas.size - 1) {
                                if(mDatas[i].isTaskId && !DataUtils.isEmpty(mDatas[i].taskId) && (!mDatas[i].isText || DataUtils.isEmpty(mDatas[i].text))) {
                                    list.add(mDatas[i].taskId)
                                }
                            }
                            if(list.size > 0) getValue(list)
                        }
                    } else {
                        // A stored counter under this key above 1 blocks a non-VIP user and shows
                        // the VIP prompt instead of uploading.
                        if(SPUtils.getNumber("文字") > 1 && !VipUtils.isVip()) {
                            activity.showVip()
                            return;
                        }
                        activity.showLoadLayout()
                        // The upload result's string form is taken as the task id; it is kept on
                        // the item and in the database before the text is requested. The loading
                        // layout is removed on success and on error.
                        BaiDuUtils3.upFile(item.path, object : BaseHttpListener() {
                            override fun success(o: Any?) {
                                var taskId: String = o.toString()
                                item.taskId = taskId
                                helper.updateAudio(item.id, taskId)
                                val list = ArrayList<String>()
                                list.add(taskId)
                                getValue(list)
                                Toaster.toast("已经提交转文字中，请稍后，可能需要几分钟。。。")
                                notifyItemChanged(position)
                                activity.removeLoadLayout()
                            }

                            override fun error(msg: String?) {
                                Toaster.toast("语音转文字失败")
                                activity.removeLoadLayout()
                            }
                        })
                    }
                }
            }

        })

        sb_create_item_bar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) { //当用户拖动进度条后松开后播放拖动到的位置
                // Seeking applies only to the row that is playing; on any other row the bar snaps
                // back to 0.
                if (index == position && item.isPlay) {
                    if (seekBar != null) {
                        utils.setSeekTo(seekBar.progress)
                    }
                } else {
                    sb_create_item_bar.progress = 0
                }
            }
        })

        iv_create_item_audioPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Pausing goes through pause(), which also resets index to -1 and stops the
                // ticker.
                if (index == position) {//点击的是当前播放位置，切换播放/暂停
                    if (item.isPlay) {
                        item.isPlay = false
                        pause()
                    } else {
                        if (mHandler == null) initHandler()
                        item.isPlay = true
                        utils.initUrl(item.path)
                    }
                } else {
                    if (index != -1) {
                        // The old row is flagged and redrawn here, since the ticks only redraw
                        // the new row.
                        mDatas[index].isPlay = false
                        notifyItemChanged(index)
                    }
                    // The tapped row becomes current, playback starts from its file, and the
                    // ticker starts if it is not already running.
                    index = position
                    item.isPlay = true
                    utils.initUrl(item.path)
                    if (mHandler == null) initHandler()
                }
            }
        })
    }

    /**
     * Stops playback and the ticker and clears the current row's flag. index is reset last because
     * the redraw above still needs it.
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

    fun getValue(list: ArrayList<String>) {
        // The success value is cast to a map from task id to text. It is saved to the database,
        // copied into each loaded item whose task id is a key, and the whole list is redrawn;
        // errors are ignored, leaving those items without text.
        BaiDuUtils3.getValue(list, object : BaseHttpListener() {
            override fun success(o: Any?) {
                val map = o as HashMap<String, String>
                helper.updateAudioTaskId(map)
                for(data in mDatas) {
                    if(data.isTaskId && !DataUtils.isEmpty(data.taskId) && map.containsKey(data.taskId))
                        data.text = map.get(data.taskId).toString()
                }
                notifyDataSetChanged()
            }

            override fun error(msg: String?) {

            }
        })
    }
}
