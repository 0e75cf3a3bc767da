/*
 * Shows the image at the path extra with a looping scan animation while BaiDuUtils recognizes its
 * text, then forwards the result. The type extra picks the flow. Type 1 opens
 * IdentifyOkOldActivity with the recognized text. Type 2 first translates that text to English,
 * then opens Translation2Activity with both texts. Each success or error stops the animation
 * through cancel(), and the success paths finish this screen.
 */
package com.yc.meetingrecord.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.HttpBaiDu.BaiDuUtils;
import com.yc.meetingrecord.R;

public class IdentifyTwoActivity extends BasisBaseActivity {

    private ImageView icon, dh;
    private RequestOptions options = RequestOptions.errorOf(R.drawable.error_img)
            .placeholder(R.drawable.zwt)
            .dontAnimate();
    private String path;
    /**
     * Defaults to 1 when the extra is missing; values other than 1 or 2 set no title and start no
     * request.
     */
    private int type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_identify);

        icon = findViewById(R.id.iv_identify_icon);
        dh = findViewById(R.id.iv_identify_dh);

        type = getIntent().getIntExtra("type",1);

        path = getIntent().getStringExtra("path");


        Glide.with(icon.getContext()).load(path).thumbnail(0.5f)
                .apply(options)
                .into(icon);



        // Moves dh vertically from dip2px(160) above the top, shifted down by the status bar
        // height, to dip2px(40) short of the screen height. For example, with 400 px for 160 dp, a
        // 60 px status bar, a 2000 px screen and 100 px for 40 dp, it travels from -340 to 1900
        // px.
        Animation animation = new TranslateAnimation(0, 0, -DeviceUtils.dip2px(160) + StatusBarUtil.getStatusBarHeight(this), DeviceUtils.getScreenHeight() - DeviceUtils.dip2px(40));
        //3s
        animation.setDuration(3000);
        //无限次
        animation.setRepeatCount(Animation.INFINITE);
        dh.setAnimation(animation);
        animation.startNow();
    }

    @Override
    protected void initData() {

        //类型  1 -> 文字识别    2 -》 拍照翻译
        if(type == 1){
            titleLayout.setTitleText("文字识别");
        }else if(type == 2){
            titleLayout.setTitleText("拍照翻译");
        }


        // Without braces, this condition governs the whole ImageToTxt call below.
        if(type == 1 || type == 2)
        BaiDuUtils.ImageToTxt(path, new BaseHttpListener() {
            @Override
            public void success(Object value) {
                if(type == 1){

                    cancel();

                    startIdentifyOkActivity((String) value,"文字识别");

                }else if(type == 2){

                    BaiDuUtils.translation((String) value, "en", new BaseHttpListener() {
                        @Override
                        public void success(Object translated) {
                            cancel();


                            Intent intent = new Intent(getApplicationContext(),Translation2Activity.class);
                            // value here is still the recognized text from the outer callback; the
                            // translation arrives as translated.
                            intent.putExtra("yw",(String) value);
                            intent.putExtra("fy",(String) translated);
                            startActivity(intent);

                            finish();

                        }

                        @Override
                        public void error(String value) {
                            Toaster.toast(value);
                            cancel();
                        }
                    });

                }
            }

            @Override
            public void error(String value) {
                Toaster.toast(value);
                cancel();
            }
        });
    }

    @Override
    public void baseClick(View v) {
    }

    @Override
    protected void onDestroy() {
        cancel();
        super.onDestroy();
    }

    /**
     * Any exception from stopping the animation, such as when dh has none attached, is ignored, so
     * cancel() can run from the callbacks and from onDestroy.
     */
    private void cancel(){
        try {
            dh.getAnimation().cancel();
        }catch (Exception e){

        }
    }

    private void startIdentifyOkActivity(String value,String title){
        Intent intent = new Intent(getApplicationContext(),IdentifyOkOldActivity.class);
        intent.putExtra("value",value);
        intent.putExtra("title",title);
        startActivity(intent);
        finish();
    }

}
