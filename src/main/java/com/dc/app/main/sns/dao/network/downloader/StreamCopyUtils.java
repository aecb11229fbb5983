package com.dc.app.main.sns.dao.network.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopyUtils {
    /**
     * 64 KiB per read and write.
     */
    private static final int bufferSize = 65536;

    /**
     * 在输入流和输出流之间复制字节。
     *
     * @param in 读操作（读数据）时的流对象，required
     * @param out 写操作（写数据）时的流对象，required
     * @param listener copy回调，required
     * @throws IOException 流有异常时,如没有读写权限，将抛出IO异常, required
     */
    public static void copy(InputStream in, OutputStream out, final Listener listener)
            throws IOException {
        // A null listener is rejected up front. Use the two-argument copy when no listener is
        // wanted.
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null, if you don't" +
                    " want listener, use @copy(in,out) one");
        }
        IOUtils.copy(in, new CountingOutputStream(out) {
            @Override
            public void afterWrite(int len) throws IOException {
                super.afterWrite(len);
                // getByteCount is the running total written during this copy, not the size of this
                // chunk. For example, two 65536-byte writes report 65536 and then 131072.
                listener.onBytesCopied(getByteCount());
            }
        }, bufferSize);
    }

    /**
     * Copy bytes from a {@link InputStream} to an {@link OutputStream}.
     *
     * @param in the <code>InputStream</code> to read from
     * @param out the <code>OutputStream</code> to write to
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void copy(InputStream in, OutputStream out)
            throws IOException {
        IOUtils.copy(in, out);
    }

    public static interface Listener {
        void onBytesCopied(long bytes);
    }
}
