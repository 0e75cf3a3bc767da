/*
 * Reads the system status bar height and adds it to a view's height and top padding.
 */
package com.yc.basis.satusbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 状态栏
 */
public class StatusBarUtil {

    // 状态栏高度（px）
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, so the height falls back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // 给控件顶部留出状态栏的高度
    public static void setStatusBarHeight(View view) {
        int height = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows, since MATCH_PARENT and WRAP_CONTENT are negative; e.g. a 48px
        // view with a 24px bar becomes 72px and gains 24px of top padding. Each call adds again.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
