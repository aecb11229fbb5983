package app.cache.journal;

import com.xyz.newad.hudong.storage.disk.cache.DiskCache;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Trims the cache and rebuilds its journal when that is required.
 */
public final class JournalCleaner implements Callable
{
    /** The cache to clean up.
     */
    private DiskCache journal;

    /** Constructor with the cache to clean up.
     *
     * @param journal the cache to clean up.
     */
    public JournalCleaner(DiskCache journal)
    {
        this.journal = journal;
    }

    @Override
    public final Object call() throws IOException
    {
        // The lock on the cache object means trimming and rebuilding cannot interleave with other
        // code that synchronizes on the same cache.
        synchronized (journal)
        {
            // With no journal writer the task returns at once, without trimming or checking for a
            // rebuild.
            if (DiskCache.getJournalWriter(journal) == null)
            {
                return null;
            }

            // Trimming runs before the rebuild check, so the check sees the cache's state after
            // the trim.
            DiskCache.trimToSize(journal);
            if (DiskCache.journalRebuildRequired(journal))
            {
                DiskCache.rebuildJournal(journal);
                DiskCache.setRedundantOpCount(journal, 0);
            }

            return null;
        }
    }
}
