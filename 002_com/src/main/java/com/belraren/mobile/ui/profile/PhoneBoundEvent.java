/*
 * Empty EventBus event that PhoneBindDoneFragment posts after a phone number is bound.
 */
package com.belraren.mobile.ui.profile;

public class PhoneBoundEvent {
}
