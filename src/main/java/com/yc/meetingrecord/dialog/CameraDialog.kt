/*
 * A bottom-aligned dialog that offers a choice between camera and album. Each choice passes 相机 or
 * 相册 to baseDialogListener.ok, then dismisses the dialog. setWidth and setGravity run right after
 * setContentView.
 */
package com.yc.meetingrecord.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.yc.basis.dialog.BaseDialog
import com.yc.meetingrecord.R

/**
 * 启动相机的位置
 */
class CameraDialog(context: Context): BaseDialog(context) {

    override fun initView() {
        setContentView(R.layout.dialog_camera)
        setWidth()
        setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.tv_camera_xj).setOnClickListener {
            baseDialogListener?.ok("相机")
            myDismiss()
        }
        findViewById<TextView>(R.id.tv_camera_xc).setOnClickListener {
            baseDialogListener?.ok("相册")
            myDismiss()
        }
    }

}
