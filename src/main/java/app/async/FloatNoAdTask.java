/*
 * Defers an onError call to whichever thread runs it, holding only a requester and a callback, so
 * the callback learns of the failure with no reason attached. FloatRequestFailedTask is the
 * variant that tolerates a missing callback.
 */
package app.async;

import com.xyz.newad.hudong.config.AdRequestCallback;

/**
 * Invokes {@link AdRequestCallback#onError()}.
 */
public final class FloatNoAdTask implements Runnable
{
    /** the callback to notify.
     */
    private com.xyz.newad.hudong.config.AdRequestCallback callback;


    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with the requester {@link #owner} and
     * {@link #callback}.
     *
     * @param owner the requester this task belongs to.
     * @param callback the callback to notify.
     */
    public FloatNoAdTask(
            com.xyz.newad.hudong.config.AdRequester owner, AdRequestCallback callback)
    {
        // Fields are set only here, so each task reports to the callback it was built with.
        this.owner = owner;
        // The callback is not checked here. A null value fails only later, in run.
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // Always calls onError. The owner plays no part in the call.
        callback.onError();
    }
}
