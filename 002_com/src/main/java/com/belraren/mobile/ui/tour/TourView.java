/*
 * Callbacks the presenter uses to hand tour items and club lists to the screen.
 */
package com.belraren.mobile.ui.tour;

import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.ui.tour.item.TourItem;

import java.util.List;

public interface TourView {

    void showTourItems(List<TourItem> items);

    void showClubs(List<ClubInfo> clubInfos);
}
