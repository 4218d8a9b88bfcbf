package com.belraren.mobile.ui.main.event;

/**
 * Posted by SystemConfigRepository once a new system config is stored.
 */
public class SystemConfigUpdatedEvent {
}
