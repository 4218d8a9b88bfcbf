package com.belraren.mobile.model.record;

/**
 * Immutable pairing of a type code, a string value and a restriction flag; the fields are set only
 * in the constructor and no setters exist.
 */
public class H5Config {

    /**
     * Type codes 1 to 3 are the only ones declared here; getType returns whichever int was passed
     * in, unchecked.
     */
    public static final int TYPE_SONG = 1; // 歌曲
    public static final int TYPE_FACEU = 2; // 贴纸
    public static final int TYPE_LOCATION = 3; // 地理位置

    private int type;
    private String value;
    private boolean restrict;

    public H5Config(int type, String value, boolean restrict) {
        this.type = type;
        this.value = value;
        this.restrict = restrict;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isRestricted() {
        return restrict;
    }
}
