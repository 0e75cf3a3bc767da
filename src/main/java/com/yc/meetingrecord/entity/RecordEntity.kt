/*
 * Holds a record's name and time; id stays -1 until set.
 */
package com.yc.meetingrecord.entity

class RecordEntity {
    var id: Int = -1
    lateinit var name: String
    lateinit var time: String
}
