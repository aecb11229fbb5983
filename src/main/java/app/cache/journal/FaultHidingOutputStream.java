package app.cache.journal;

import com.xyz.newad.hudong.storage.disk.cache.Editor;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that swallows {@link IOException}s and flags them
 * on the editor instead.
 */
public final class FaultHidingOutputStream extends FilterOutputStream
{
    /** The editor to flag on errors.
     */
    private Editor editor;

    /** Constructor with the editor and the stream to operate.
     *
     * @param editor the editor to flag on errors.
     * @param out the stream out.
     */
    public FaultHidingOutputStream(Editor editor, OutputStream out)
    {
        super(out);

        this.editor = editor;
    }

    /** Closes the stream, flagging the editor on failure.
     */
    @Override
    public final void close()
    {
        try
        {
            // A failed close sets the editor's error flag instead of throwing. Callers must check
            // that flag to learn that the data did not reach the stream.
            out.close();
        } catch (IOException e)
        {
            Editor.setHasErrors(editor, true);
        }
    }

    /** Flushes the stream, flagging the editor on failure.
     */
    @Override
    public final void flush()
    {
        try
        {
            // Flush failures are reported the same way as write failures: only through the editor
            // flag.
            out.flush();
        } catch (IOException e)
        {
            Editor.setHasErrors(editor, true);
        }
    }

    /** Writes a byte, flagging the editor on failure.
     *
     * @param oneByte the byte to set.
     */
    @Override
    public final void write(int oneByte)
    {
        try
        {
            out.write(oneByte);
        } catch (IOException e)
        {
            Editor.setHasErrors(editor, true);
        }
    }

    /** Writes bytes, flagging the editor on failure.
     *
     * @param buffer the buffer to write.
     * @param offset the offset of buffer to start.
     * @param length the length of buffer to operate.
     */
    @Override
    public final void write(byte[] buffer, int offset, int length)
    {
        try
        {
            // Forwards the whole block in one call. FilterOutputStream's inherited version would
            // write it one byte at a time.
            out.write(buffer, offset, length);
        } catch (IOException e)
        {
            Editor.setHasErrors(editor, true);
        }
    }
}
