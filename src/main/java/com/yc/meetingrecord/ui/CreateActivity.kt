/*
 * Shows one record's entries, selected by the "pid" extra, and lets the user add text, image,
 * video and audio entries to it; entries are stored with DBHelper and listed in a RecyclerView
 * through CreateAdapter. A toolbar click goes through baseClick, which checks login and the usage
 * quota, sets selectType and opens a chooser dialog. The dialog listeners check permissions and
 * launch pickers or capture apps; results come back to onActivityResult, which copies the file if
 * needed, saves a DataEntity with a type code (1 text, 2 image, 3 video, 4 audio) and calls
 * loadData. When a permission has to be asked first, onRequestPermissionsResult repeats the same
 * launch under the matching request code. The shared path field must be set before a capture
 * starts and is read when its result arrives, and loadData re-polls every 40 seconds while audio
 * entries still wait for their text.
 */
package com.yc.meetingrecord.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yc.basis.base.BasisBaseActivity
import com.yc.basis.base.RecyclerOnIntemClickListener
import com.yc.basis.dialog.BaseDialogListener
import com.yc.basis.dialog.CommonDialog
import com.yc.basis.http.BaseDownloadCallBack
import com.yc.basis.http.BaseHttpListener
import com.yc.basis.http.BasisInfo
import com.yc.basis.ui.SelectPhotoActivity
import com.yc.basis.utils.DataUtils
import com.yc.basis.utils.File10Util
import com.yc.basis.utils.FileUtilOld
import com.yc.basis.utils.MyLog
import com.yc.basis.utils.PermissionUtils
import com.yc.basis.utils.SPUtils
import com.yc.basis.utils.SystemPhoto
import com.yc.basis.utils.Toaster
import com.yc.meetingrecord.R
import com.yc.meetingrecord.adapter.CreateAdapter
import com.yc.meetingrecord.db.DBHelper
import com.yc.meetingrecord.dialog.AudioDialog
import com.yc.meetingrecord.dialog.CameraDialog
import com.yc.meetingrecord.dialog.LoginDialog
import com.yc.meetingrecord.dialog.SelectAudioDialog
import com.yc.meetingrecord.entity.DataEntity
import com.yc.meetingrecord.util.AudioRecorder
import com.yc.meetingrecord.util.VipUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

// 内容页面-会议记录的详情页面
class CreateActivity :BasisBaseActivity(){
    // 相机选择框
    lateinit var cameraDialog: CameraDialog
    // 相机照片的请求码
    var xjPhotoCode = 1301
    // 相册相机的请求码
    var xcPhotoCode = 1302
    // 音频的请求码
    var ypPhotoCode = 1307

    /**
     * Output file of the current camera photo or video capture; it is assigned before the capture
     * app starts and read back in the 1003, xjPhotoCode and xjVideoCode result branches, so those
     * branches depend on it being set first.
     */
    lateinit var path: String
    // 选中相册照片的请求码
    var photoCode = 1303
    // 录音权限的请求码
    var audioCode = 1304
    // 选中视频的请求码
    var videoCode = 1305
    // 相机视频的请求码
    var xjVideoCode = 1306
    /**
     * Created in initView and closed in onDestroy; loadData returns early on a destroyed page so
     * that no query reaches the closed helper.
     */
    lateinit var  helper:DBHelper
    /**
     * Holds the same mData instance, which is why loadData refills that list in place instead of
     * replacing it.
     */
    lateinit var adapter:CreateAdapter
    /**
     * Owner key for every saveHistory and queryHistory call on this page; it stays -1 when the
     * extra is missing.
     */
    var pid = -1
    // 音频录制框
    lateinit var audioDialog: AudioDialog
    // 音频录制
    lateinit var audioRecorder: AudioRecorder
    // 选择音频类型，录制，音频
    lateinit var selectAudioDialog: SelectAudioDialog
    // 本地音频选择框的请求码
    var musicCode = 1308
    // 选择的类型，1是图片，2是视频
    var selectType = 1
    // 页面的数据
    var mData = ArrayList<DataEntity>()
    /**
     * Builds the dialogs, the list and the recorder. initData uses adapter, so this has to run
     * first.
     */
    override fun initView() {
        setContentView(R.layout.activity_create)
        pid = intent.getIntExtra("pid",-1)
        helper = DBHelper(this)
        // 相机选择的dialog
        cameraDialog = CameraDialog(this)
        // The dialog passes the chosen label as o: "相机" starts a capture and "相册" opens a picker,
        // and selectType, set in baseClick, decides between image and video.
        cameraDialog.baseDialogListener = object :BaseDialogListener(){
            override fun ok(o: Any?) {
                if (o == "相机"){
                    if (selectType == 1){
                        // The returned path is stored now and saved as an image entry when the
                        // xjPhotoCode result arrives.
                        path = SystemPhoto.goPhotoAlbum(this@CreateActivity,xjPhotoCode)
                    }else{
                        startVideo()
                    }
                }else if (o == "相册"){
                    // When this check does not pass, the same picker launch is repeated in
                    // onRequestPermissionsResult under xcPhotoCode once the permissions are
                    // verified.
                    if (PermissionUtils.isPermission(this@CreateActivity,"该操作需要存储权限，用于获取本地图片", arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),xcPhotoCode)){
                        if (selectType == 1){
                            // 添加图片
                            val intent = Intent(this@CreateActivity, SelectPhotoActivity::class.java)
                            // 选择的最多的图片数量
                            intent.putExtra("max",1)
                            // 最少选择的数量
                            intent.putExtra("min",1)
                            // 参数表示跳转完成后返回当前界面
                            startActivityForResult(intent,photoCode)
                        }else{
                            // 跳转本地视频
                            val intent = Intent(this@CreateActivity, SelectVideoActivity::class.java)
                            // 选择的最多的视频数量
                            intent.putExtra("max",1)
                            // 最少选择的数量
                            intent.putExtra("min",1)
                            // 参数表示跳转完成后返回当前界面
                            startActivityForResult(intent,videoCode)
                        }
                    }
                }
            }


        }


        // 音频的显示，输入的界面是用户开始录制音频时弹出的dialog
        audioDialog = AudioDialog(this)
        // 开始录制和结束录制
        audioDialog.baseDialogListener = object :BaseDialogListener(){
            // ok starts the recorder and cancel stops it and saves the result, so the dialog's two
            // buttons map to start and stop.
            override fun ok(o: Any?) {
                // 开始录制
                audioRecorder.startRecord()
            }

            // o holds the recording length text that is stored as endTime, while o1 in success is
            // the saved file path; the new type 4 entry is saved under pid and the list is
            // reloaded.
            override fun cancel(o: Any?) {
                audioRecorder.stopRecord(object :BaseHttpListener(){
                    override fun success(o1: Any?) {
                        val entity = DataEntity()
                        entity.type = 4
                        entity.initTime()
                        entity.path = o1 as String
                        entity.endTime = o as String
                        // 数据的保存
                        helper.saveHistory(entity,pid)
                        loadData()
                    }

                    // On a stop failure no entry is saved and nothing is shown to the user.
                    override fun error(msg: String?) {

                    }
                })
            }
        }

        // 音频录制和音频选择
        selectAudioDialog = SelectAudioDialog(this)
        // "录制" needs RECORD_AUDIO under audioCode and "本地" needs storage permissions under
        // ypPhotoCode; both launches are repeated in onRequestPermissionsResult when they were
        // waiting on a grant.
        selectAudioDialog.baseDialogListener = object :BaseDialogListener(){
            override fun ok(o: Any?) {
                if (o == "录制"){
                    if (PermissionUtils.isPermission(this@CreateActivity,"该操作需要录音权限，用于语音转文字", arrayOf(Manifest.permission.RECORD_AUDIO),audioCode)){
                        // 音频的开始录制
                        audioDialog.myShow()
                    }
                }else if (o == "本地"){
                    // 需要先判断权限
                    if (PermissionUtils.isPermission(this@CreateActivity,"该操作需要存储权限，用于获取本地音频", arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),ypPhotoCode)){
                        // The picker's answer returns under musicCode with the file location in
                        // the "audioPath" extra.
                        val intent = Intent(applicationContext, SelectAudioActivity::class.java)
                        this@CreateActivity.startActivityForResult(intent, musicCode)
                    }
                }
            }
        }

        val rlvCreate: RecyclerView = findViewById(R.id.rlv_create)
        rlvCreate.setLayoutManager(LinearLayoutManager(this))
        adapter = CreateAdapter(this, mData)
        rlvCreate.adapter = adapter
        // 传递activity本身
        adapter.activity = this
        adapter.helper = helper
        // The recorder comes from AudioRecorder.getInstance and is released in onDestroy.
        audioRecorder = AudioRecorder.getInstance()

    }

    /**
     * Sets the title from the "name" extra and handles list clicks; every click first requires a
     * login.
     */
    override fun initData() {
        titleLayout.setTitleText(intent.getStringExtra("name"))
        adapter.setRecyclerOnIntemClickListener(object : RecyclerOnIntemClickListener {
            override fun onClick(v: View, position: Int) {
                // A user who is not logged in only sees the login dialog, and the click does
                // nothing else.
                if (!SPUtils.isLogin()){
                    LoginDialog(this@CreateActivity).myShow()
                    return
                }else{
                    val dataEntity: DataEntity = mData[position]
                    when (dataEntity.type) {
                        1 -> {
                            // A non-VIP user whose "文字" count is above 1 gets the VIP prompt: a
                            // count of 2 shows it, a count of 1 still opens the page.
                            if (SPUtils.getNumber("文字") >1 && !VipUtils.isVip()){
                                showVip()
                            }else{
                                // 带着内容跳转到文字页面
                                val intent = Intent(this@CreateActivity, TextActivity::class.java)
                                // Passes the entry's own id as "pid" together with its text,
                                // whereas the toolbar button in baseClick passes the record pid
                                // with an empty value.
                                intent.putExtra("pid", dataEntity.id)
                                intent.putExtra("value", dataEntity.text)
                                startActivity(intent)
                            }
                        }
                        // Gathers every image path in list order and finds the clicked one among
                        // them. For example, with types [1,2,4,2] and a click on position 3, paths
                        // holds two items and currentPosition is 1; if two images share a path,
                        // the last match wins.
                        2 -> {
                            val paths = ArrayList<String>()
                            val size: Int = mData.size
                            var currentPosition = 0
                            // 找出点击的图片在图片列表中的位置
                            for (i in 0 until size) {
                                if (mData[i].type == 2) {
                                    paths.add(mData[i].path)
                                    if (mData[i].path == dataEntity.path) {
                                        currentPosition = paths.size - 1
                                    }
                                }
                            }
                            BasisInfo.startPhotoLook(paths, currentPosition)
                        }
                        3 -> {
                            val intent = Intent(Intent.ACTION_VIEW)
                            val uri = FileUtilOld.fileToUri(dataEntity.path)
                            intent.setDataAndType(uri, "video/*")
                            // the viewer may read the FileProvider uri
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivity(intent)
                        }
                        4 -> {
                            // 音频转换出文字之后才能打开
                            if (dataEntity.isText && !DataUtils.isEmpty(dataEntity.text)) {
                                // Transcribed audio uses the same "文字" quota and opens
                                // TextActivity the same way a type 1 entry does.
                                if (SPUtils.getNumber("文字") >1 && !VipUtils.isVip()){
                                    showVip()
                                }else{
                                    val intent = Intent(this@CreateActivity, TextActivity::class.java)
                                    intent.putExtra("pid", dataEntity.id)
                                    intent.putExtra("value", dataEntity.text)
                                    startActivity(intent)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }

            }

        })
    }

    /**
     * Builds a "<current millis>.mp4" path under the "video" base folder, keeps it in path and
     * passes it as EXTRA_OUTPUT; on RESULT_OK the xjVideoCode branch saves exactly this path as a
     * type 3 entry.
     */
    fun startVideo() {
        val intentVideo = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        path = File10Util.getBasePath("video") + "/" + System.currentTimeMillis() + ".mp4"
        intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, FileUtilOld.fileToUri(File(path)))
        startActivityForResult(intentVideo, xjVideoCode)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows entries written while another page, such as
        // TextActivity, was in front.
        loadData()
    }

    // 数据的加载
    fun loadData() {
        // A reload posted before the page closed finds the database helper closed: nothing to do.
        if (isDestroyed) return
        // Clearing and refilling the same list object keeps the adapter's reference valid before
        // notifyDataSetChanged.
        mData.clear()
        // 数据元的获取，获取当前id即可
        mData.addAll(helper.queryHistory(pid))

        // 数据的更新
        adapter.notifyDataSetChanged()
        // 没有数据时显示空页面
        if (mData.size == 0) {
            showNoMessage()
        } else {
            //定时数据获取
            val list = ArrayList<String>()
            for (i in mData.indices) {
                // An entry is polled when it has a non-empty task id and still lacks text. For
                // example, isText true with text "" is polled, while isText true with text "hello"
                // is skipped.
                if (mData[i].isTaskId && !DataUtils.isEmpty(mData[i].taskId) && (!mData[i].isText || DataUtils.isEmpty(mData[i].text))) {
                    list.add(mData[i].taskId)
                }
            }

            // 数据的加载
            if (list.size > 0) {
                // Sends the pending task ids to the adapter, then schedules another loadData in
                // 40000 ms. That call rebuilds the list and schedules again only while some entry
                // is still pending, and the isDestroyed check ends the chain once the page is
                // gone.
                adapter.getValue(list)
                // 表示每40秒轮训一次，只有有音频进行转换才会启动
                findViewById<RecyclerView>(R.id.rlv_create).postDelayed(object : Runnable {
                    override fun run() {
                        this@CreateActivity.loadData()
                    }
                }, 40000)
            }
            // 有数据就移除空页面
            removeNoMessage()
        }
    }


    // 删除历史记录
    fun delete(entity: DataEntity) {
        // In this dialog the "删除" label sits on the cancel button and "取消" on ok, so deletion runs
        // in the cancel callback and ok deletes nothing.
        val commonDialog = CommonDialog(this)
        commonDialog.baseDialogListener = object : BaseDialogListener() {
            override fun cancel(o: Any?) {
                //删除历史记录
                helper.deleteHistory(entity)
                loadData()
            }
        }
        commonDialog.myShow()
        commonDialog.setDesc("删除记录之后，文件也会一起删除哦，确定删除吗?")
        commonDialog.setcancel("删除")
        commonDialog.setOk("取消")
    }


    // 跳转的处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each branch checks its own request code together with RESULT_OK; a cancelled picker or
        // capture saves nothing.
        super.onActivityResult(requestCode, resultCode, data)
        // 跳转到相册的文件
        if (requestCode == photoCode && resultCode == RESULT_OK){
            // The picker was limited to one item, so only the first path is used. The file is
            // copied into the "photo" folder, and the copy's path, not the original, is saved as a
            // type 2 entry; the loading layout stays up until either callback runs.
            val paths = data!!.getStringArrayListExtra("data")
            val file = File(paths!![0])
            showLoadLayout()
            File10Util.saveFile("photo", file.getName(), FileInputStream(file), object :
                BaseDownloadCallBack<FileOutputStream>() {
                override fun success(path: String) {
                    removeLoadLayout()
                    val entity = DataEntity()
                    entity.type = 2
                    entity.initTime()
                    entity.path = path
                    helper.saveHistory(entity, pid)
                    loadData()
                }

                override fun failed() {
                    MyLog.e("选择本地图片错误")
                    Toaster.toast("选择本地图片错误")
                    removeLoadLayout()
                }

                override fun progress(progress: Int) {}
            })
        }


        // Saves the path captured in the path field under request code 1003 or xjPhotoCode as an image entry.
        if ((requestCode == 1003 || requestCode == xjPhotoCode) && resultCode == Activity.RESULT_OK) {
            val entity = DataEntity()
            entity.type = 2
            entity.initTime()
            entity.path = path
            helper.saveHistory(entity,pid)
            loadData()
        }

        if (requestCode == videoCode && resultCode == RESULT_OK) {
            // Same flow as the image picker, but the file is copied into "video" and saved as type
            // 3.
            val paths = data!!.getStringArrayListExtra("data")
            val file = File(paths!![0])
            showLoadLayout()
            File10Util.saveFile("video", file.getName(), FileInputStream(file), object :
                BaseDownloadCallBack<FileOutputStream>() {
                override fun success(path: String) {
                    removeLoadLayout()
                    val entity = DataEntity()
                    entity.type = 3
                    entity.initTime()
                    entity.path = path
                    helper.saveHistory(entity, pid)
                    loadData()
                }

                override fun failed() {
                    MyLog.e("选择本地视频错误")
                    Toaster.toast("选择本地视频错误")
                    removeLoadLayout()
                }

                override fun progress(progress: Int) {}
            })
        }


        // 录制的视频
        if (requestCode == xjVideoCode && resultCode == Activity.RESULT_OK) {
            // Saves the path that startVideo stored before the capture app was launched.
            val entity = DataEntity()
            entity.type = 3
            entity.initTime()
            entity.path = path
            helper.saveHistory(entity,pid)
            loadData()
        }

        if (requestCode == musicCode && resultCode == RESULT_OK) {
            // 获取本地音频的地址
            val audioPath = data!!.getStringExtra("audioPath")
            // The chosen audio file is copied into "audio" under its own name. Unlike the image
            // and video branches, no loading layout is shown here.
            File10Util.saveFile("audio", File10Util.getName(audioPath), FileInputStream(audioPath), object :
                BaseDownloadCallBack<FileOutputStream>() {
                override fun success(path: String?) {
                    val entity = DataEntity()
                    entity.type = 4
                    entity.initTime()
                    entity.path = path!!
                    // The length of a picked file is not read here, so it is stored as zero.
                    entity.endTime = "00:00:00"
                    helper.saveHistory(entity, pid)
                    loadData()
                }

                override fun failed() {
                    Toaster.toast("获取本地音频文件失败")
                }

                override fun progress(progress: Int) {}
            })
        }


    }


    // 权限申请的结果，同意之后继续操作
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Each request code repeats the action that was waiting on its permission, and that action
        // runs only when verificationPermission passes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == xjPhotoCode) {
            if (PermissionUtils.verificationPermission(this, permissions)) {
                if (selectType == 1){
                    // This call passes no request code, unlike the goPhotoAlbum call in the camera
                    // dialog listener.
                    path = SystemPhoto.goPhotoAlbum(this)
                }else{
                    startVideo()
                }
            }
        }
        if (requestCode == xcPhotoCode) {
            if (PermissionUtils.verificationPermission(this, permissions)) {
                if (selectType == 1){
                    // 添加图片
                    val intent = Intent(this@CreateActivity, SelectPhotoActivity::class.java)
                    // 选择的最多的图片数量
                    intent.putExtra("max",1)
                    // 最少选择的数量
                    intent.putExtra("min",1)
                    // 参数表示跳转完成后返回当前界面
                    startActivityForResult(intent, photoCode)
                }else{
                    // 跳转本地视频
                    val intent = Intent(this@CreateActivity, SelectVideoActivity::class.java)
                    // 选择的最多的视频数量
                    intent.putExtra("max",1)
                    // 最少选择的数量
                    intent.putExtra("min",1)
                    // 参数表示跳转完成后返回当前界面
                    startActivityForResult(intent,videoCode)
                }

            }
        }
        // Opens the local audio picker once the storage permission is granted.
        if (requestCode == ypPhotoCode) {
            if (PermissionUtils.verificationPermission(this, permissions)) {
                startActivityForResult(Intent(applicationContext, SelectAudioActivity::class.java), musicCode)
            }
        }
        if (requestCode == audioCode) {
            // Shows the recording dialog once RECORD_AUDIO is verified, the same way the "录制"
            // choice does.
            if (PermissionUtils.verificationPermission(this, permissions)) {
                // 音频的开始录制
                audioDialog.myShow()
            }
        }
    }
    override fun onStop() {
        super.onStop()
        // adapter.pause runs every time the page stops being visible.
        adapter.pause()
    }

    override fun onDestroy() {
        // The helper is closed here; a reload posted earlier then stops at loadData's isDestroyed
        // check instead of querying it.
        helper.close()
        audioRecorder.release()
        super.onDestroy()
    }


    /**
     * Shows a prompt whose ok button opens VipActivity; it is used wherever a non-VIP user's quota
     * has been used up.
     */
    fun showVip() {
        // 开通VIP的提示框
        val dialog = CommonDialog(this)
        dialog.setDesc("开通VIP可以无限使用改功能哟~")
        dialog.baseDialogListener = object : BaseDialogListener() {
            override fun ok(o: Any?) {
                startActivity(Intent(applicationContext, VipActivity::class.java))
            }
        }
        dialog.setOk("前往开通")
        dialog.myShow()
    }

    // 页面的点击事件
    override fun baseClick(v: View?) {
        // Every toolbar button requires a login first, and then each one applies its own quota
        // check before acting.
        if (!SPUtils.isLogin()){
            LoginDialog(this).myShow()
            return
        }else{
            when(v?.id){
                R.id.iv_create_wz -> {
                    // Text allows a count up to 1, while images, video and audio use "> 0". With a
                    // count of 1, a non-VIP user may still add text but gets the VIP prompt for an
                    // image.
                    if (SPUtils.getNumber("文字") > 1 && !VipUtils.isVip()){
                        showVip()
                    }else{
                        val intent = Intent(this@CreateActivity, TextActivity::class.java)
                        // The record's pid is passed with an empty value to start a new text
                        // entry.
                        intent.putExtra("pid", pid)
                        intent.putExtra("value", "")
                        startActivity(intent)
                    }
                }
                R.id.iv_create_tp -> {
                    if (SPUtils.getNumber("图片") > 0 && !VipUtils.isVip()){
                        showVip()
                    }else{
                        // selectType must be set before the dialog opens, because the camera
                        // dialog listener and onRequestPermissionsResult both read it to pick
                        // between image and video.
                        selectType = 1
                        cameraDialog.myShow()
                    }
                }
                R.id.iv_create_sp -> {
                    if (SPUtils.getNumber("视频") > 0 && !VipUtils.isVip()){
                        showVip()
                    }else{
                        selectType = 2
                        cameraDialog.myShow()
                    }
                }
                R.id.iv_create_yp -> {
                    if (SPUtils.getNumber("音频") > 0 && !VipUtils.isVip()){
                        showVip()
                    }else{
                        selectAudioDialog.myShow()
                    }
                }
            }
        }


    }
}
