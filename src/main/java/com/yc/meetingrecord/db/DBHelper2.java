/*
 * Keeps standalone audio recordings in the audio table of the database opened through DBManager,
 * with the same insert, update, query and delete steps as DBHelper. There is no folder link and no
 * type column. Rows enter through saveHistory and later receive endTime, task_id and value
 * updates; updateAudioTaskId matches rows on task_id. Deleting a row always deletes the file at
 * its path.
 */
package com.yc.meetingrecord.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.meetingrecord.entity.DataEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBHelper2 {
    /**
     * Opened once in the constructor and shared by every method until close().
     */
    private SQLiteDatabase db;

    public DBHelper2(Context context) {
        db = new DBManager(context).getReadableDatabase();
    }






    /**
     * Writes no folder id or type, and unlike DBHelper it saves no label. The result is true only
     * when insert returns a positive row id.
     */
    public boolean saveHistory(DataEntity history) {// 插入方法
        ContentValues values = new ContentValues();// 实例化ContentValues
        values.put("path", history.path);// 将值插入values对象
        values.put("value", history.text);// 将值插入values对象
        values.put("time", history.time);// 将值插入values对象
        values.put("endTime", history.endTime);// 将值插入values对象
        // 向 audio 表中插入数据
        return db.insert("audio", null, values) > 0;
    }
    /**
     * Only endTime changes. The result is false if execSQL throws.
     */
    public boolean updateHistory(DataEntity history) {// 更新录制时间

        String sql = "update audio set endTime=? where id"+"="+history.getId();
        try {
            db.execSQL(sql, new Object[]{history.endTime});
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /**
     * Every audio row, newest first. With no rows or on error the result is an empty list, never
     * null.
     */
    public List<DataEntity> queryHistory() {
        final List<DataEntity> list = new ArrayList<>();
        try {
            String sql = "select * from audio order by id desc";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    DataEntity history = new DataEntity();
                    history.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    history.path = (cursor.getString(cursor.getColumnIndex("path")));
                    history.text = (cursor.getString(cursor.getColumnIndex("value")));
                    history.time = (cursor.getString(cursor.getColumnIndex("time")));
                    history.endTime = (cursor.getString(cursor.getColumnIndex("endTime")));
                    history.taskId = (cursor.getString(cursor.getColumnIndex("task_id")));
                    list.add(history);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("查询文件夹错误");
        }
        return list;
    }

    /**
     * The row is deleted first and then its recording file.
     */
    public void deleteHistory(DataEntity history){
        String sql = "delete from audio  where id"+"="+history.getId();
        db.execSQL(sql);
        deleteHistoryFile(history);
    }
    /**
     * Every row here is a recording, so the path is deleted without checking a type. A null path
     * throws in the File constructor and is logged.
     */
    private void deleteHistoryFile(DataEntity history){
        try{

                File file = new File(history.path);
                file.delete();

        }catch (Exception e){
            MyLog.e("删除文件失败  "+history.path);
        }
    }
    public void updateAudio(int id,String taskId) {// 更新task_id
        String sql = "update audio set task_id=? where id="+id;
        db.execSQL(sql, new Object[]{taskId});
    }
    /**
     * Each entry maps a task id to text. Every audio row carrying that task_id gets the text as
     * its value, with one UPDATE per entry.
     */
    public void updateAudioTaskId(Map<String,String> taskIds) {// 改变后台代码==>文本
        for (String key:taskIds.keySet()){
            String sql = "update audio set value=? where task_id"+"= ?";
            db.execSQL(sql, new Object[]{taskIds.get(key), key});
        }
    }
    /**
     * Also saves the text label, as DBHelper does.
     */
    public void updateHistoryText(String text,int id){// 更新文本

        String sql = "update audio set value=? where id=" + id;
        db.execSQL(sql, new Object[]{text});
        SPUtils.saveNumber("文字");
    }
    public void close(){
        if (db != null) {
            db.close();
        }
    }
}
