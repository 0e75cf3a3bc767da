/*
 * MeBasisFragment refreshes on any instance, without reading flag.
 */
package com.yc.basis.entity;

/**
 * 登录结果事件（EventBus），flag "1" 表示登录成功
 */
public class LoginEventEntity {
    public String flag;

    public LoginEventEntity() {
    }

    public LoginEventEntity(String flag) {
        this.flag = flag;
    }
}
