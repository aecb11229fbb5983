/*
 * Lets a successful ad result be handed over later as a Runnable: the requester, callback and
 * AdBean are recorded at construction, and run forwards the bean to onLoaded on the executing
 * thread. For the failure case, EmptyQueryErrorTask calls onError and carries no bean.
 */
package app.async;

import com.xyz.newad.hudong.config.AdRequestCallback;
import com.xyz.newad.hudong.model.AdBean;

/**
 * Delivers the result to {@link AdRequestCallback#onLoaded}.
 */
public final class EmptyQueryCachedAdTask implements Runnable
{
    /** the callback to notify.
     */
    private com.xyz.newad.hudong.config.AdRequestCallback callback;

    /** the result to deliver.
     */
    private com.xyz.newad.hudong.model.AdBean result;

    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with the requester {@link #owner},
     * {@link #callback}, and the {@link #result} to deliver.
     *
     * @param owner the requester this task belongs to.
     * @param callback the callback to notify.
     * @param result the result to deliver.
     */
    public EmptyQueryCachedAdTask(
            com.xyz.newad.hudong.config.AdRequester owner, AdRequestCallback callback, AdBean result)
    {
        this.owner = owner;
        this.callback = callback;
        // The result is kept as passed. The owner is stored but unused by run.
        this.result = result;
    }

    /**
     * Running the same instance again repeats the onLoaded call with the same bean, since nothing
     * is cleared.
     */
    @Override
    public final void run()
    {
        // Delivers through onLoaded. A null callback throws NullPointerException on the executing
        // thread.
        callback.onLoaded(result);
    }
}
