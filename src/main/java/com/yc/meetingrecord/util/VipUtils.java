/*
 * Passes the VIP check straight through to SPUtils.
 */
package com.yc.meetingrecord.util;

import com.yc.basis.utils.SPUtils;

public class VipUtils {

    public static boolean isVip(){
        return SPUtils.isVip();
    }

}
