/*
 * A dialog that starts and stops an audio recording with one icon and shows a running hh:mm:ss
 * clock. The first click turns cancelling off, calls the listener's ok("开启") and starts next(),
 * which reschedules itself every second. The second click passes the elapsed time to the
 * listener's cancel and dismisses the dialog. myShow resets the clock, icon and text for the next
 * recording.
 */
package com.yc.meetingrecord.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.yc.basis.dialog.BaseDialog
import com.yc.meetingrecord.R

/**
 * 音频录制
 */
class AudioDialog (context: Context):BaseDialog(context) {

    /**
     * 音频
     */
    lateinit var icon: ImageView
    lateinit var desc: TextView

    var isAudio = false
    // Counts the recordings, so a tick left over from an earlier one stops its chain.
    var recordings = 0
    var hour = 0
    var minute = 0
    var seconds = 0

    override fun initView() {
        setContentView(R.layout.dialog_audio)
        icon = findViewById(R.id.iv_audio_icon)
        desc = findViewById(R.id.tv_audio_desc)

        icon.setOnClickListener {
            if(!isAudio){
                setmCancelable(false)
                icon.setImageResource(R.drawable.audio_n)
                isAudio = true
                recordings++
                desc.text = "录音中  00:00:00"
                baseDialogListener?.ok("开启")
                next()
            }else{
                isAudio = false
                baseDialogListener?.cancel(getTime())
                myDismiss()
            }
        }
    }

    fun next(){
        // Ticks once per second on the view's queue; the chain ends on the first tick after
        // isAudio turns false or a new recording starts.
        val started = recordings
        icon.postDelayed({
            if(isAudio && started == recordings){
                // The counters roll over like a clock: seconds at 59 become 0 with minute+1, and a
                // minute reaching 60 becomes 0 with hour+1.
                seconds++
                if(seconds >= 60) {
                    seconds = 0
                    minute++
                }
                if(minute >= 60){
                    minute = 0
                    hour++
                }
                desc.text = "录音中  ${getTime()}"
                next()
            }
        },1000)
    }

    override fun myShow(){
        super.myShow()
        // Setting isAudio to false also ends any tick still pending from an earlier recording.
        isAudio = false
        setmCancelable(true)
        hour = 0
        minute = 0
        seconds = 0
        icon.setImageResource(R.drawable.audio_y)
        desc.text = "点击录音"
    }

    fun getTime(): String{
        // Each part is padded to two digits, so hour 1, minute 5, seconds 9 gives 01:05:09; hours
        // past 99 simply get wider.
        var time = ""
        time += if(hour < 10)"0$hour:" else {"$hour:"}
        time += if(minute < 10)"0$minute:" else {"$minute:"}
        time += if(seconds < 10) "0$seconds" else {"$seconds"}
        return time
    }

}
