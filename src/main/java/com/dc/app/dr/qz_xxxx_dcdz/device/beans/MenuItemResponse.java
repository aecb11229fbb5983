/*
 * Device menu definitions: each entry pairs a command id and name with a list of indexed option
 * ids.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

import java.util.List;

public class MenuItemResponse extends DeviceResponse {
    public List<MenuBean> Menu;

    public static class MenuBean {
        public int Cmd;
        public String Name;
        public List<MenuListBean> MenuList;

        public static class MenuListBean {
            public int Index;
            public String Id;


        }
    }
}
