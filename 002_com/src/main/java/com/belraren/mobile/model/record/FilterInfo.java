package com.belraren.mobile.model.record;

/** An effect a draft keeps: its index and, for a motion effect, the stretch (ms) where it shows. */
public class FilterInfo {
    public int index;                                          //滤镜序号
    public long start;                                         //开始时间
    public long end;                                           //结束时间

    public FilterInfo() {
    }

    public FilterInfo(int index, long start, long end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }
}
