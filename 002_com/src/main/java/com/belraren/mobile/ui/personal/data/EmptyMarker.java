package com.belraren.mobile.ui.personal.data;

/**
 * EventBus signal: scroll the personal page back to its top.
 */
public class EmptyMarker {
}
