/*
 * Turns typed text into speech and lets the user play it or save it as a shared audio file. A play
 * or save click compares the field with content: changed text goes through saveKxAudio, which
 * hands the text to speak in chunks of up to 50 characters, while unchanged text reuses the
 * current audio. onSaveFinish converts the saved PCM to WAV and loads it into the single
 * MediaPlayer. It then either plays it (play click) or copies it out through rightSave (save
 * click), with isSave choosing between the two. Changing the speaking rate or the anchor clears
 * content and path, so the next click synthesizes again.
 */
package com.yc.meetingrecord.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseDownloadCallBack;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.dialog.RateDialog;
import com.yc.meetingrecord.entity.IconType;
import com.yc.meetingrecord.entity.OneEntity;
import com.yc.meetingrecord.util.SpFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 语音转换类
 */

public class ReadAloudsActivity extends TtsBasisActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {


    private EditText msg;
    private ImageView playButton;
    /**
     * Request code for the anchor picker, matched in onActivityResult.
     */
    private int code = 1101;
    private ImageView userIcon;
    private TextView userName;
    private MediaPlayer player;
    private RateDialog dialog;//语速dialog
    /**
     * Text that the current audio was made from. Clearing it to "" makes the next play or save
     * click synthesize again.
     */
    private String content = "";//合成的文字
    /**
     * WAV file of the current audio. It is set in onSaveFinish and emptied whenever the rate or
     * anchor changes.
     */
    private String path;
    /**
     * Set by whichever button started synthesis. onSaveFinish uses it to decide whether to copy
     * the file out, and onPrepared uses it to decide whether to start playback.
     */
    private boolean isSave = false;//是否保存文件
    /**
     * True only after the current audio has been copied out successfully. onBackPressed lets the
     * user leave without confirmation when it is set.
     */
    private boolean rightSave = false;//最后是否保存到public文件里面
    private CommonDialog vipDialog;
    private CommonDialog outDialog;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_read_aloud);

        outDialog = new CommonDialog(this);
        outDialog.setDesc("当前正在制作，退出编辑内容会清空哦~");
        outDialog.setOk("退出");
        outDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                super.ok(data);
                finish();
            }
        });

        vipDialog = new CommonDialog(this);
        vipDialog.setDesc("非VIP用户转换的文字不能超过15个字，开通VIP无限转换哦。");
        vipDialog.setOk("前往开通");
        vipDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });

        dialog = new RateDialog(this);
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                // The dialog returns the chosen rate as an int. Choosing the same rate again
                // leaves the existing audio in use.
                int cur = (int) data;
                if (speakingRate != cur) {
                    speakingRate = cur;
                    content = "";
                    // reset stops the player in any state, even before any audio was made.
                    player.reset();
                    playButton.setSelected(false);
                    path = "";
                    rightSave = false;
                }
            }
        });
        msg = findViewById(R.id.et_read_aloud);

        // Optional starting text from the "value" extra. The cursor is placed after its last
        // character.
        String data = getIntent().getStringExtra("value");
        if (!DataUtils.isEmpty(data)) {
            msg.setText(data);
            msg.setSelection(data.length());
        }
        userIcon = findViewById(R.id.iv_read_aloud_zb);
        userName = findViewById(R.id.tv_read_aloud_zb);

        playButton = findViewById(R.id.iv_read_aloud_bf);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when DataUtils.isEmpty reports the field empty or the current audio is
        // already saved. Otherwise it asks for confirmation, because unsaved edits would be lost.
        if (DataUtils.isEmpty(msg) || rightSave) {
            finish();
        } else {
            outDialog.myShow();
        }
    }


    /**
     * 保存文件成功
     */
    @Override
    protected void onSaveFinish() {
        path = saveListener.getSavePath();
        // Builds the WAV target next to the PCM file, so for example …/a.pcm becomes …/a.wav.
        String wavPath = path.replaceAll(".pcm", ".wav");
        pcmToWavUtil.pcmToWav(path, wavPath);
        path = wavPath;
        // New audio has not been copied out yet. It stays false unless the rightSave started here
        // succeeds.
        rightSave = false;
        if (isSave) {//如果是保存文件的播放 否则 就是始终更新path
            rightSave();
        }
        try {
            // Reset first so setDataSource is allowed in whatever state the player was left.
            // prepareAsync then calls onPrepared.
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        playButton.setOnClickListener(this);
        titleLayout.setRightTvClick(view -> {
            if (!DataUtils.isEmpty(msg)) {
                // Changed text is synthesized with isSave set, so onSaveFinish copies the result.
                // Unchanged text copies the existing path directly.
                if (!content.equals(msg.getText().toString())) {//生成
                    isSave = true;
                    saveListener.initFile();
                    saveKxAudio();
                } else {//保存到指定文件夹
                    showLoadLayout();
                    rightSave();
                }
            } else {
                Toaster.toast("请先输入文字");
            }
        });
    }

    /**
     * 正式的保存到指定文件
     */
    private void rightSave() {
        try {
            // The name passed is everything from the last "/" on, so "/a/b/x.wav" gives "/x.wav".
            // The file is streamed into the "fileAudio" folder.
            File10Util.saveFile("fileAudio", path.substring(path.lastIndexOf("/")), new FileInputStream(new File(path)), new BaseDownloadCallBack() {
                @Override
                public void progress(int progress) {

                }

                @Override
                public void success(String path) {
                    removeLoadLayout();
                    rightSave = true;
                    // On success the entry records the copied path, the spoken text, and the
                    // anchor name followed by the current time. It is stored through SpFile, and
                    // then the system share sheet opens.
                    OneEntity oneEntity = new OneEntity();
                    oneEntity.path = path;
                    oneEntity.name = content;
                    oneEntity.time = iconType.name + "    " + DataUtils.timeToData(System.currentTimeMillis());
                    SpFile.save(oneEntity);

                    SystemShareUtils.shareFile(path);
                    Toaster.toast("保存成功");
                }

                @Override
                public void failed() {
                    removeLoadLayout();
                    Toaster.toast("保存失败");
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            removeLoadLayout();
            Toaster.toast("保存失败");
        }
    }

    // 有人物语调返回的 IconType
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == code) {//主播切换成功
            if (resultCode == Activity.RESULT_OK) {
                // Reached only with RESULT_OK, which is when the data intent carries the chosen
                // IconType. A new voice invalidates the current audio the same way a rate change
                // does.
                iconType = (IconType) data.getSerializableExtra("IconType");
                userIcon.setImageResource(iconType.icon);
                userName.setText(iconType.name);
                content = "";
                player.reset();
                playButton.setSelected(false);
                path = "";
                rightSave = false;
            }
        }
    }


    @Override
    public void baseClick(View view) {
        switch (view.getId()) {
            case R.id.iv_read_aloud_bf://播放音频
                if (!DataUtils.isEmpty(msg)) {
                    if (!content.equals(msg.getText().toString())) {//如果内容发生了改变
                        isSave = false;
                        saveListener.initFile();
                        saveKxAudio();
                    } else {
                        // The button's selected state mirrors whether playback is running, so each
                        // click flips it and either starts or pauses.
                        playButton.setSelected(!playButton.isSelected());
                        if (playButton.isSelected()) {
                            player.start();
                        } else {
                            player.pause();
                        }
                    }
                } else {
                    Toaster.toast("请先输入文字");
                }
                break;
            case R.id.ll_read_aloud_ys://语速设置
                // 设置语速
                dialog.myShow();
                break;
            //进入主播选择页面
            case R.id.ll_read_aloud_zb:
                // The result comes back to onActivityResult under code.
                startActivityForResult(new Intent(getApplicationContext(), Anchor2Activity.class), code);
                break;
        }
    }


    /**
     * 分段合成语音，每段最多50个字
     */
    private void saveKxAudio() {
        // Login is checked first, then the limit: non-VIP text of more than 15 characters is
        // refused, so non-VIP users get at most 15.
        if (!SPUtils.isLogin()) {
            new LoginDialog(this).myShow();
        } else if (!SPUtils.isVip() && msg.getText().toString().length() > 15) {
            vipDialog.myShow();
        } else {
            showLoadLayout();
            String content = msg.getText().toString();
            // Recorded before synthesis finishes; a failed chunk clears it again, so the next click
            // retries.
            this.content = content;

            // number and count are reset for each new synthesis.
            number = 0;
            count = 0;

            boolean isCompose = true;//是否继续合成

            // Each pass sends the first 50 characters and keeps the rest. A 120-character text is
            // sent as 50, 50 and 20, leaving count at 3. A text of exactly 50 characters goes in
            // one call.
            while (isCompose) {
                count++;//总共的段落数
                if (content.length() > 50) {
                    isCompose = true;
                } else {
                    isCompose = false;
                }
                int result;
                if (isCompose) {
                    result = speak(content.substring(0, 50));
                    content = content.substring(50);
                } else {
                    result = speak(content);
                }
                // A non-zero result from speak stops the loop, so the remaining chunks are not
                // sent.
                if (result != 0) {
                    isCompose = false;
                    this.content = "";
                    Toaster.toast("合成失败");
                    removeLoadLayout();
                }
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback has ended, so the button goes back to its play state. The next click restarts
        // the same audio.
        playButton.setSelected(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        MyLog.i("播放错误  ");
        // Returning true marks the error as handled, so the completion listener is not called for
        // it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Audio prepared after a save click is not played. Its loading layout is removed by the
        // rightSave callbacks instead.
        if (!isSave) {
            player.start();
            playButton.setSelected(true);
            removeLoadLayout();
        }
    }
}
