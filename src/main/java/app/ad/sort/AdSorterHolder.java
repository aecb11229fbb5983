/*
 * Keeps one AdSorter for the whole process; every getInstance call returns that same object, so
 * all callers use one sorter.
 */
package app.ad.sort;

import com.xyz.newad.hudong.util.AdSorter;

/**
 * {@link AdSorter 排序器}的单例持有者
 */
public final class AdSorterHolder {
    
    /**
     * One shared sorter, created eagerly when the class loads.
     */
    private static final AdSorter instance = new AdSorter();
    
    public static AdSorter getInstance() {
    	return instance;
    }
    
}
