/*
 * Sets up every screen in a fixed order: onCreate calls initView, then looks up the optional title
 * bar, then calls initData, and clicks are routed to baseClick. It can lay a touch-blocking
 * loading layer and a no-data text over the content frame. Each overlay is kept in a field, so
 * repeated shows add one view and a remove clears the field for the next show. All four overlay
 * methods go through runOnMain, so worker threads can call them.
 */
package com.yc.basis.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yc.basis.R;
import com.yc.basis.widget.TitleView;

/**
 * 所有页面的基类：先 initView（里面 setContentView），再绑定标题栏，最后 initData。
 * 点击统一交给 baseClick；加载层和无数据层盖在 android.R.id.content 上，任何线程都可以调用。
 */
public abstract class BasisBaseActivity extends Activity implements View.OnClickListener {

    /**
     * 标题栏（布局里 id 为 titleLayout，可以没有）
     */
    protected TitleView titleLayout;

    private View basisLoadView;
    private View basisNoMessageView;
    /**
     * Bound to the main looper so runOnMain can hand work to the UI thread from any thread.
     */
    private final Handler basisMainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must call setContentView, because the next line searches that layout; a layout
        // without titleLayout leaves the field null.
        initView();
        titleLayout = findViewById(R.id.titleLayout);
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    public abstract void baseClick(View v);

    @Override
    public void onClick(View v) {
        baseClick(v);
    }

    /**
     * 显示加载层（挡住下面的点击）
     */
    public void showLoadLayout() {
        runOnMain(() -> {
            // The null check keeps repeated calls to one overlay; removeLoadLayout sets the field
            // back to null so a later call can show it again.
            if (basisLoadView != null) {
                return;
            }
            FrameLayout layout = new FrameLayout(this);
            layout.setBackgroundColor(Color.parseColor("#66000000"));
            // Clickable, so the full-screen layer consumes touches and nothing under it can be
            // tapped while loading.
            layout.setClickable(true);
            LinearLayout box = new LinearLayout(this);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.addView(new ProgressBar(this));
            TextView text = new TextView(this);
            text.setText("加载中...");
            text.setTextColor(Color.WHITE);
            box.addView(text);
            layout.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            basisLoadView = layout;
            // Added to the content frame after the layout from initView, so it draws on top of it.
            content().addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    public void removeLoadLayout() {
        runOnMain(() -> {
            if (basisLoadView != null) {
                content().removeView(basisLoadView);
                basisLoadView = null;
            }
        });
    }

    /**
     * 显示无数据提示（不挡点击）
     */
    protected void showNoMessage() {
        runOnMain(() -> {
            if (basisNoMessageView != null) {
                return;
            }
            // The no-data text is wrap-content and not clickable, so touches outside it still
            // reach the page.
            TextView text = new TextView(this);
            text.setText("暂无数据");
            text.setTextColor(Color.parseColor("#999999"));
            text.setTextSize(15);
            text.setGravity(Gravity.CENTER);
            basisNoMessageView = text;
            content().addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        });
    }

    protected void removeNoMessage() {
        runOnMain(() -> {
            if (basisNoMessageView != null) {
                content().removeView(basisNoMessageView);
                basisNoMessageView = null;
            }
        });
    }

    private ViewGroup content() {
        return findViewById(android.R.id.content);
    }

    // 主线程直接执行，其他线程投递到主线程
    private void runOnMain(Runnable r) {
        // On the main thread the work runs at once; from other threads it is posted, and posted
        // tasks run in posting order, so a show then remove keeps its order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            basisMainHandler.post(r);
        }
    }
}
