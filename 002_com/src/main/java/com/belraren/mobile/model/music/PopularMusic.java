/*
 * Holds one popular song's numeric id, name, cover, url and singer name.
 */
package com.belraren.mobile.model.music;

public class PopularMusic {
    public long id;
    public String name;
    public String cover;
    /**
     * 歌曲的url
     */
    public String url;
    /**
     * 歌手
     */
    public String singer_name;

    /**
     * Builds a debug string of every field with strings in single quotes; a null field prints as
     * 'null' instead of failing.
     */
    @Override
    public String toString() {
        return "PopularMusic{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", singer_name='" + singer_name + '\'' +
                '}';
    }
}
