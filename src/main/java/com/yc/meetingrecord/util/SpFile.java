/*
 * Keeps the list of OneEntity records as one Gson JSON string under the key data, in a private
 * preferences file opened once when the class loads and shared through static fields.
 */
package com.yc.meetingrecord.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yc.basis.entrance.MyApplication;
import com.yc.basis.utils.DataUtils;
import com.yc.meetingrecord.entity.OneEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SpFile {

    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;

    static {
        sp = MyApplication.context.getSharedPreferences("File", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Replaces the whole stored list; apply writes in the background.
     */
    public static void saveAllFile(List<OneEntity> data){
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString("data",json);
        editor.apply();
    }

    /**
     * Reads, changes and rewrites the whole list, putting the new entity at index 0 so the newest
     * comes first.
     */
    public static void save(OneEntity entity){
        ArrayList<OneEntity> data = get();
        data.add(0, entity);
        saveAllFile(data);
    }

    /**
     * A missing or empty value, or JSON that fails to parse, gives a new empty list instead of an
     * exception.
     */
    public static ArrayList<OneEntity> get(){
        try {
            String data = sp.getString("data", "");
            if(DataUtils.isEmpty(data)){
                return new ArrayList<>();
            }else {
                Type type = new TypeToken<ArrayList<OneEntity>>() {}.getType();
                Gson gson = new Gson();
                return gson.fromJson(data, type);
            }
        }catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

}
