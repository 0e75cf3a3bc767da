/*
 * setTimeText treats a time of 1000 or less as permanent membership.
 */
package com.yc.basis.entity;

/**
 * 用户
 */
public class User {
    public String photo;
    public String name;
    /**
     * 会员到期时间（毫秒）
     */
    public long time;
    /**
     * 会员套餐 id，空表示不是会员
     */
    public String vipId;
}
