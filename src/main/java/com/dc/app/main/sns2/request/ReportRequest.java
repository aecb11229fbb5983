/*
 * Holds a report against a topic: the topic id and the reason text, both set by the constructor.
 * Only the id has accessors.
 */
package com.dc.app.main.sns2.request;

public class ReportRequest {
    /**
     * 话题id
     */
    public long id;
    /**
     * 举报原因
     */
    public String reportReason;

    public ReportRequest(long id, String reportReason) {
        this.id = id;
        this.reportReason = reportReason;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
