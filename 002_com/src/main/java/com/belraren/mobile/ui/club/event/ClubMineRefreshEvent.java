package com.belraren.mobile.ui.club.event;

/** Posted when the user's clubs changed (a club was quit or deleted); MineClubFragment reloads. */
public class ClubMineRefreshEvent {
}
