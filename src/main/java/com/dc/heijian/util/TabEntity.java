/*
 * Holds a tab's title and its selected and unselected icon values, and returns them unchanged
 * through the CustomTabEntity getters. The constructor takes the unselected icon before the
 * selected one.
 */
package com.dc.heijian.util;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabEntity implements CustomTabEntity {
    public String title;
    public int selectedIcon;
    public int unselectedIcon;
    public TabEntity(String title, int unselectedIcon, int selectedIcon) {
        this.title = title;
        this.unselectedIcon = unselectedIcon;
        this.selectedIcon = selectedIcon;
    }
    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
