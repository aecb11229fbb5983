/*
 * Reply to the file-list command; Gson fills list from the JSON array.
 */
package com.dc.lib.dr.res.devices.grain.device.beans;

import java.util.List;

public class FileList extends DeviceResponse{
    public List<FileInfo> list;
}
