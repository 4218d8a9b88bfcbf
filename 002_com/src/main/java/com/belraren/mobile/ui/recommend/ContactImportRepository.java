/*
 * Declares two contact operations, importing a contact string and removing one contact, each
 * returning an ApiCall that yields a String.
 */
package com.belraren.mobile.ui.recommend;

import com.belraren.mobile.arch.ApiCall;

public interface ContactImportRepository {

    ApiCall<String> importContacts(String contacts);

    ApiCall<String> removeContact(String contact);
}
