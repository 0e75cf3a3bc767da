/*
 * Decides from the install channel and the device clock whether a channel-specific mode still
 * applies.
 */
package com.yc.meetingrecord.util;

import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.channel.WalleChannelReader;
import com.yc.meetingrecord.BuildConfig;
import com.yc.meetingrecord.MyApp;

public class BuildConfigUtils {

    //华为渠道且当前日期早于BuildConfig.time
    public static boolean isHuaWei(){
        return "huawei".equals(WalleChannelReader.getChannel(MyApp.context)) && isTime();
    }

    /**
     * Today is formatted as yyyyMMdd and read as an int, so comparing numbers orders dates; the
     * result is true only strictly before BuildConfig.time.
     */
    public static boolean isTime(){
        String data = DataUtils.timeToData(System.currentTimeMillis(), "yyyyMMdd");
        return DataUtils.StrToInt(data) < BuildConfig.time;
    }

}
