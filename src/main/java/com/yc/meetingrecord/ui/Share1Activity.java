/*
 * Shows the image whose path arrives in the "photo" extra and shares that same file when tv_share
 * is tapped. Glide first shows a half-size thumbnail, and it uses placeholder and error drawables
 * while loading or on failure.
 */
package com.yc.meetingrecord.ui;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.meetingrecord.R;

/**
 * 分享图片页面
 */

public class Share1Activity extends BasisBaseActivity {

    private ImageView photo;
    private String path;

    /**
     * Shared by every load: no fade animation, and the image is fitted inside the view without
     * cropping.
     */
    RequestOptions options = RequestOptions.errorOf(R.drawable.error_img).placeholder(R.drawable.zwt).dontAnimate().centerInside();//图片加载配置

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share);

        photo = findViewById(R.id.iv_share_photo);

        path = getIntent().getStringExtra("photo");
        // With no path nothing is loaded, and the view keeps its own contents.
        if (!DataUtils.isEmpty(path)) {
            Glide.with(photo.getContext())
                    .load(path)
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(photo);
        }

    }

    @Override
    protected void initData() {

    }


    @Override
    public void baseClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share:
                SystemShareUtils.shareFile(path);
                break;

        }
    }
}
