package app.event.model;

/**
 * 需要強制更新時發送的事件
 */
public class ForceUpdateEvent {
}
