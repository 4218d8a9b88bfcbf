/*
 * An empty class in the share package with no members.
 */
package com.belraren.mobile.ui.share;

public class ShareStub {
}
