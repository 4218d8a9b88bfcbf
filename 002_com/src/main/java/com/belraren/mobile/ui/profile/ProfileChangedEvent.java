/*
 * Empty event type that carries no data, only its class identity.
 */
package com.belraren.mobile.ui.profile;

public class ProfileChangedEvent {
}
