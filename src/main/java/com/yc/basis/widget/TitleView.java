/*
 * A title bar: a back arrow that finishes the Activity hosting it, a centered title, and
 * right-side text. The constructor inflates the layout, applies the titleText and rightText
 * attributes, and wires the back click. setRightTvClick makes the right text visible and
 * clickable.
 */
package com.yc.basis.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.basis.R;

/**
 * 标题栏：返回箭头（关闭所在的 Activity）、居中标题、右侧文字（调用 setRightTvClick 后才显示）。
 * 属性 app:titleText、app:rightText。
 */
public class TitleView extends LinearLayout {
    private TextView titleTv;
    private TextView rightTv;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this LinearLayout, and
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.basis_title_view, this, true);
        titleTv = findViewById(R.id.tv_title_text);
        rightTv = findViewById(R.id.tv_title_right);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            titleTv.setText(a.getString(R.styleable.TitleView_titleText));
            rightTv.setText(a.getString(R.styleable.TitleView_rightText));
            // Attributes that are not set give null, which setText shows as empty. The TypedArray
            // is recycled once read.
            a.recycle();
        }
        findViewById(R.id.iv_title_back).setOnClickListener(v -> {
            // The context is resolved at click time. If there is no Activity in the wrapper chain,
            // the click does nothing.
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.finish();
            }
        });
    }

    public void setTitleText(String text) {
        titleTv.setText(text == null ? "" : text);
    }

    /**
     * 显示右侧文字并设置点击
     */
    public void setRightTvClick(View.OnClickListener l) {
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(l);
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers such as a theme wrapper until it reaches an Activity. Any non-wrapper
        // context ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
