/*
 * Wraps a watch log record holding the count of videos already watched.
 */
package com.belraren.mobile.model.task;

public class VideoWatchNum {

    public static class Record {
        public long already_watched;
    }


    public Record watch_log;
}
