/*
 * A plain mutable holder for one ad placement. Each setter stores its value with no checks, so
 * nulls, zero and negative counts pass through unchanged. Nothing here synchronizes access, so an
 * instance shared across threads is only as consistent as its callers make it.
 */
package com.ixvonix.lib;

/**
 * One ad placement's ids, its last load result and timing, the loaded ad object and the listener
 * that hears about it.
 */
public class AdUnitInfo {
    private String adUnit;
    private String fbAdUnitId;
    private String adMobAdUnitId;
    private String adType;
    /**
     * Both counters are plain ints with no bounds or increments here; callers set whole values.
     */
    private int loadTimes;
    private int reloadCount;
    private boolean state;
    private long duration;
    /**
     * Typed as Object, so any caller reading it back must cast to whatever type the writer stored.
     */
    private Object secondaryData;
    private AdStateListener listener;

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getFbAdUnitId() {
        return fbAdUnitId;
    }

    public void setFbAdUnitId(String fbAdUnitId) {
        this.fbAdUnitId = fbAdUnitId;
    }

    public String getAdMobAdUnitId() {
        return adMobAdUnitId;
    }

    public void setAdMobAdUnitId(String adMobAdUnitId) {
        this.adMobAdUnitId = adMobAdUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getLoadTimes() {
        return loadTimes;
    }

    public void setLoadTimes(int loadTimes) {
        this.loadTimes = loadTimes;
    }

    public int getReloadCount() {
        return reloadCount;
    }

    public void setReloadCount(int reloadCount) {
        this.reloadCount = reloadCount;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Object getSecondaryData() {
        return secondaryData;
    }

    public void setSecondaryData(Object secondaryData) {
        this.secondaryData = secondaryData;
    }

    public AdStateListener getListener() {
        return listener;
    }

    public void setListener(AdStateListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves out fbAdUnitId, secondaryData and listener, so two infos that differ only in those
     * print the same.
     */
    @Override
    public String toString() {
        // String concatenation prints unset ids as "null", for example "adUnit=null".
        return "AdUnitInfo{adUnit=" + adUnit + ", adMobAdUnitId=" + adMobAdUnitId + ", adType=" + adType
                + ", loadTimes=" + loadTimes + ", reloadCount=" + reloadCount + ", state=" + state
                + ", duration=" + duration + "}";
    }
}
