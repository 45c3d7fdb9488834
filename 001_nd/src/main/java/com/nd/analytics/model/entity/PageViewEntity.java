package com.nd.analytics.model.entity;

/**
 * A page shown from its begin timestamp to its end (event "page_view"); the page name is stored as the target.
 */
public class PageViewEntity extends BaseSingleEntity {
    private String pageName;
    /**
     * End minus begin, set by pageViewEnd. It is 0 on the unfinished start row.
     */
    private long duration;

    public PageViewEntity() {
        super("page_view");
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /** When the page was left, in milliseconds (stored as end_time). */
    public long getTimeStampEnd() {
        return getEndTimestamp();
    }

    /**
     * Writes the inherited end timestamp; this class has no end field of its own.
     */
    public void setTimeStampEnd(long timeStampEnd) {
        setEndTimestamp(timeStampEnd);
    }

    /** How long the page was shown, in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
