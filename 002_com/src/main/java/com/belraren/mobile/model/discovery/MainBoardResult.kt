/*
 * Holds the list of MainBoard entries, which stays null until it is assigned.
 */
package com.belraren.mobile.model.discovery

class MainBoardResult {
    var main_board: List<MainBoard>? = null
}
