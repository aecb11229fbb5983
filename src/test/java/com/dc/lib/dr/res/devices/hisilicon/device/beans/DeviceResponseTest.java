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
        assertNull(r.emrRecord);
    }

    @Test
    public void errorReplyCarriesItsCode() {
        WorkStateResponse r = new WorkStateResponse();
        r.parse("SvrFuncResult=\"-0010\"\r\n");
        assertFalse(r.isOK());
        assertEquals(-10, r.status);
    }
}
