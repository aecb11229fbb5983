/*
 * Defers delivery of an AdBean to an AdRequestCallback: construction just records the requester,
 * callback and bean, and the executing thread later calls onLoaded with that bean.
 * EmptyDataErrorTask is the matching failure path, calling onError with no bean.
 */
package app.async;

import com.xyz.newad.hudong.config.AdRequestCallback;
import com.xyz.newad.hudong.model.AdBean;

/**
 * Delivers the result to {@link AdRequestCallback#onLoaded}.
 */
public final class EmptyDataCachedAdTask implements Runnable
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
    public EmptyDataCachedAdTask(
            com.xyz.newad.hudong.config.AdRequester owner, AdRequestCallback callback, AdBean result)
    {
        this.owner = owner;
        this.callback = callback;
        // The result reference is kept unchanged for delivery. The owner is held but not read by
        // run.
        this.result = result;
    }

    /**
     * The task keeps its fields after running, so each further run repeats the onLoaded call with
     * the same bean.
     */
    @Override
    public final void run()
    {
        // A null callback makes run throw NullPointerException on whichever thread runs the task.
        callback.onLoaded(result);
    }
}
