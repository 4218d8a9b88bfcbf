package com.belraren.mobile.ui.personal.data;

/**
 * EventBus signal: the works list was rebuilt.
 */
public class EmptyShell {
}
