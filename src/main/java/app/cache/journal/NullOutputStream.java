package app.cache.journal;

import java.io.OutputStream;

/**
 * A simple class dedicated to discard data.
 */
public final class NullOutputStream extends OutputStream
{
    /**
     * Every byte is dropped. The inherited array writes loop through this method, so they are
     * dropped too.
     */
    @Override
    public final void write(int b)
    {
        // discard all.
    }
}
