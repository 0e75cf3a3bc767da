/*
 * A dialog that asks for a name and passes it to baseDialogListener.ok. Typing is filtered as it
 * happens, and an empty field is refused with a toast. The field is cleared on every myShow, or
 * filled with a given text by myShow(desc).
 */
package com.yc.meetingrecord.dialog

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import android.widget.TextView
import com.yc.basis.dialog.BaseDialog
import com.yc.basis.utils.DataUtils
import com.yc.basis.utils.Toaster
import com.yc.meetingrecord.R
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 创建任务
 */
class AddDialog(context: Context): BaseDialog(context) {

    /**
     * 名称
     */
    lateinit var name: EditText

    override fun initView() {
        setContentView(R.layout.dialog_add)
        name = findViewById(R.id.et_add_name)
        // 只允许输入汉字、英文、数字及 _ - / 空白
        val filter: InputFilter = object : InputFilter {
            var pattern: Pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_\\s\\-\\/]")

            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                spanned: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // The pattern matches any single disallowed character, so one bad character
                // anywhere in the inserted text rejects the whole insertion: returning null keeps
                // the input, and returning an empty string drops it.
                val matcher: Matcher = pattern.matcher(source)
                if (!matcher.find()) {
                    return null
                }
                Toaster.toast("只能输入汉字,英文，数字")
                return ""
            }
        }
        name.filters = arrayOf(filter)
        findViewById<TextView>(R.id.tv_dialog_ok).setOnClickListener {
                if(DataUtils.isEmpty(name)){
                    Toaster.toast("名称不能为空哦")
                }else{
                    baseDialogListener?.ok(name.text.toString())
                    myDismiss()
                }
        }
    }

    override fun myShow(){
        super.myShow()
        name.setText("")
    }

    fun myShow(desc: String){
        // This calls the plain myShow first, which clears the field, so desc has to be set after
        // it.
        myShow()
        name.setText(desc)
    }

}
