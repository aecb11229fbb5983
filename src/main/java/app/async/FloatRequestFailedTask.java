/*
 * Defers an onError notification whose callback is optional: the task stores a requester and a
 * callback that may be null, and running it notifies the callback only when one was supplied. The
 * null check is the only logic the task carries.
 */
package app.async;

import com.xyz.newad.hudong.config.AdRequestCallback;

/**
 * Invokes {@link AdRequestCallback#onError()} if a callback is set.
 */
public final class FloatRequestFailedTask implements Runnable
{
    /** the callback to notify, may be null.
     */
    private com.xyz.newad.hudong.config.AdRequestCallback callback;

    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with owner and callback.
     *
     * @param owner the requester this task belongs to.
     * @param callback the callback to notify.
     */
    public FloatRequestFailedTask(
            com.xyz.newad.hudong.config.AdRequester owner, AdRequestCallback callback)
    {
        this.owner = owner;
        // The owner is only held. run never reads it.
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // A null callback is allowed and makes run do nothing, unlike FloatNoAdTask, which calls
        // its callback unconditionally.
        if (callback != null)
        {
            // Exceptions thrown by onError itself are not caught and propagate out of run.
            callback.onError();
        }
    }
}
