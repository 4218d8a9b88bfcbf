/*
 * Contract for one story deletion: DeleteStoryPresenter picks an implementation per query and
 * subscribes to its Single.
 */
package com.belraren.mobile.ui.wall.delete

import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.DeleteStoryInfo
import io.reactivex.Single;

interface DeleteStoryAction {

    fun execute(): Single<GeneralResponse<DeleteStoryInfo>>

}
