package com.belraren.mobile.ui.record.flow.status;

/**
 * 保存完成状态
 */
public class CompleteStatus extends Status {
}
