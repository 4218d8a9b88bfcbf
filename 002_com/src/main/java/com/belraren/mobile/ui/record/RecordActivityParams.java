/*
 * RecordActivityParams is a Serializable value object that is filled only through its nested
 * Builder. The Builder creates one params instance up front and each setter writes straight into
 * it. build() returns that same instance, not a copy, so setter calls made on the builder after
 * build() still change the params already handed out. Once built, the music is the only field the
 * params can change themselves, through setBgmInfo.
 */
package com.belraren.mobile.ui.record;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.TOPInfo;

import java.io.Serializable;

/**
 * What the recorder opens with (intent extra "extra_record"): the page it came from, the music,
 * face prop, topic, place and club to record for, the restriction flags and whether more steps
 * follow the recording.
 */
public class RecordActivityParams implements Serializable {
    /**
     * Stays null when the no-argument Builder constructor is used, because no Builder setter
     * writes it.
     */
    private UIPage fromPage;
    private BGMInfo bgmInfo;
    /**
     * Stays 0 unless setFaceUId is called; restrictionFlag below also defaults to 0.
     */
    private int faceUId;
    private TOPInfo topInfo;
    private PlaceInfo placeInfo;
    private ClubInfo clubInfo;
    private int restrictionFlag;
    private boolean hasExtraFlow;

    public UIPage getFromPage() { return fromPage; }
    public BGMInfo getBgmInfo() { return bgmInfo; }
    public int getFaceUId() { return faceUId; }
    public TOPInfo getTopInfo() { return topInfo; }
    public PlaceInfo getPlaceInfo() { return placeInfo; }
    public ClubInfo getClubInfo() { return clubInfo; }
    public int getRestrictionFlag() { return restrictionFlag; }
    public boolean hasExtraFlow() { return hasExtraFlow; }
    /**
     * This is the only setter on the params themselves, so after build the music can still be
     * swapped while every other field stays fixed.
     */
    public void setBgmInfo(BGMInfo bgmInfo) { this.bgmInfo = bgmInfo; }

    public static class Builder {
        /**
         * The one instance that every setter writes into and that build() returns.
         */
        private final RecordActivityParams params = new RecordActivityParams();

        public Builder() {
        }

        /**
         * fromPage can only be set through this constructor.
         */
        public Builder(UIPage fromPage) {
            params.fromPage = fromPage;
        }

        public Builder setBgmInfo(BGMInfo bgmInfo) { params.bgmInfo = bgmInfo; return this; }
        public Builder setFaceUId(int faceUId) { params.faceUId = faceUId; return this; }
        public Builder setTopInfo(TOPInfo topInfo) { params.topInfo = topInfo; return this; }
        public Builder setPlaceInfo(PlaceInfo placeInfo) { params.placeInfo = placeInfo; return this; }
        public Builder setClubInfo(ClubInfo clubInfo) { params.clubInfo = clubInfo; return this; }
        public Builder setRestrictionFlag(int restrictionFlag) { params.restrictionFlag = restrictionFlag; return this; }
        public Builder setHasExtraFlow(boolean hasExtraFlow) { params.hasExtraFlow = hasExtraFlow; return this; }

        /**
         * Returns the live instance, so a builder reused after this call changes what it returned.
         */
        public RecordActivityParams build() {
            return params;
        }
    }
}
