/*
 * Groups sub-board items, H5 links, a first-day-of-month flag and the top-user reward link.
 */
package com.belraren.mobile.model.discovery

class SubBoard {
    var sub_board: List<SubBoardItem>? = null
    var h5_links: List<H5Links>? = null
    var first_day_of_month: Boolean = false
    var top_user_reward_h5_url: RewardLink? = null
}
