package app.cache.journal;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads LF or CRLF terminated lines from an input stream.
 */
public final class LineReader implements Closeable
{
    /** The charset used to decode lines.
     */
    private final Charset charset;

    /** The read buffer for data from {@link #inputStream};
     *  null once closed.
     */
    private byte[] buf;

    /** The end of the valid data in the buffer, or -1 at end of stream.
     */
    private int end;

    /** The stream to read from.
     */
    private final InputStream inputStream;

    /** The start of the unread data in the buffer.
     */
    private int pos;

    /** Constructor with {@link #inputStream} and {@link #charset}.
     *
     * @param inputStream the input stream to read.
     * @param charset the charset to operate with.
     */
    public LineReader(InputStream inputStream, Charset charset)
    {
        // The default read buffer is 8192 bytes. A line longer than what is left in the buffer is
        // collected across refills.
        this(inputStream, 8192, charset);
    }

    /** Constructor initialization with below {@link #inputStream}
     *  and {@link #charset}.
     *
     * @param in the input stream to intialize.
     * @param capacity the capacity of read buffer.
     * @param charset the charset to initialize.
     */
    private LineReader(InputStream in, int capacity, Charset charset)
    {
        // Null arguments are rejected first, so the charset comparison below never runs on null.
        if (in == null || charset == null)
        {
            throw new NullPointerException();
        } else if (!charset.equals(JournalUtil.CHARSET)) // only the supported charset is accepted.
        {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.inputStream = in;
        this.charset = charset;

        this.buf = new byte[capacity];
    }

    /** Get the charset that current reader used.
     *
     * @param reader the instance to settle.
     * @return the charset to be applied.
     */
    public static Charset getCharset(LineReader reader)
    {
        return reader.charset;
    }

    @Override
    public final void close() throws IOException
    {
        // close and readLine lock the same stream, so a close cannot clear the buffer while a line
        // is being read.
        synchronized (inputStream)
        {
            // A null buffer marks a closed reader. A second close does nothing and does not close
            // the stream again.
            if (buf != null)
            {
                buf = null;
                inputStream.close();
            }
        }
    }

    /** Read data to buffer.
     *
     * @throws EOFException at the end of the stream.
     */
    private void fillBuffer() throws IOException
    {
        // End of stream is thrown as EOFException rather than returned, so readLine never returns
        // null.
        int result = inputStream.read(buf, 0, buf.length);
        if (result == -1)
        {
            throw new EOFException();
        }

        pos = 0;
        end = result;
    }

    /** Lets check if we get to file end.
     *
     * @return true if read operation reaches the end of file.
     */
    public final boolean hasReachedEof()
    {
        // This becomes true only when a refill inside readLine's multi-read loop meets the end of
        // the stream.
        return (end == -1);
    }

    /** Reads one line, without its trailing LF or CRLF.
     *
     * @return the line read.
     */
    public final String readLine() throws IOException
    {
        synchronized (inputStream)
        {
            // Open check.
            if (buf == null)
            {
                throw new IOException("LineReader is closed");
            }

            // Refill the buffer when it is exhausted.
            if (pos >= end)
            {
                fillBuffer();
            }

            for (int lineEnd = pos; lineEnd != end; ++lineEnd)
            {
                if (buf[lineEnd] == '\n')
                {
                    int lineLength;
                    // The lineEnd != pos test keeps an empty line from looking at the byte before
                    // its start. A CR directly before the LF is dropped.
                    if ((lineEnd != pos) && (buf[lineEnd - 1] == '\r'))
                    {
                        lineLength = lineEnd - 1;
                    } else
                    {
                        lineLength = lineEnd;
                    }
                    // Example: "ab\r\n" at pos 0 gives lineEnd 3 and lineLength 2, so the result
                    // is "ab" and pos moves to 4.
                    String result = new String(buf, pos, lineLength - pos,
                            charset.name());

                    pos = lineEnd + 1;
                    return result;
                }
            }

            // No line end in the buffer: collect bytes across refills.
            LineBuffer out = new LineBuffer(this, (end - pos + 80));
            while (true)
            {
                // Data from pos to end stored.
                out.write(buf, pos, end - pos);
                // Marks end of stream in case the refill below hits it.
                end = -1;
                // fillBuffer resets pos to 0, so the search below starts at the front of the new
                // data.
                fillBuffer();
                // Search for the line end.
                for (int lineEnd = pos; lineEnd != end; ++lineEnd)
                {
                    if (buf[lineEnd] != '\n')
                    {
                        continue;
                    }

                    // An LF at the start of the new data adds no bytes. A CR that ended the
                    // previous chunk is removed later by LineBuffer.toString.
                    if (lineEnd != pos)
                    {
                        out.write(buf, pos, lineEnd - pos);
                    }
                    pos = lineEnd + 1;
                    return out.toString();
                }
            }
        }
    }
}
