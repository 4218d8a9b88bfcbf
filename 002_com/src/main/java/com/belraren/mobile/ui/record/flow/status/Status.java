package com.belraren.mobile.ui.record.flow.status;

/**
 * 状态基类
 */
public abstract class Status {
}
