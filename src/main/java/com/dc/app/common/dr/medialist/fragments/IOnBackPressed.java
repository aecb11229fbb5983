package com.dc.app.common.dr.medialist.fragments;

/**
 * Lets a fragment claim a back press before the activity handles it.
 */
public interface IOnBackPressed {
    /**
     * If you return true the back press will not be taken into account, otherwise the activity will act naturally
     *
     * @return true if your processing has priority if not false
     */
    boolean onBackPressed();
}
