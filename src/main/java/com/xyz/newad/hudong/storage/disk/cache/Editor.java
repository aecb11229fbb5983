/*
 * Writes the values of one DiskCache entry through streams on its dirty files, then hands the edit
 * back to the cache to be completed. Streams can only be opened while this editor is the entry's
 * current editor. commit or abort then ends the edit through cache.completeEdit. An edit marked
 * with setHasErrors is completed as failed on commit, and its key is removed as well.
 */
package com.xyz.newad.hudong.storage.disk.cache;

import app.cache.journal.Entry;
import app.cache.journal.FaultHidingOutputStream;
import app.cache.journal.NullOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Edits the values of one DiskCache entry: they are written to dirty files and take effect on
 * commit. A write error drops the entry on commit.
 */
public final class Editor {
    final Entry entry;
    /** For a new entry, which values were written: each must be before commit. */
    final boolean[] written;
    private final DiskCache cache;
    /**
     * Set only through setHasErrors; commit reads it to choose between the two ways of completing
     * the edit.
     */
    private boolean hasErrors;

    Editor(DiskCache cache, Entry entry) {
        this.cache = cache;
        this.entry = entry;
        // A readable entry already has its values, so only a new entry tracks which indexes were
        // written; the array has one flag per value of the cache.
        written = Entry.isReadable(entry) ? null : new boolean[DiskCache.getValueCount(cache)];
    }

    public static void setHasErrors(Editor editor, boolean hasErrors) {
        editor.hasErrors = hasErrors;
    }

    /** A stream to the value at index; if its file can't be made, one that drops the bytes. */
    public OutputStream newOutputStream(int index) {
        synchronized (cache) {
            // Once the edit has been completed or handed to another editor, this editor is no
            // longer the entry's current one, and opening a stream fails.
            if (Entry.getCurrentEditor(entry) != this) {
                throw new IllegalStateException();
            }
            if (written != null) {
                written[index] = true;
            }
            File dirtyFile = entry.getDirtyFile(index);
            FileOutputStream out;
            try {
                out = new FileOutputStream(dirtyFile);
            } catch (FileNotFoundException e) {
                // The cache directory is created and the open retried once; if that also fails,
                // the caller gets a stream that drops what it writes instead of an exception.
                DiskCache.getDirectory(cache).mkdirs();
                try {
                    out = new FileOutputStream(dirtyFile);
                } catch (FileNotFoundException e2) {
                    return new NullOutputStream();
                }
            }
            return new FaultHidingOutputStream(this, out);
        }
    }

    public void commit() throws IOException {
        // With errors, the edit is completed as failed and the key is then removed from the cache
        // too.
        if (hasErrors) {
            cache.completeEdit(this, false);
            cache.remove(Entry.getKey(entry));
        } else {
            cache.completeEdit(this, true);
        }
    }

    public void abort() throws IOException {
        cache.completeEdit(this, false);
    }
}
