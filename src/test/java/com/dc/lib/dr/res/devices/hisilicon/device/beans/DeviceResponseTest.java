/*
 * Feeds raw HiSilicon reply text to the parsers with no device involved. "var" lines fill named
 * fields, a SvrFuncResult line sets a negative status and makes isOK false, and file list entries
 * get a formatted time taken from their name.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceResponseTest {

    @Test
    public void workStateReplyFillsItsFields() {
        WorkStateResponse r = new WorkStateResponse();
        r.parse("var workmode=\"NORM_REC\";\r\nvar running=\"1\";\r\n");
        assertTrue(r.isOK());
        assertEquals("NORM_REC", r.workMode);
        assertEquals("1", r.running);
        // A field the reply does not name stays null.
        assertNull(r.emrRecord);
    }

    @Test
    public void errorReplyCarriesItsCode() {
        WorkStateResponse r = new WorkStateResponse();
        // Leading zeros are dropped: "-0010" parses to -10.
        r.parse("SvrFuncResult=\"-0010\"\r\n");
        assertFalse(r.isOK());
        assertEquals(-10, r.status);
    }

    @Test
    public void fileListKeepsANameWithoutTime() {
        FileListResponse r = new FileListResponse();
        r.parse("sd/norm/VIDEO.MP4;sd/norm/2025_11_06_053000_00.MP4;");
        assertEquals(2, r.list.size());
        // A name that does not fit the time pattern keeps its entry, with time "n/a", instead of
        // being dropped.
        assertEquals("n/a", r.list.get(0).time);
        // The underscored date and the hhmmss part of the name become a dashed date and a
        // colon-separated time.
        assertEquals("2025-11-06 05:30:00", r.list.get(1).time);
    }
}
