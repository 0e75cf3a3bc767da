/*
 * Shows agreement or privacy text chosen by the title extra, which BasisInfo sets to one of two
 * titles.
 */
package com.yc.basis.ui;

import android.view.View;
import android.widget.TextView;

import com.yc.basis.R;
import com.yc.basis.base.BasisBaseActivity;

/**
 * 用户协议 / 隐私政策：extra "title"
 */
public class WebActivity extends BasisBaseActivity {
    private TextView text;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web);
        text = findViewById(R.id.tv_web_text);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        // Needs a titleLayout in activity_web, since the base class looks it up before initData.
        titleLayout.setTitleText(title);
        // Only the exact privacy title selects basis_zc_text; any other or missing title shows
        // basis_xy_text.
        text.setText(getString("隐私政策".equals(title) ? R.string.basis_zc_text : R.string.basis_xy_text));
    }

    @Override
    public void baseClick(View v) {

    }
}
