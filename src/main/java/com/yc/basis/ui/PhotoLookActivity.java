/*
 * Shows one picture full size: initData reads the path list and index from the intent and loads
 * that single entry with Glide.
 */
package com.yc.basis.ui;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yc.basis.R;
import com.yc.basis.base.BasisBaseActivity;

import java.util.ArrayList;

/**
 * 看大图：extras "paths"、"position"
 */
public class PhotoLookActivity extends BasisBaseActivity {
    private ImageView photo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo_look);
        photo = findViewById(R.id.iv_photo_look);
    }

    @Override
    protected void initData() {
        ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        int position = getIntent().getIntExtra("position", 0);
        // A missing list or an out-of-range index leaves the view empty; e.g. position 3 with
        // three paths loads nothing.
        if (paths == null || position < 0 || position >= paths.size()) {
            return;
        }
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(paths.get(position)).into(photo);
    }

    @Override
    public void baseClick(View v) {

    }
}
