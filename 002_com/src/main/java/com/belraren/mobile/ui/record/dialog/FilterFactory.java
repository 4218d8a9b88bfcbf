/*
 * Builds and configures video filter objects from the encoder library, each tagged with the index
 * the caller passes in. Motion and overlay effects come from a YfFilterFactory.Factory that the
 * constructor creates once from the given Context. Colour-style filters are built directly with
 * new. Most motion builders use the same int as both index and type and turn on specific-pts
 * rendering, and some also set a fixed auto-motion value. The GIF and watermark builders work out
 * an on-screen position and size from the frame dimensions the caller supplies.
 */
package com.belraren.mobile.ui.record.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.DensityUtils;
import com.dravilix.encoder.effect.filter.YfAntiqueFilter;
import com.dravilix.encoder.effect.filter.YfBlackWhiteFilter;
import com.dravilix.encoder.effect.filter.YfCoolFilter;
import com.dravilix.encoder.effect.filter.YfCrayonFilter;
import com.dravilix.encoder.effect.filter.YfEmeraldFilter;
import com.dravilix.encoder.effect.filter.YfEvergreenFilter;
import com.dravilix.encoder.effect.filter.YfLatteFilter;
import com.dravilix.encoder.effect.filter.YfLookupFilter;
import com.dravilix.encoder.effect.filter.YfPixarFilter;
import com.dravilix.encoder.effect.filter.YfRomanticFilter;
import com.dravilix.encoder.effect.filter.YfSketchFilter;
import com.dravilix.encoder.effect.filter.YfSkinWhiteFilter;
import com.dravilix.encoder.effect.filter.YfSunriseFilter;
import com.dravilix.encoder.effect.filter.YfSunsetFilter;
import com.dravilix.encoder.effect.filter.YfTenderFilter;
import com.dravilix.encoder.effect.filter.YfWaldenFilter;
import com.dravilix.encoder.effect.filter.YfWhiteCatFilter;
import com.dravilix.encoder.filter.YfBlackMagicFilter;
import com.dravilix.encoder.filter.YfFilterFactory;
import com.dravilix.encoder.filter.YfGifFilter;
import com.dravilix.encoder.filter.YfMirrorFilter;
import com.dravilix.encoder.filter.YfMultiWindowFilter2;
import com.dravilix.encoder.filter.YfShakeFilter;
import com.dravilix.encoder.filter.YfSoulDazzleFilter;
import com.dravilix.encoder.filter.YfTartanFilter;
import com.dravilix.encoder.filter.YfWaterMarkFilter;
import com.dravilix.encoder.filter.YfWaveFilter;
import com.dravilix.encoder.filter.YfWhirlpoolFilter;

import java.io.IOException;

public class FilterFactory {
    Context context;

    /**
     * Created once in the constructor and shared by every builder from wave through the watermark
     * builders; the colour filters further down do not use it.
     */
    YfFilterFactory.Factory factory;
    /**
     * The constructor declares the checked IllegalAccessException, so a caller must catch or
     * rethrow it before it can use any builder.
     */
    public FilterFactory(Context context) throws IllegalAccessException {
        this.context = context;
        factory = new YfFilterFactory.Factory(context);
    }

    /**
     * One int serves as both index and type, and auto-motion is fixed at 0.5; the other motion
     * builders use 0.04 (soul dazzle) and 0.03 (shake).
     */
    public YfWaveFilter waveFilter(int index) {
        YfWaveFilter waveFilter = factory.createWaveFilter();
        waveFilter.setIndex(index);
        waveFilter.setType(index);
        waveFilter.setAutoMotion(0.5f);
        waveFilter.setRenderInSpecificPts(true);
        return waveFilter;
    }

    /**
     * Only the index is set here; unlike wave and tartan, no type is assigned.
     */
    public YfWhirlpoolFilter whirlpoolFilter(int index) {
        YfWhirlpoolFilter whirlpoolFilter = factory.createWhirlpoolFilter();
        whirlpoolFilter.setIndex(index);
        whirlpoolFilter.setRenderInSpecificPts(true);
        return whirlpoolFilter;
    }

    /**
     * Returns null when the factory yields no filter; otherwise the index is also used as the
     * type.
     */
    public YfTartanFilter tartanFilter(Context context, int index) {
        YfTartanFilter tartanFilter = factory.createTartanFilter();
        if (tartanFilter == null) {
            tartanFilter = null;
        } else {
            tartanFilter.setIndex(index);
            tartanFilter.setType(index);
            tartanFilter.setRenderInSpecificPts(true);
        }
        return tartanFilter;
    }

    /**
     * Passes a null from the factory straight through, like tartanFilter, and fixes auto-motion at
     * 0.04.
     */
    public YfSoulDazzleFilter soulDazzleFilter(int index) {
        YfSoulDazzleFilter soulDazzleFilter = factory.createSoulDazzleFilter();
        if (soulDazzleFilter == null) {
            soulDazzleFilter = null;
        } else {
            soulDazzleFilter.setIndex(index);
            soulDazzleFilter.setType(index);
            soulDazzleFilter.setAutoMotion(0.04f);
            soulDazzleFilter.setRenderInSpecificPts(true);
        }
        return soulDazzleFilter;
    }

    /**
     * horizontal goes to setMirrorOrientation unchanged, the index is also the type, and the
     * method returns null if the factory gives no filter.
     */
    public YfMirrorFilter mirrorFilter(int index, boolean horizontal) {
        YfMirrorFilter mirrorFilter = factory.createMirrorFilter();
        if (mirrorFilter == null) {
            mirrorFilter = null;
        } else {
            mirrorFilter.setIndex(index);
            mirrorFilter.setType(index);
            mirrorFilter.setRenderInSpecificPts(true);
            mirrorFilter.setMirrorOrientation(horizontal);
        }
        return mirrorFilter;
    }

    /**
     * createEdgeFilter returns a YfBlackMagicFilter, which is configured like the other effects
     * that use the index as their type.
     */
    public YfBlackMagicFilter edgeFilter(int index) {
        YfBlackMagicFilter edgeFilter = factory.createEdgeFilter();
        if (edgeFilter == null) {
            edgeFilter = null;
        } else {
            edgeFilter.setIndex(index);
            edgeFilter.setType(index);
            edgeFilter.setRenderInSpecificPts(true);
        }
        return edgeFilter;
    }

    public YfShakeFilter shakeFilter(int index) {
        YfShakeFilter shakeFilter = factory.createShakeFilter();
        if (shakeFilter == null) {
            shakeFilter = null;
        } else {
            shakeFilter.setIndex(index);
            shakeFilter.setType(index);
            shakeFilter.setAutoMotion(0.03f);
            shakeFilter.setRenderInSpecificPts(true);
        }
        return shakeFilter;
    }

    /**
     * wSize goes straight to setWindowSize; note that this parameter order puts the size before
     * the index, unlike the other builders.
     */
    public YfMultiWindowFilter2 multiWindowFilter(int wSize, int index) {
        YfMultiWindowFilter2 multiWindowFilter = factory.createMultiWindowFilter();
        if (multiWindowFilter == null) {
            multiWindowFilter = null;
        } else {
            multiWindowFilter.setIndex(index);
            multiWindowFilter.setType(index);
            multiWindowFilter.setWindowSize(wSize);
            multiWindowFilter.setRenderInSpecificPts(true);
        }
        return multiWindowFilter;
    }

    /**
     * Opens path from the app's assets as the GIF source, then sizes the overlay from the frame
     * width wSize. If opening the asset throws IOException, the trace is printed and the filter is
     * still returned with only its index set.
     */
    public YfGifFilter gifFilter(Context context, int index, int wSize, String path) {
        YfGifFilter gifFilter = factory.createGifFilter();
        gifFilter.setIndex(index);
        try {
            gifFilter.setGifSource(context.getAssets().open(path));
            // For wSize = 720: padding = 72, width = 288, height = (int)(144 * 288 / 240) = 172,
            // keeping a 240:144 width-to-height ratio. Integer division rounds padding and width
            // down.
            int padding = 10 * wSize / 100;//作用的padding
            int width = 40 * wSize / 100;// 显示的宽
            int height = (int) (144f * width / 240f);// 显示的高
            gifFilter.setPosition(padding, padding, width, height);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gifFilter;
    }

    /**
     * Decodes the drawable resource id into a bitmap, then places it at half the frame width,
     * scaled so the bitmap keeps its aspect ratio.
     */
    public YfWaterMarkFilter waterMarkFilter(Context context, int index, int wSize, int drawable) {
        YfWaterMarkFilter filter = factory.createWaterMarkFilter();
        filter.setIndex(index);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        filter.setWaterMark(bitmap);
        // rate and rate1 are the bitmap's width and height as floats, so the height scaling below
        // is done in floating point before truncation.
        float rate = bitmap.getWidth();
        float rate1 = bitmap.getHeight();
        // Despite its name, paddingLeft is the overlay width: half of wSize.
        int paddingLeft = wSize * 50 / 100;
        // For wSize = 720 and a 200x100 bitmap: width 360, first coordinate 720 - 360 - 50 = 310,
        // second coordinate 50, height (int)(100 * 360 / 200) = 180.
        filter.setPosition(wSize - paddingLeft - 50, 50, paddingLeft, (int) (rate1 * paddingLeft / rate));
        return filter;
    }

    /**
     * Draws the given bitmap at 90% of its own size, offset back from the far edges of a wSize by
     * hSize frame by margins converted from dp to pixels.
     */
    public YfWaterMarkFilter waterMarkBitmapFilter(Context context, int index, int wSize, int hSize, Bitmap bitmap) {
        YfWaterMarkFilter filter = factory.createWaterMarkFilter();
        filter.setIndex(index);
        filter.setWaterMark(bitmap);
        // For a 200x100 bitmap, w = 180 and h = 90. With wSize = 720 and hSize = 1280, the
        // position is 720 - 180 - px(5dp) and 1280 - 90 - px(10dp).
        int w = (int) (bitmap.getWidth() * 0.9);
        int h = (int)(bitmap.getHeight() * 0.9);
        filter.setPosition(wSize - w -
                DensityUtils.dp2px(5f, context), hSize - h - DensityUtils.dp2px(10f, context), w, h);
        return filter;
    }

    /**
     * From here on the filters are built with new and get only an index, except crayon and sketch,
     * which also enable specific-pts rendering.
     */
    public YfSkinWhiteFilter skinWhiteFilter(int index){
        YfSkinWhiteFilter filter = new YfSkinWhiteFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfRomanticFilter romanticFilter(int index){
        YfRomanticFilter filter = new YfRomanticFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfTenderFilter tenderFilter(Context context, int index){
        YfTenderFilter filter = new YfTenderFilter(context);
        filter.setIndex(index);
        return filter;
    }

    /**
     * Always uses the fixed asset filter/fairy_tale.png with the given Context; the caller cannot
     * choose another lookup image.
     */
    public YfLookupFilter lookupFilter(Context context, int index){
        YfLookupFilter filter = new YfLookupFilter(context, "filter/fairy_tale.png");
        filter.setIndex(index);
        return filter;
    }

    public YfAntiqueFilter antiqueFilter(int index){
        YfAntiqueFilter filter = new YfAntiqueFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfWhiteCatFilter whiteCatFilter(int index){
        YfWhiteCatFilter filter = new YfWhiteCatFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfLatteFilter latteFilter(int index){
        YfLatteFilter filter = new YfLatteFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfBlackWhiteFilter blackWhiteFilter(int index){
        YfBlackWhiteFilter filter = new YfBlackWhiteFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfCrayonFilter crayonFilter(int index){
        YfCrayonFilter filter = new YfCrayonFilter();
        filter.setIndex(index);
        filter.setRenderInSpecificPts(true);
        return filter;
    }

    public YfSketchFilter sketchFilter(int index){
        YfSketchFilter filter = new YfSketchFilter();
        filter.setIndex(index);
        filter.setRenderInSpecificPts(true);
        return filter;
    }

    public YfCoolFilter coolFilter(int index){
        YfCoolFilter filter = new YfCoolFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfEmeraldFilter emeraldFilter(int index){
        YfEmeraldFilter filter = new YfEmeraldFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfEvergreenFilter evergreenFilter(int index){
        YfEvergreenFilter filter = new YfEvergreenFilter();
        filter.setIndex(index);
        return filter;
    }

    public YfPixarFilter pixarFilter(Context context, int index){
        YfPixarFilter filter = new YfPixarFilter(context);
        filter.setIndex(index);
        return filter;
    }

    public YfSunriseFilter sunriseFilter(Context context, int index){
        YfSunriseFilter filter = new YfSunriseFilter(context);
        filter.setIndex(index);
        return filter;
    }

    public YfSunsetFilter sunsetFilter(Context context, int index){
        YfSunsetFilter filter = new YfSunsetFilter(context);
        filter.setIndex(index);
        return filter;
    }

    public YfWaldenFilter waldenFilter(Context context, int index){
        YfWaldenFilter filter = new YfWaldenFilter(context);
        filter.setIndex(index);
        return filter;
    }

}
