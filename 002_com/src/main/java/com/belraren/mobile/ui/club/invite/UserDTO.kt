/*
 * Member row; user carries the invitation status that the button reflects.
 */
package com.belraren.mobile.ui.club.invite

import com.belraren.mobile.model.club.RecommendClubMember

data class UserDTO(override val viewType: Int, val user: RecommendClubMember) : BaseItem(viewType)
