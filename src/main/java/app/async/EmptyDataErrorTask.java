/*
 * Wraps a failure report in a Runnable holding a requester and a callback; when executed it calls
 * onError, which takes no argument, so the callback learns only that the request failed.
 */
package app.async;

import com.xyz.newad.hudong.config.AdRequestCallback;

/**
 * Invokes {@link AdRequestCallback#onError()}.
 */
public final class EmptyDataErrorTask implements Runnable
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
    public EmptyDataErrorTask(
            com.xyz.newad.hudong.config.AdRequester owner, AdRequestCallback callback)
    {
        this.owner = owner;
        // The callback is not checked here. A null value fails only when run is executed.
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // With a null callback this throws NullPointerException on the executing thread; nothing
        // catches it here.
        callback.onError();
    }
}
