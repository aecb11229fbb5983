/*
 * Packages an error notification as a Runnable that holds only a requester and a callback; run
 * calls the callback's argument-less onError, so no detail about the failure reaches the callback.
 * It is the failure side of EmptyBodyCachedAdTask, which delivers an AdBean.
 */
package app.async;

import com.xyz.newad.hudong.config.AdRequestCallback;

/**
 * Invokes {@link AdRequestCallback#onError()}.
 */
public final class EmptyBodyErrorTask implements Runnable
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
    public EmptyBodyErrorTask(
            com.xyz.newad.hudong.config.AdRequester owner, AdRequestCallback callback)
    {
        // Fields are written once here and never reassigned.
        this.owner = owner;
        // No null check happens at construction. A missing callback surfaces only when run
        // executes.
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // Always reports an error through onError. The owner field is never consulted.
        callback.onError();
    }
}
