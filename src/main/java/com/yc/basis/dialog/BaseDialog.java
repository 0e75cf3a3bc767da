/*
 * Base for the library's dialogs: the constructor removes the title and runs the subclass's
 * initView, and helper methods set cancel behaviour, full width and gravity on the window.
 */
package com.yc.basis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 弹窗基类：构造时就调用 initView（子类在里面 setContentView），之后 myShow / myDismiss。
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialogListener baseDialogListener;

    public BaseDialog(Context context) {
        super(context);
        // Requested before initView, because window features must be set before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs inside the super constructor, before the subclass's own field initializers; a
        // subclass field with an initializer would overwrite what initView assigned to it.
        initView();
    }

    protected abstract void initView();

    public void setBaseDialogListener(BaseDialogListener baseDialogListener) {
        this.baseDialogListener = baseDialogListener;
    }

    public void myShow() {
        show();
    }

    public void myDismiss() {
        dismiss();
    }

    /**
     * 返回键和点外面是否关闭
     */
    public void setmCancelable(boolean cancelable) {
        // One flag drives both back-key cancel and touch-outside cancel.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * 宽度铺满
     */
    public void setWidth() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }
}
