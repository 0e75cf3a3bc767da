/*
 * Opens History.db through SQLiteOpenHelper. On a fresh install it creates the history, file and
 * audio tables, and it brings older files up to version 3. Both DBHelper and DBHelper2 obtain
 * their database through this class.
 */
package com.yc.meetingrecord.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "History.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DATABASE_VERSION = 3;
    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * A fresh database already gets the version 3 schema, including task_id and the audio table,
     * so onUpgrade is not run for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建history、file、audio三张表
        db.execSQL("create table history (id integer primary key autoincrement,pid integer," +
                "value varchar(4000),time varchar(20),endTime varchar(20),path varchar(100),type integer,task_id varchar(20))");
        db.execSQL("create table file (id integer primary key autoincrement,name varchar(100)," +
                "time varchar(20))");
        db.execSQL("create table audio (id integer primary key autoincrement,path varchar(100)," +
                "time varchar(20),endTime varchar(20),value varchar(4000),task_id varchar(20))");
    }
    /**
     * Both steps test newVersion rather than oldVersion, so every upgrade tries both. An exception
     * from a step that was already applied is caught and printed, and the upgrade goes on. For
     * example, going from 2 to 3, the ALTER fails because task_id exists, and the audio table is
     * still created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级数据库
        if (newVersion>=2){
            try{//第二个版本增加task_id字段
                db.execSQL("alter table history add column task_id varchar(20)");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (newVersion>=3){//版本3:增加audio表
            try{
                db.execSQL("create table audio (id integer primary key autoincrement,path varchar(100)," +
                        "time varchar(20),endTime varchar(20),value varchar(4000),task_id varchar(20))");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
