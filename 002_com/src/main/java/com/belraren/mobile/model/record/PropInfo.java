package com.belraren.mobile.model.record;

/**
 * Describes one downloadable prop with its id, urls, thumbnail, type, local path, download state,
 * crc, guide url and extra_info.
 */
public class PropInfo {

    /**
     * The only declared constant, with value 1; nothing in this class compares extra_info against
     * it.
     */
    public static final int EXTRA_INFO_GRAPHIC_BUFFER_DISABLE = 1;

    public String id;                   //道具id
    public String url;                  //道具url
    public String description;          //道具名字
    public String thumbnail;            //缩略图url
    public int type;                    //道具的类型
    public String path;                 //道具的path
    public boolean downloading;         //是否是正在下载的状态
    public String crc;
    public String guide_url;
    public int extra_info;
}
