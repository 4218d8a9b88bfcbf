/*
 * Empty EventBus event that PhoneBindDoneFragment posts after a mode 2 unbind.
 */
package com.belraren.mobile.ui.profile;

public class LangUnboundEvent {
}
