package com.belraren.shortvideosdk.utils;

/** One recorded (or merged) clip: its file, its length in ms and the face prop used while recording it. */
public class MediaSegment {
    private long during;
    private String path;
    private String faceUId;

    public MediaSegment() {
    }

    public MediaSegment(long during, String path) {
        this.during = during;
        this.path = path;
    }

    public long getDuring() { return during; }
    public void setDuring(long during) { this.during = during; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getFaceUId() { return faceUId; }
    public void setFaceUId(String faceUId) { this.faceUId = faceUId; }
}
