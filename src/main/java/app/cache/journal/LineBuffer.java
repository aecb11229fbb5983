package app.cache.journal;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A buffer for a line spanning several reads; a trailing CR is
 * dropped when it is converted to a string.
 */
public final class LineBuffer extends ByteArrayOutputStream
{
    /** The reader whose charset decodes the buffer.
     */
    private LineReader reader;

    /**
     * Constructor with the reader and the initial capacity.
     * @param reader the reader whose charset is used.
     * @param capacity the buffer capacity to initialize.
     */
    public LineBuffer(LineReader reader, int capacity)
    {
        super(capacity);

        this.reader = reader;
    }

    /** Returns the buffered content decoded with the reader's charset,
     * without a trailing CR.
     * @return the string with content buffered.
     */
    @Override
    public final String toString()
    {
        int length;
        // Only one trailing CR is dropped. For example, "ab\r" gives "ab", a CR earlier in the
        // line is kept, and an empty buffer gives "".
        if (count > 0 && buf[count - 1] == '\r')
        {
            length = count - 1;
        } else
        {
            length = count;
        }

        try
        {
            return new String(buf, 0, length, LineReader.getCharset(reader).name());
        } catch (UnsupportedEncodingException e)
        {
            // The reader's constructor accepts only its one supported charset, so a failed name
            // lookup is treated as impossible.
            throw new AssertionError(e);
        }
    }
}
