/*
 * Keeps a size-bounded disk cache whose index lives in memory (lruEntries) and whose history lives
 * in an append-only journal. open replays the journal through readJournal and readJournalLine;
 * processJournal then totals the sizes and drops half-finished edits. edit hands out an Editor,
 * completeEdit commits or rolls it back, get opens the committed files and remove deletes them,
 * each writing one journal line. When size or redundantOpCount passes its bound, the single-thread
 * executor runs the cleaner; the public static accessors expose private state to code outside the
 * class.
 */
package com.xyz.newad.hudong.storage.disk.cache;

import app.cache.journal.Entry;
import app.cache.journal.JournalCleaner;
import app.cache.journal.JournalUtil;
import app.cache.journal.LineReader;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A disk LRU cache of bounded size where the ad widgets keep creatives. Each key has valueCount
 * values, each a file in the directory; a journal records every change:
 * <pre>
 *   libcore.io.DiskLruCache / 1 / appVersion / valueCount / (blank)
 *   DIRTY key            an edit began
 *   CLEAN key len...     it was committed, with the lengths of the values
 *   REMOVE key           it was aborted or removed
 *   READ key             it was read (for the LRU order)
 * </pre>
 * Opening replays the journal; a corrupt journal empties the cache. Past maxSize the least
 * recently used entries go, and a journal with too many redundant lines is rewritten (both by
 * JournalCleaner on the cache's own thread).
 */
public final class DiskCache implements Closeable {
    static final String MAGIC = "libcore.io.DiskLruCache";
    static final String VERSION_1 = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";
    private static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;
    /**
     * Keys sit inside space-separated journal lines, so spaces and line breaks must never appear
     * in them.
     */
    private static final Pattern LEGAL_KEY = Pattern.compile("[a-z0-9_-]{1,120}");

    private final File directory;
    private final File journalFile;
    private final File journalFileTmp;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    /**
     * The sum of the committed value lengths in bytes, kept in step by processJournal,
     * completeEdit and remove.
     */
    private long size;
    private Writer journalWriter;
    /**
     * accessOrder is true, so every get or put moves the key to the end. Iteration therefore
     * starts at the least recently used entry, which trimToSize removes first.
     */
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);
    /**
     * Journal lines beyond one per live entry. The count is taken on replay and bumped by every
     * READ, commit and REMOVE.
     */
    private int redundantOpCount;
    /**
     * Starts at 0 on every open, since the journal doesn't store it, and rises by one per
     * successful commit.
     */
    private long nextSequenceNumber;
    /**
     * Zero core threads, at most one thread and an unbounded queue: cleanups run one at a time on
     * a single worker that exits after 60 idle seconds.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final JournalCleaner cleaner = new JournalCleaner(this);

    private DiskCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        journalFile = new File(directory, "journal");
        journalFileTmp = new File(directory, "journal.tmp");
    }

    /**
     * Creates the folder if needed, then replays any existing journal. A journal whose tail was
     * cut short is rewritten clean; otherwise new lines are appended to it. Any IOException while
     * reading treats the cache as corrupt: the folder's contents are deleted and an empty cache
     * with a fresh header-only journal is returned.
     */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        directory.mkdirs();
        DiskCache cache = new DiskCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                boolean truncated = cache.readJournal();
                cache.processJournal();
                if (truncated) {
                    cache.rebuildJournal();
                } else {
                    cache.journalWriter = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(cache.journalFile, true), JournalUtil.CHARSET));
                }
                return cache;
            } catch (IOException journalIsCorrupt) {
                // journalWriter is still null here, so close returns at once and nothing is
                // trimmed before the wipe.
                cache.close();
                deleteContents(directory);
                directory.mkdirs();
                cache = new DiskCache(directory, appVersion, valueCount, maxSize);
            }
        }
        cache.rebuildJournal();
        return cache;
    }

    public static int getValueCount(DiskCache cache) {
        return cache.valueCount;
    }

    public static File getDirectory(DiskCache cache) {
        return cache.directory;
    }

    public static Writer getJournalWriter(DiskCache cache) {
        return cache.journalWriter;
    }

    /**
     * Evicts the head of the access-ordered map, the least recently used entry, until size is at
     * most maxSize. Each eviction is an ordinary remove that writes its own REMOVE line.
     */
    public static void trimToSize(DiskCache cache) throws IOException {
        while (cache.size > cache.maxSize) {
            cache.remove(cache.lruEntries.keySet().iterator().next());
        }
    }

    /** True once the journal holds at least 2000 redundant lines, and more than live entries. */
    public static boolean journalRebuildRequired(DiskCache cache) {
        // For example, 2500 redundant lines with 300 entries calls for a rebuild; with 3000
        // entries it doesn't, and neither does 1999 with any entry count.
        return cache.redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD
                && cache.redundantOpCount >= cache.lruEntries.size();
    }

    public static void rebuildJournal(DiskCache cache) throws IOException {
        cache.rebuildJournal();
    }

    public static void setRedundantOpCount(DiskCache cache, int count) {
        cache.redundantOpCount = count;
    }

    /** Replays the journal; true when its last line was cut short. */
    private boolean readJournal() throws IOException {
        LineReader reader = new LineReader(new FileInputStream(journalFile), JournalUtil.CHARSET);
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String appVersionString = reader.readLine();
            String valueCountString = reader.readLine();
            String blank = reader.readLine();
            // All five header lines must match what rebuildJournal writes. A journal from another
            // appVersion or valueCount counts as corrupt, which makes open wipe the cache.
            if (!MAGIC.equals(magic) || !VERSION_1.equals(version)
                    || !Integer.toString(appVersion).equals(appVersionString)
                    || !Integer.toString(valueCount).equals(valueCountString) || !"".equals(blank)) {
                throw new IOException("unexpected journal header: [" + magic + ", " + version + ", "
                        + valueCountString + ", " + blank + "]");
            }
            int lineCount = 0;
            // readLine throws EOFException at the end of the file, which is the only way out of
            // this loop; any other IOException propagates to open.
            while (true) {
                try {
                    readJournalLine(reader.readLine());
                    lineCount++;
                } catch (EOFException endOfJournal) {
                    break;
                }
            }
            // Every replayed line beyond one per surviving entry is redundant, so 10 lines leaving
            // 3 entries give 7.
            redundantOpCount = lineCount - lruEntries.size();
            return reader.hasReachedEof();
        } finally {
            reader.close();
        }
    }

    private void readJournalLine(String line) throws IOException {
        // Lines have the form OP KEY, optionally followed by lengths; a line with no space at all
        // is malformed.
        int firstSpace = line.indexOf(' ');
        if (firstSpace == -1) {
            throw new IOException("unexpected journal line: " + line);
        }
        String op = line.substring(0, firstSpace);
        int secondSpace = line.indexOf(' ', firstSpace + 1);
        String key = secondSpace == -1 ? line.substring(firstSpace + 1) : line.substring(firstSpace + 1, secondSpace);
        // REMOVE takes no lengths and drops the key; removing an unknown key does nothing.
        if (secondSpace == -1 && op.equals(REMOVE)) {
            lruEntries.remove(key);
            return;
        }
        // get and put on the access-ordered map move the key to the most recent end, so replaying
        // READ lines rebuilds the LRU order with no further work.
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            lruEntries.put(key, entry);
        }
        if (secondSpace != -1 && op.equals(CLEAN)) {
            Entry.markReadable(entry, true);
            Entry.setCurrentEditor(entry, null);
            // For example, "CLEAN k 12 34" with two values gives lengths 12 and 34, and the entry
            // becomes readable with no edit open.
            Entry.setLengths(entry, line.substring(secondSpace + 1).split(" "));
        } else if (secondSpace == -1 && op.equals(DIRTY)) {
            // Marks an edit in progress. If no CLEAN or REMOVE for the key follows, processJournal
            // discards the entry.
            Entry.setCurrentEditor(entry, new Editor(this, entry));
        } else if (secondSpace != -1 || !op.equals(READ)) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /** Sums the sizes of the clean entries and drops those whose edit never finished. */
    private void processJournal() {
        // A leftover journal.tmp comes from a rebuild whose rename never happened, and nothing
        // reads it.
        journalFileTmp.delete();
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (Entry.getCurrentEditor(entry) == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += Entry.getLengths(entry)[t];
                }
            } else {
                // This entry's DIRTY line had no later CLEAN or REMOVE. Its clean and dirty files
                // are deleted, it is forgotten, and its lengths never reach size.
                Entry.setCurrentEditor(entry, null);
                for (int t = 0; t < valueCount; t++) {
                    entry.getCleanFile(t).delete();
                    entry.getDirtyFile(t).delete();
                }
                i.remove();
            }
        }
    }

    /** Writes a journal without redundant lines and puts it in place of the current one. */
    private synchronized void rebuildJournal() throws IOException {
        // The old writer is closed first so its buffered lines are flushed before the journal is
        // replaced.
        if (journalWriter != null) {
            journalWriter.close();
        }
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), JournalUtil.CHARSET));
        try {
            // The same five header lines that readJournal checks, ending in the blank line.
            writer.write(MAGIC + "\n" + VERSION_1 + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (Entry entry : lruEntries.values()) {
                // Writes one line per entry in LRU order: DIRTY for an edit still open, so a
                // reopen treats it as unfinished, else CLEAN with its lengths. READ and REMOVE
                // history is dropped.
                if (Entry.getCurrentEditor(entry) != null) {
                    writer.write(DIRTY + ' ' + Entry.getKey(entry) + '\n');
                } else {
                    writer.write(CLEAN + ' ' + Entry.getKey(entry) + entry.lengthsString() + '\n');
                }
            }
        } finally {
            writer.close();
        }
        // The rebuilt file becomes the journal only through this rename. A crash before it leaves
        // the old journal plus a stray journal.tmp, which processJournal deletes. redundantOpCount
        // is left unchanged here.
        if (!journalFileTmp.renameTo(journalFile)) {
            throw new IOException("can't replace " + journalFile);
        }
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), JournalUtil.CHARSET));
    }

    /** Streams of the key's values, or null when it has none. */
    public synchronized InputStream[] get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // Returns null both for unknown keys and for entries whose first edit hasn't been
        // committed yet.
        if (entry == null || !Entry.isReadable(entry)) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException removedBehindOurBack) {
            for (InputStream in : ins) {
                if (in != null) {
                    in.close();
                }
            }
            return null;
        }
        // The READ line is appended but not flushed. It counts as redundant from the start, since
        // rebuildJournal drops it.
        redundantOpCount++;
        journalWriter.append(READ + ' ' + key + '\n');
        if (journalRebuildRequired(this)) {
            executor.submit(cleaner);
        }
        return ins;
    }

    /** An editor of the key's values, or null while another edit of it is open. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // A new key gets its entry at once, but the entry isn't readable until the first commit,
        // so get keeps returning null for it meanwhile.
        if (entry == null) {
            entry = new Entry(this, key);
            lruEntries.put(key, entry);
        } else if (Entry.getCurrentEditor(entry) != null) {
            return null;
        }
        Editor editor = new Editor(this, entry);
        Entry.setCurrentEditor(entry, editor);
        // DIRTY is flushed before the editor is returned. If the process dies mid-edit,
        // processJournal deletes the half-written files on the next open.
        journalWriter.write(DIRTY + ' ' + key + '\n');
        journalWriter.flush();
        return editor;
    }

    synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        // Only the entry's current editor may commit or abort; a stale editor throws.
        if (Entry.getCurrentEditor(entry) != editor) {
            throw new IllegalStateException();
        }
        // A first commit must have written every value. With valueCount 2 and only index 0
        // written, the edit is aborted and this throws.
        if (success && !Entry.isReadable(entry)) {
            for (int i = 0; i < valueCount; i++) {
                if (!editor.written[i] || !entry.getDirtyFile(i).exists()) {
                    editor.abort();
                    throw new IllegalStateException("new entry has no value for index " + i);
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            // Failure deletes each dirty file, and success renames it over the clean file. On an
            // existing entry, an index that wasn't written keeps its old clean file and length.
            if (!success) {
                dirty.delete();
            } else if (dirty.exists()) {
                File clean = entry.getCleanFile(i);
                dirty.renameTo(clean);
                long oldLength = Entry.getLengths(entry)[i];
                Entry.getLengths(entry)[i] = clean.length();
                // size changes by the difference: an old length of 100 replaced by 250 adds 150.
                size += clean.length() - oldLength;
            }
        }
        // The DIRTY line that opened this edit is now redundant.
        redundantOpCount++;
        Entry.setCurrentEditor(entry, null);
        // A readable entry stays readable even after an abort and is logged as CLEAN with its old
        // lengths. Only a failed first edit removes the key.
        if (Entry.isReadable(entry) || success) {
            Entry.markReadable(entry, true);
            journalWriter.write(CLEAN + ' ' + Entry.getKey(entry) + entry.lengthsString() + '\n');
            if (success) {
                Entry.setSequenceNumber(entry, nextSequenceNumber++);
            }
        } else {
            lruEntries.remove(Entry.getKey(entry));
            journalWriter.write(REMOVE + ' ' + Entry.getKey(entry) + '\n');
        }
        journalWriter.flush();
        // Eviction and journal rebuild are left to the cleaner on the executor instead of being
        // done under this lock.
        if (size > maxSize || journalRebuildRequired(this)) {
            executor.submit(cleaner);
        }
    }

    synchronized boolean remove(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        // Returns false both for an unknown key and for an entry with an open edit, which can't be
        // removed.
        if (entry == null || Entry.getCurrentEditor(entry) != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.getCleanFile(i);
            // A clean file that is already gone counts as deleted; one that exists but won't
            // delete stops the removal with an IOException.
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            size -= Entry.getLengths(entry)[i];
            Entry.getLengths(entry)[i] = 0;
        }
        redundantOpCount++;
        journalWriter.append(REMOVE + ' ' + key + '\n');
        lruEntries.remove(key);
        if (journalRebuildRequired(this)) {
            executor.submit(cleaner);
        }
        return true;
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void validateKey(String key) {
        if (!LEGAL_KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /** Aborts the open edits and closes the journal. */
    @Override
    public synchronized void close() throws IOException {
        // A second close, or the close in open's corrupt-journal path, returns here.
        if (journalWriter == null) {
            return;
        }
        // Walking a copy keeps the loop independent of changes to lruEntries made while edits are
        // aborted.
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (Entry.getCurrentEditor(entry) != null) {
                Entry.getCurrentEditor(entry).abort();
            }
        }
        // Trims before closing, because the REMOVE lines need journalWriter still open.
        trimToSize(this);
        journalWriter.close();
        // Setting the writer to null is what marks the cache closed for checkNotClosed.
        journalWriter = null;
    }

    /**
     * Empties dir depth first but keeps dir itself, which open then recreates anyway with mkdirs.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteContents(f);
                }
                f.delete();
            }
        }
    }
}
