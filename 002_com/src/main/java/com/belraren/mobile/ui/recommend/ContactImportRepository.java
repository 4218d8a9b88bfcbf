package com.belraren.mobile.ui.recommend;

import com.belraren.mobile.arch.ApiResult;

/**
 * Uploads or removes contacts, each as a single string; the result carries the server's string
 * payload.
 */
public interface ContactImportRepository {

    ApiResult<String> importContacts(String contacts);

    ApiResult<String> removeContact(String contact);
}
