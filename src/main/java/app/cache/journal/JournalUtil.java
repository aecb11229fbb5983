/*
 * Holds the US-ASCII charset for journal text; the private constructor blocks instantiation.
 */
package app.cache.journal;

import java.nio.charset.Charset;

/**
 * The disk cache journal's charset.
 */
public final class JournalUtil
{
    public static final Charset CHARSET = Charset.forName("US-ASCII");

    private JournalUtil()
    {
    }
}
