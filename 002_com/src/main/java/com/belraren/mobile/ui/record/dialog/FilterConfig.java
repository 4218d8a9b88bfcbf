/*
 * Static catalog for the record screen's filter and hair-color pickers: parallel arrays of icons,
 * names and colour pairs, plus builders that combine them into adapter items by index. The names
 * come from string-array resources read once when the class loads, so StorageConfig must already
 * hold a context by then. Index i in every array refers to the same entry, so adding or removing
 * an entry means editing each array in step.
 */
package com.belraren.mobile.ui.record.dialog;

import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.util.Pair2;

import java.util.ArrayList;
import java.util.List;

public class FilterConfig {
    /**
     * Read in step with filterNames. buildFilterItems indexes this array by each name's position,
     * so it must hold at least as many entries as the img_filter_name resource.
     */
    public static final int[] filterIcons = {
            R.drawable.filter_pureness,
            R.drawable.analog,
            R.drawable.beihaidao,
            R.drawable.bright,
            R.drawable.canada1,
            R.drawable.charm,
            R.drawable.cherry,
            R.drawable.clean,
            R.drawable.coral,
            R.drawable.fresh,
            R.drawable.grain,
            R.drawable.haidao3,
            R.drawable.happy,
            R.drawable.hongchun,
            R.drawable.ins,
            R.drawable.jugeng,
            R.drawable.bell,
            R.drawable.lily,
            R.drawable.lovely,
            R.drawable.makalong,
            R.drawable.andiao,
            R.drawable.merry,
            R.drawable.milk,
            R.drawable.miwu,
            R.drawable.mood,
            R.drawable.musi,
            R.drawable.natural,
            R.drawable.pure,
            R.drawable.qiangweifen,
            R.drawable.ribbon,
            R.drawable.snow,
            R.drawable.velvet,
            R.drawable.wangjiao,
            R.drawable.wuyu,
            R.drawable.filter_years,
            R.drawable.filter_setting_sun,
            R.drawable.filter_warm_wind,
            R.drawable.filter_snowy_night,
            R.drawable.filter_mountain_spring,
            R.drawable.filter_sunlight,
            R.drawable.filter_grass,
            R.drawable.filter_winter,
            R.drawable.filter_summer,
            R.drawable.filter_warm_sun,
            R.drawable.filter_fall,
            R.drawable.filter_morning,
            R.drawable.xiangfen,
            R.drawable.yuanqi,
            R.drawable.bailan,
            R.drawable.weimei,
            R.drawable.rixi,
            R.drawable.qingliang,
            R.drawable.langman,
            R.drawable.landiao,
            R.drawable.huaijiu,
            R.drawable.fennen,
            R.drawable.chunzhen,
            R.drawable.filter_black_white
    };
    public static final int[] hairColorIcons = {
            R.drawable.hair_color_cancel,
            R.drawable.hair_color_star_blue,
            R.drawable.hair_color_lavender,
            R.drawable.hair_color_red_pink,
            R.drawable.hair_color_aurora_blue,
            R.drawable.hair_color_gradient_purple
    };
    /**
     * Each pair holds two ARGB colour ints for the hair-color entry at the same index. The first
     * entry is all zeros and sits beside the cancel icon. The next three repeat one colour, and
     * the last two give two different colours.
     */
    public static List<Pair2<Integer, Integer>> hairColorPairs = new ArrayList<Pair2<Integer, Integer>>() {
        {
            add(new Pair2<>(0, 0));
            add(new Pair2<>(0xFF1565C0, 0xFF1565C0));
            add(new Pair2<>(0xFF6F3781, 0xFF6F3781));
            add(new Pair2<>(0xFFA40420, 0xFFA40420));
            add(new Pair2<>(0xFF229900, 0xFF493DE3));
            add(new Pair2<>(0xFF96880D, 0xFF7A367B));
        }
    };
    /**
     * Loaded during class initialisation from resources. This array's length, not the icon
     * array's, sets the range of valid filter indices.
     */
    public static String[] filterNames = StorageConfig.getInstance().getContext().getResources().getStringArray(R.array.img_filter_name);
    public static String[] hairColorNames = StorageConfig.getInstance().getContext().getResources().getStringArray(R.array.hair_color_name);
    public static final int spanCount = 5;

    /**
     * Accepts 0 through filterNames.length - 1. A negative index, or one equal to the length,
     * returns false.
     */
    public static boolean isValidFilterIndex(int index) {
        return index >= 0 && index < filterNames.length;
    }

    /**
     * Loops over the names, so the six icons and six colour pairs set a limit: a hair_color_name
     * resource with more than six entries fails with an index error. Each item also receives its
     * index as its first argument.
     */
    public static List<HairColorAdapter.HairColorItem> buildHairColorItems() {
        List<HairColorAdapter.HairColorItem> hairColorItems = new ArrayList<>();
        for(int i = 0; i < hairColorNames.length; i++) {
            hairColorItems.add(new HairColorAdapter.HairColorItem(i, hairColorIcons[i], hairColorNames[i], hairColorPairs.get(i)));
        }
        return hairColorItems;
    }
    /**
     * Builds one item per filter name in resource order, pairing each name with the icon at the
     * same position.
     */
    public static List<EffectFilterAdapter.FilterItem> buildFilterItems() {
        List<EffectFilterAdapter.FilterItem> filterItems = new ArrayList<>();
        for(int i = 0; i < filterNames.length; i++) {
            filterItems.add(new EffectFilterAdapter.FilterItem(
                    filterIcons[i],
                    filterNames[i]
            ));
        }
        return filterItems;
    }
}
