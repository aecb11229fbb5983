/*
 * Orders AdListener objects by their keys, as returned by getKey and compared with compareTo.
 */
package app.ad.sort;

import com.xyz.newad.hudong.util.AdListener;

import java.util.Comparator;

/**
 * This is a raw Comparator, so both arguments must be AdListener or compare throws
 * ClassCastException.
 */
public final class ListenerKeyComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
    	AdListener a = (AdListener) first;
    	AdListener b = (AdListener) second;
    	// If the first listener's getKey returns null, this line throws NullPointerException.
    	return a.getKey().compareTo(b.getKey());
    }
    
}
