/*
 * Declares an empty class with no fields or methods, so an instance carries only its type.
 */
package com.dc.app.common.dr.medialist.fragments;

public class DCMediaInitedEvent {
}
