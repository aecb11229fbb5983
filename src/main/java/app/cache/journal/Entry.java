package app.cache.journal;

import com.xyz.newad.hudong.storage.disk.cache.DiskCache;
import com.xyz.newad.hudong.storage.disk.cache.Editor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** A cache entry: its key, file lengths, readable state,
 * current editor and sequence number.
 */
public final class Entry
{
    /** The editor currently editing this entry.
     */
    private Editor currentEditor;

    /** The cache owning this entry.
     */
    private DiskCache journal;

    /** The key of the entry in the journal.
     */
    private final String key;

    /** The lengths of this entry's files.
     */
    private final long[] lengths;

    /** Whether this entry is readable.
     */
    private boolean readable;

    /** The sequence number of this entry.
     */
    private long sequenceNumber;

    /** Constructs a new entry for the specified key.
     *
     * @param cache the cache owning this entry.
     * @param key the key specified.
     */
    public Entry(DiskCache cache, String key)
    {
        this.journal = cache;
        this.key = key;

        // There is one length slot per value the cache keeps for each key. setLengths rejects any
        // line with a different count.
        this.lengths = new long[DiskCache.getValueCount(cache)];
    }

    /** Returns the clean file for the given index.
     *
     * @param index file index.
     * @return the target file.
     */
    public final File getCleanFile(int index)
    {
        // Clean files are named key dot index. For example, key "a" with index 0 gives "a.0" in
        // the cache directory.
        return new File(DiskCache.getDirectory(journal), key + "." + index);
    }

    /** Returns the temporary file for the given index.
     *
     * @param index file index.
     * @return the dirty file with target index.
     */
    public final File getDirtyFile(int index)
    {
        // Dirty files add ".tmp" to the clean name. For example, index 1 of key "a" becomes
        // "a.1.tmp" next to "a.1".
        return new File(DiskCache.getDirectory(journal), key + "." + index + ".tmp");
    }

    /** Throws an exception for an unexpected journal line.
     */
    private static IOException invalidLengthError(String[] strings)
            throws IOException
    {
        // This method always throws. The IOException return type lets callers write "throw
        // invalidLengthError(...)" so the compiler sees that branch end.
        throw new IOException("unexpected journal line: "
                + Arrays.toString(strings));
    }

    /** Set sequence number.
     */
    public static long setSequenceNumber(Entry entry, long sequenceNumber)
    {
        entry.sequenceNumber = sequenceNumber;
        return sequenceNumber;
    }

    /** Set editor instance.
     */
    public static Editor setCurrentEditor(Entry entry, Editor editor)
    {
        entry.currentEditor = editor;
        return editor;
    }

    /** Parses and sets the entry lengths.
     */
    public static void setLengths(Entry entry, String[] strings)
            throws IOException
    {
        // A line with too many or too few lengths is rejected before any slot is written.
        if (strings.length != DiskCache.getValueCount(entry.journal))
        {
            throw invalidLengthError(strings);
        }

        try
        {
            // If a value fails to parse partway through, the slots parsed before it keep their new
            // values.
            for (int i = 0; i < strings.length; i++)
            {
                entry.lengths[i] = Long.parseLong(strings[i]);
            }
        } catch (NumberFormatException e)
        {
            throw invalidLengthError(strings);
        }
    }

    /** Get the entry lengths.
     */
    public static long[] getLengths(Entry entry)
    {
        // Returns the entry's own array, not a copy, so writes by the caller change the entry.
        return entry.lengths;
    }

    /** Get the sequence number.
     */
    public static long getSequenceNumber(Entry entry)
    {
        return entry.sequenceNumber;
    }

    /** Get the key string.
     */
    public static String getKey(Entry entry)
    {
        return entry.key;
    }

    /** Get current readable state.
     */
    public static boolean isReadable(Entry entry)
    {
        return entry.readable;
    }

    /** Set current readable state to be true.
     */
    public static boolean markReadable(Entry entry, boolean inTheAttempt)
    {
        return entry.readable = true;
    }

    /** Get current Editor instance.
     */
    public static Editor getCurrentEditor(Entry entry)
    {
        return entry.currentEditor;
    }

    /** Returns the string of the entry length, separated by spaces.
     * @return the string of the entry length.
     */
    public final String lengthsString()
    {
        StringBuilder result = new StringBuilder();
        for (long size : lengths)
        {
            // Each length is preceded by a space. For example, lengths {12, 0} give " 12 0", and
            // no values give an empty string.
            result.append(' ').append(size);
        }

        return result.toString();
    }
}
