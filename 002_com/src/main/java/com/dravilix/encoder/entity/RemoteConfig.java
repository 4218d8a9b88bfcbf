/*
 * Plain holder for remotely supplied settings: transport flags, an apply switch, code and frame
 * rates, a hardware-encoder flag and adaptive-bitrate thresholds. Every field starts at 0, false
 * or null, and no setter validates its input. The adaptive-bitrate group lives in a nested
 * non-static class, so creating one needs an enclosing RemoteConfig instance, as in outer.new
 * AdaptiveBitrate().
 */
package com.dravilix.encoder.entity;

public class RemoteConfig {
    private boolean udp;
    private boolean httpdns;
    private boolean apply;
    private int code_rate;
    private int frame_rate;
    /**
     * null until setAdaptiveBitrate is called, so readers must check for null before using its
     * getters.
     */
    private AdaptiveBitrate adaptiveBitrate;
    private boolean hardEncoder;

    public boolean isUdp() {
        return udp;
    }

    public void setUdp(boolean udp) {
        this.udp = udp;
    }

    public boolean isHttpdns() {
        return httpdns;
    }

    public void setHttpdns(boolean httpdns) {
        this.httpdns = httpdns;
    }


    public boolean isApply() {
        return apply;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public int getCode_rate() {
        return code_rate;
    }

    public void setCode_rate(int code_rate) {
        this.code_rate = code_rate;
    }

    public int getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(int frame_rate) {
        this.frame_rate = frame_rate;
    }

    public AdaptiveBitrate getAdaptiveBitrate() {
        return adaptiveBitrate;
    }

    public void setAdaptiveBitrate(AdaptiveBitrate adaptiveBitrate) {
        this.adaptiveBitrate = adaptiveBitrate;
    }

    public boolean isHardEncoder() {
        return hardEncoder;
    }

    public void setHardEncoder(boolean hardEncoder) {
        this.hardEncoder = hardEncoder;
    }

    /**
     * Non-static inner class: each instance keeps a reference to the RemoteConfig that created it.
     * All four values are plain ints defaulting to 0, and the percent fields are not
     * range-checked. A 0 decrease percent or an unstable time of 0 is stored as given.
     */
    public class AdaptiveBitrate {
        private int stable_cache_percent;//稳定缓存多少的百分比
        private int unstable_time;//不稳定状态的临界时间
        private int increase_bitrate;//在稳定状态希望增加的码率
        private int decrease_bitrate_percent;//在不稳定状态减少的码率百分比

        public int getStable_cache_percent() {
            return stable_cache_percent;
        }

        public void setStable_cache_percent(int stable_cache_percent) {
            this.stable_cache_percent = stable_cache_percent;
        }

        public int getUnstable_time() {
            return unstable_time;
        }

        public void setUnstable_time(int unstable_time) {
            this.unstable_time = unstable_time;
        }

        public int getIncrease_bitrate() {
            return increase_bitrate;
        }

        public void setIncrease_bitrate(int increase_bitrate) {
            this.increase_bitrate = increase_bitrate;
        }

        public int getDecrease_bitrate_percent() {
            return decrease_bitrate_percent;
        }

        public void setDecrease_bitrate_percent(int decrease_bitrate_percent) {
            this.decrease_bitrate_percent = decrease_bitrate_percent;
        }
    }
}
