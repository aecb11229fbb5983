/*
 * Declares one accessor that gives back a MediaListLocalFragment from whatever class implements
 * the interface.
 */
package com.dc.app.common.dr.medialist.fragments;

public interface DCMedialistGetLocal {


    MediaListLocalFragment getMediaListLocalFragment();


}
