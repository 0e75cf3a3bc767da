/*
 * Drives one MediaPlayer for one audio source at a time, tracking its own play state in type next
 * to the loaded URL. initUrl resets the player and prepares a new source asynchronously;
 * onPrepared then calls play, which starts playback from idle, so a loaded URL plays once it is
 * ready. Calling initUrl again with the same URL toggles pause and resume instead. Position and
 * duration come back in whole seconds, and progress as a percentage for a seek bar.
 */
package com.yc.meetingrecord.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;

//音乐播放类
public class MediaPlayerUtils implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener
{
    /**
     * URL last handed to the player. It is cleared on stop, close, error or a failed load, so the
     * next initUrl reloads.
     */
    private String oldUrl = "";
    private int type = 0; // 0空闲  1播放中 2暂停播放
    private MediaPlayer mediaPlayer;
    /**
     * Optional listener told when playback finishes.
     */
    private PlayOk playOk;
    /**
     * The player reports back to this object, so preparation, completion and errors all update
     * type.
     */
    public MediaPlayerUtils(){
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlayOk(PlayOk playOk) {
        this.playOk = playOk;
    }

    // 装载资源
    public void initUrl(String url) {
        if(!DataUtils.isEmpty(url)){  // 如果当前播放的和添加的播放网址相同，则还是当前的播放状态
            if (url.equals(oldUrl)) {
                play();
                return;
            }
        }
        oldUrl = url;
        // A playing source is paused before reset, and type is then forced to 0 so that
        // onPrepared's play starts the new source.
        if (type == 1) {
            pause();
        }
        try {
            type = 0;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A source that failed to load is not kept, so the same URL loads again next time.
            oldUrl = "";
        }
    }

    public int getType() {
        return type;
    }

    // 播放/暂停
    public void play() {
        // Toggles by type: playing pauses, paused resumes, and idle calls start.
        if (type == 1) {  // 播放==》暂停
            pause();
        } else if (type == 2) {
            resume();
        } else if (type == 3) {
        } else {
            type = 1;
            mediaPlayer.start();
        }
    }

    // 暂停
    public void pause() {
        // Only a player that is actually playing is paused; otherwise type stays as it was.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            type = 2;
        }
    }

    // 恢复播放
    private void resume() {
        if (type == 2 && mediaPlayer != null) {
            mediaPlayer.start();
            type = 1;
        }
    }

    // 停止
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Forgetting the URL and going back to 0 makes the next initUrl reload the source, and
            // play starts again from the beginning.
            oldUrl = "";
            type = 0;
            try {
                // After stop the player must be prepared again before start can work. The
                // listeners' state is left unchanged.
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 结束销毁对象
    public void close() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // After release the object cannot play. mediaPlayer is nulled so the methods that
            // check for null return early or return -1.
            mediaPlayer.release();
            mediaPlayer = null;
            type = 0;
            oldUrl = "";
        }
    }

    // 获取音乐时长(秒)
    public int getDuration() {
        if (mediaPlayer != null) {
            // Milliseconds are divided down and fractions are dropped, e.g. 90500 ms gives 90.
            return mediaPlayer.getDuration() / 1000;
        } else {
            return -1;
        }
    }

    public void setSeekTo(int percent){
        // percent is the seek bar position (as getPro), turned into milliseconds.
        mediaPlayer.seekTo((int) ((long) percent * mediaPlayer.getDuration() / 100));
    }

    // 获取当前播放位置(秒)
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition() / 1000;
        } else {
            return -1;
        }
    }

    public boolean isPlaying(){
        return mediaPlayer.isPlaying();
    }

    /**
     * Whole-second position times 100 divided by whole-second duration, e.g. 45 s of 90 s gives
     * 50. A zero or -1 duration returns 0 instead of dividing by zero.
     */
    public int getPro(){
        int duration = getDuration();
        if (duration <= 0) {
            return 0;
        }
        return getCurrentPosition() * 100 / duration;
    }

    public String getTime(){
        return calculateTime(getCurrentPosition());
    }

    /**
     * Formats seconds as hh:mm:ss with two-digit padding, e.g. 3725 gives 01:02:05. Hours of 100
     * or more print in full, and zero or negative input, such as -1 from a released player, gives
     * 00:00:00.
     */
    public String calculateTime(int time) {
        if (time <= 0) return "00:00:00";
        String hour = null;
        String minute = null;
        String second = null;
        int HOUR = time / 3600;
        int MINUTE = (time - HOUR * 3600) / 60;
        int SECOND = time - HOUR * 3600 - MINUTE * 60;
        if (HOUR < 10) {
            hour = "0" + HOUR + ":";
        } else {
            hour = HOUR + ":";
        }
        if (MINUTE < 10) {
            minute = "0" + MINUTE + ":";
        } else {
            minute = MINUTE + ":";
        }
        if (SECOND < 10) {
            second = "0" + SECOND;
        } else {
            second = SECOND + "";
        }
        return hour + minute + second;
    }

    @Override // 播放完成
    public void onCompletion(MediaPlayer mp) {
        // Back to idle, so the next play calls start, which replays from the beginning.
        type = 0;
        if(playOk != null)
            playOk.onCompletion(mp);
    }

    @Override // 准备
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as the source is ready, since initUrl left type at 0.
        play();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MyLog.v("播放错误  "+what+"  extra  "+extra);
        Toaster.toast("播放音频错误");
        // The player is left in its error state; forgetting the URL makes the next initUrl of
        // the same source reset and load it again.
        type = 0;
        oldUrl = "";
        // Returning true marks the error as handled, so onCompletion is not called for it.
        return true;
    }

    public interface PlayOk{
        void onCompletion(MediaPlayer mp);
    }

}
