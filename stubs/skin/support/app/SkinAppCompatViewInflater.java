/* Stand-in for skin-support (not served): the inflater for AppCompat widgets, registered with SkinCompatManager. */
package skin.support.app;

/**
 * Empty here; skin-support's inflater creates skinnable AppCompat widgets.
 */
public class SkinAppCompatViewInflater {
}
