package com.belraren.mobile.model.personal;

import com.alibaba.fastjson.annotation.JSONField;

/**
 *  使用影片在列表中的位置，获取该位置的影片和附近的影片。
 */
public class SpecificPositionWorksInfo extends  WorksInfo{

    /**
     * The JSON keys are has_prev and has_next, so renaming these fields keeps the mapping only
     * while the annotations stay.
     */
    @JSONField(name = "has_prev")
    public boolean hasOlder;//recordings 列表中是否有位置在此影片前面的影片，true - 代表有前面的影片；false - 代表前面没有影片
    @JSONField(name = "has_next")
    public boolean hasNewer;//recordings 列表中是否有位置在此影片后面的影片，true - 代表后面有影片；false - 代表后面没有影片
}
