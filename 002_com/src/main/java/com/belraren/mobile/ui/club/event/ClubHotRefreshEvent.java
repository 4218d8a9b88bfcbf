package com.belraren.mobile.ui.club.event;

/** Posted when the club list changed (a club was quit or deleted); HotClubFragment reloads. */
public class ClubHotRefreshEvent {
}
