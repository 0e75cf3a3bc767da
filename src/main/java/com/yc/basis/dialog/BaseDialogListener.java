/*
 * Default bodies do nothing, so an unhandled button only closes the dialog.
 */
package com.yc.basis.dialog;

/**
 * 弹窗回调：需要哪个就重写哪个
 */
public abstract class BaseDialogListener {

    public void ok(Object o) {
    }

    public void cancel(Object o) {
    }
}
