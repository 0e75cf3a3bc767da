/*
 * Holds one detail entry. text and taskId are optional lateinit fields, so check isText or
 * isTaskId before reading them, because reading an unset one throws.
 */
package com.yc.meetingrecord.entity

import com.yc.basis.utils.DataUtils

/**
 * 详情
 */
class DataEntity {
    var id: Int = -1
    lateinit var path: String
    lateinit var time: String
    var type: Int = -1
    var isPlay = false
    lateinit var endTime: String
    val isText: Boolean get() = this::text.isInitialized
    val isTaskId: Boolean get() = this::taskId.isInitialized

    fun initTime(){
        time = DataUtils.timeToData(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss")
    }

    lateinit var text: String
    lateinit var taskId: String
}
