/*
 * Drives DiskCache only through edit/commit and get, with one value per entry. It then checks what
 * the journal on disk yields after close and reopen: eviction of the least recently read entry
 * under a 25-byte limit, compaction after many reads, and an empty cache when a record is not
 * recognised.
 */
package com.xyz.newad.hudong;

import com.xyz.newad.hudong.storage.disk.cache.DiskCache;
import com.xyz.newad.hudong.storage.disk.cache.Editor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.cache.journal.JournalCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The creatives' disk cache: trimming to its size, replaying and rebuilding its journal. */
public class DiskCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void put(DiskCache cache, String key, String value) throws Exception {
        Editor editor = cache.edit(key);
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(value.getBytes(StandardCharsets.US_ASCII));
        }
        editor.commit();
    }

    /**
     * A missing key gives null; otherwise one read of up to 64 bytes is enough for these short
     * values. Each call also counts as an access for LRU order.
     */
    private static String read(DiskCache cache, String key) throws Exception {
        InputStream[] in = cache.get(key);
        if (in == null) {
            return null;
        }
        byte[] b = new byte[64];
        int n = in[0].read(b);
        in[0].close();
        return new String(b, 0, n, StandardCharsets.US_ASCII);
    }

    @Test
    public void trimsLeastRecentlyUsedAndRebuildsItsJournal() throws Exception {
        File dir = tmp.newFolder();
        DiskCache cache = DiskCache.open(dir, 1, 1, 25);
        put(cache, "a", "0123456789");
        put(cache, "b", "0123456789");
        // With the limit at 25, a and b make 20 bytes. Reading a leaves b least recently used, so
        // adding c (30 bytes) evicts b and brings the total back to 20.
        read(cache, "a");
        put(cache, "c", "0123456789");
        new JournalCleaner(cache).call();
        assertNull(read(cache, "b"));
        cache.close();

        cache = DiskCache.open(dir, 1, 1, 25);
        assertEquals("0123456789", read(cache, "a"));
        // Every get is logged in the journal, so 2000 reads far outgrow the two live entries;
        // fewer than 20 lines shows the cleaner rewrote it.
        for (int i = 0; i < 2000; i++) {
            read(cache, "c");
        }
        new JournalCleaner(cache).call();
        List<String> journal = Files.readAllLines(new File(dir, "journal").toPath());
        assertTrue(journal.size() < 20);
        cache.close();

        cache = DiskCache.open(dir, 1, 1, 25);
        assertEquals("0123456789", read(cache, "c"));
        cache.close();
    }

    @Test
    public void corruptJournalEmptiesTheCache() throws Exception {
        File dir = tmp.newFolder();
        DiskCache cache = DiskCache.open(dir, 1, 1, 100);
        put(cache, "a", "x");
        cache.close();
        // A well-formed header followed by an unknown record type, which must make the next open
        // discard the journal.
        Files.write(new File(dir, "journal").toPath(), "libcore.io.DiskLruCache\n1\n1\n1\n\nBOGUS a\n".getBytes(StandardCharsets.US_ASCII));

        cache = DiskCache.open(dir, 1, 1, 100);
        assertNull(read(cache, "a"));
        put(cache, "b", "y");
        assertNotNull(read(cache, "b"));
        cache.close();
    }
}
