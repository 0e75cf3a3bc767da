/*
 * Stores folders in the file table and recorded items in the history table of the database opened
 * through DBManager, linking each item to its folder by history.pid = file.id. Items enter through
 * saveHistory and are later changed in place: endTime by updateHistory, task_id by updateAudio,
 * and value by updateHistoryText or by updateAudioTaskId, which matches rows on task_id. Deleting
 * a folder reads its items and deletes each one, which also removes image, video or audio files
 * from disk. saveHistory and updateHistoryText also pass a type label to SPUtils.saveNumber.
 */
package com.yc.meetingrecord.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.meetingrecord.entity.DataEntity;
import com.yc.meetingrecord.entity.RecordEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBHelper {
    /**
     * Opened once in the constructor and used by every method, so no method may be called after
     * close().
     */
    private SQLiteDatabase db;
    
    public DBHelper(Context context) {
        // getReadableDatabase normally returns a writable database, which the insert, update and
        // delete methods here depend on.
        db = new DBManager(context).getReadableDatabase();
    }



    /**
     * insert returns the new row id or -1 on error, so the result is true only when a folder row
     * was written.
     */
    public boolean createFile(RecordEntity recordEntity){//创建文件
        ContentValues values = new ContentValues();// 实例化ContentValues
        values.put("name", recordEntity.name);// 将名称插入values对象
        // The creation time is stored as text to the minute, so folders made in the same minute
        // show the same time.
        values.put("time", DataUtils.timeToData(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));// 将创建时间插入values对象
        // 向 file 表中插入数据
        return db.insert("file", null, values) > 0;
    }

    /**
     * Newest folder first. With no rows or on any error the result is an empty list, never null.
     */
    public List<RecordEntity> queryFile() {//查询文件夹

        final List<RecordEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select * from file order by id desc", null);
            if (cursor.moveToFirst()) {
                do {
                    RecordEntity recordEntity = new RecordEntity();
                    recordEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    recordEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                    recordEntity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    list.add(recordEntity);
                } while (cursor.moveToNext());
            }
            // The catch block also closes the cursor, so it is released on both paths.
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            MyLog.e("查询文件夹错误");
            if (cursor != null) cursor.close();
        }
        return list;
    }
    public void updateFile(RecordEntity recordEntity) {//修改文件夹
        // The new name is bound as an argument; only the integer id is joined into the SQL text.
        String sql = "update file set name=? where id" +
                "="+recordEntity.getId();
        db.execSQL(sql, new Object[]{recordEntity.getName()});
    }

    /**
     * The folder row goes first. Its items are still found afterwards because queryHistory filters
     * on pid alone. Each item then goes through deleteHistory so its media file is removed as
     * well.
     */
    public void deleteFile(RecordEntity recordEntity) {//删除文件夹
        String sql = "delete from  file  where id"+"="+recordEntity.getId();
        db.execSQL(sql);
        List<DataEntity> searchHistory = queryHistory(recordEntity.getId());
        for (int i = 0; i < searchHistory.size(); i++) {
            deleteHistory(searchHistory.get(i));
        }
    }


    /**
     * pid is the id of the owning folder. Types 1 to 4 are mapped to a text label. A type outside
     * that range matches no case, and the label keeps its initial value.
     */
    public boolean saveHistory(DataEntity history,int pid) {// 插入方法
        ContentValues values = new ContentValues();// 实例化ContentValues
        values.put("pid", pid);// 将pid插入values对象
        values.put("path", history.path);// 将值插入values对象
        values.put("value", history.text);// 将值插入values对象
        values.put("type", history.getType());// 将值插入values对象
        values.put("time", history.time);// 将值插入values对象
        values.put("endTime", history.endTime);// 将值插入values对象
        String vip = "";
        switch (history.getType()) {
            case 1:
                vip = "文字";
                break;
            case 2:
                vip = "图片";
                break;
            case 3:
                vip = "视频";
                break;
            case 4:
                vip = "音频";
                break;
        }
        // The label is saved before the insert runs, so it is recorded even when the insert fails.
        SPUtils.saveNumber(vip);
        // 向 history 表中插入数据
        return db.insert("history", null, values) > 0;
    }
    /**
     * Only endTime changes. If execSQL throws, the exception is swallowed and false is returned.
     */
    public boolean updateHistory(DataEntity history) {// 更新录制时间

        String sql = "update history set endTime=? where id"+"="+history.getId();
        try {
            db.execSQL(sql, new Object[]{history.endTime});
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /**
     * Items of one folder, newest first. With no rows or on error the result is an empty list.
     */
    public List<DataEntity> queryHistory(int pid) {
        final List<DataEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from history where pid="+pid+" order by id desc";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    DataEntity history = new DataEntity();
                    history.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    history.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    history.path = (cursor.getString(cursor.getColumnIndex("path")));
                    history.text = (cursor.getString(cursor.getColumnIndex("value")));
                    history.time = (cursor.getString(cursor.getColumnIndex("time")));
                    history.endTime = (cursor.getString(cursor.getColumnIndex("endTime")));
                    // task_id exists in tables created by onCreate and in those upgraded to
                    // version 2 or later.
                    history.taskId = (cursor.getString(cursor.getColumnIndex("task_id")));
                    list.add(history);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("查询文件夹错误");
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * The row is removed before the file. A failure to delete the file is only logged.
     */
    public void deleteHistory(DataEntity history){
        String sql = "delete from history  where id"+"="+history.getId();
        db.execSQL(sql);
        deleteHistoryFile(history);
    }
    /**
     * Only images (2), videos (3) and audio (4) own a file at path; text items (1) have none.
     * File.delete returns false for a missing file rather than throwing. A null path throws in the
     * File constructor and ends up in the log.
     */
    private void deleteHistoryFile(DataEntity history){
        try{
            if (history.getType()==2){//图片
                File file = new File(history.path);
                file.delete();
            }else if (history.getType()==3){//视频
                File file = new File(history.path);
                file.delete();
            }else  if (history.getType()==4){//音频
                File file = new File(history.path);
                file.delete();
            }
        }catch (Exception e){
            MyLog.e("删除文件失败  "+history.path);
        }
    }
    /**
     * Stores the task id on one item so that updateAudioTaskId can later find it.
     */
    public void updateAudio(int id,String taskId) {// 更新task_id
        String sql = "update history set task_id=? where id="+id;
        db.execSQL(sql, new Object[]{taskId});
    }
    /**
     * Each entry maps a task id to its text. One UPDATE runs per entry, for example {"t1":"hello"}
     * sets value to "hello" on every row whose task_id is "t1".
     */
    public void updateAudioTaskId(Map<String,String> taskIds) {// 改变后台代码==>文本
        for (String key:taskIds.keySet()){
            String sql = "update history set value=? where task_id"+"= ?";
            db.execSQL(sql, new Object[]{taskIds.get(key), key});
        }
    }
    /**
     * Replaces the value of one row and records the same label that saveHistory uses for type 1.
     */
    public void updateHistoryText(String text,int id){// 更新文本

        String sql = "update history set value=? where id=" + id;
        db.execSQL(sql, new Object[]{text});
        SPUtils.saveNumber("文字");
    }
    /**
     * Closes the shared handle, so this helper cannot be used again afterwards.
     */
    public void close(){
        if (db != null) {
            db.close();
        }
    }
}
