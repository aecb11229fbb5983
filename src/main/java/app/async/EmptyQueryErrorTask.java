/*
 * Defers an onError notification: the task holds a requester and a callback, and when run it calls
 * the callback's argument-less onError, so the callback gets no reason for the failure.
 * EmptyQueryCachedAdTask is the counterpart that delivers an AdBean.
 */
package app.async;

import com.xyz.newad.hudong.config.AdRequestCallback;

/**
 * Invokes {@link AdRequestCallback#onError()}.
 */
public final class EmptyQueryErrorTask implements Runnable
{
    /** the callback to notify.
     */
    private com.xyz.newad.hudong.config.AdRequestCallback callback;

    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with the requester {@link #owner}
     * and {@link #callback}.
     *
     * @param owner the requester this task belongs to.
     * @param callback the callback to notify.
     */
    public EmptyQueryErrorTask(
            com.xyz.newad.hudong.config.AdRequester owner, AdRequestCallback callback)
    {
        // The callback is not checked here. A null callback only fails later, when run throws
        // NullPointerException.
        this.owner = owner;
        // Both fields are set only in this constructor, so the callback notified in run is always
        // this one.
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // The owner plays no part in this call. Only the stored callback is notified.
        callback.onError();
    }
}
