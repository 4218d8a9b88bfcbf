/*
 * Describes one background audio track for recording. Code builds it through one of two static
 * factories that set match one way or the other and fill different field groups. buildForMatch
 * sets match to true and fills the cooperator fields. buildForRecord sets match to false and fills
 * name and singer. Both factories reject an empty path by returning null. seek and duration are
 * filled by neither factory, so they stay 0 until their setters are called. The class is
 * serializable under a fixed version id.
 */
package com.belraren.mobile.model.record;

import app.log.StringUtils;

import java.io.Serializable;

public class BGMInfo implements Serializable {
    private static final long serialVersionUID = -4248035127199643754L;
    private boolean match;
    private String id;
    private String path;
    private String name;
    private String singer;
    private String cover;
    private String cooperator;
    private String cooperator_moyinId;
    private String cooperator_nickname;
    private String cooperator_recording;
    /**
     * Both longs stay 0 unless setSeek or setDuration is called later; neither factory touches
     * them.
     */
    private long seek;
    private long duration;

    /**
     * Builds a track with match set to true. Name and singer stay null here, while the cover and
     * all four cooperator fields are copied as passed, nulls included.
     */
    public static BGMInfo buildForMatch(String id, String cover, String path, String cooperator,
                                        String cooperator_moyinId,
                                        String cooperator_nickname,
                                        String cooperator_recording) {
        // Without a path there is nothing to play, so callers get null instead of an instance and
        // must check for it.
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        BGMInfo info = new BGMInfo();
        info.match = true;
        // Normalises an empty id to "" so getId never hands back the raw input in that case; for
        // example, passing "" yields id "".
        info.id = StringUtils.isEmpty(id) ? "" : id;
        info.cover = cover;
        info.path = path;
        info.cooperator = cooperator;
        info.cooperator_moyinId = cooperator_moyinId;
        info.cooperator_nickname = cooperator_nickname;
        info.cooperator_recording = cooperator_recording;
        return info;
    }

    /**
     * Builds a track with match set to false. Name, singer and cover are copied as passed, and the
     * cooperator fields stay null. It applies the same empty-path and empty-id rules as
     * buildForMatch.
     */
    public static BGMInfo buildForRecord(String id, String path, String name, String singer,
                                         String cover) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BGMInfo info = new BGMInfo();
        info.match = false;
        info.id = StringUtils.isEmpty(id) ? "" : id;
        info.path = path;
        info.name = name;
        info.singer = singer;
        info.cover = cover;
        return info;
    }

    public String getCooperator() {
        return cooperator;
    }

    public String getCooperator_moyinId() {
        return cooperator_moyinId;
    }

    public String getCooperator_nickname() {
        return cooperator_nickname;
    }

    public String getCooperator_recording() {
        return cooperator_recording;
    }

    public String getCover() {
        return cover;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSeek() {
        return seek;
    }

    public String getSinger() {
        return singer;
    }

    public boolean isMatch() {
        return match;
    }

    public void setCooperator(String cooperator) {
        this.cooperator = cooperator;
    }

    public void setCooperator_moyinId(String cooperator_moyinId) {
        this.cooperator_moyinId = cooperator_moyinId;
    }

    public void setCooperator_nickname(String cooperator_nickname) {
        this.cooperator_nickname = cooperator_nickname;
    }

    public void setCooperator_recording(String cooperator_recording) {
        this.cooperator_recording = cooperator_recording;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSeek(long seek) {
        this.seek = seek;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    /**
     * Prints every field, including seek, duration and match, which makes logs show which factory
     * produced the instance.
     */
    @Override
    public String toString() {
        return "BGMInfo{" +
                "id='" + id + '\'' +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", singer='" + singer + '\'' +
                ", cover='" + cover + '\'' +
                ", cooperator='" + cooperator + '\'' +
                ", cooperator_moyinId='" + cooperator_moyinId + '\'' +
                ", cooperator_nickname='" + cooperator_nickname + '\'' +
                ", cooperator_recording='" + cooperator_recording + '\'' +
                ", seek=" + seek +
                ", duration=" + duration +
                ", match=" + match +
                '}';
    }
}
