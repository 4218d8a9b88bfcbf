package com.belraren.mobile.ui.setting.event;

/**
 * Posted on EventBus when the server domain setting changes: the player releases its video and
 * loads the list again from the new server.
 */
public class DomainUpdateEvent {
}
