/*
 * Wraps a failure notice in a Runnable that stores a requester, a callback and an int error code,
 * then calls the callback's onError when executed. Unlike ErrorCodeCachedAdTask it carries no
 * AdBean, so the callback is told of a failure rather than handed an ad.
 */
package app.async;

import com.xyz.newad.hudong.config.AdRequestCallback;

/**
 * Invokes {@link AdRequestCallback#onError()} for a request error code.
 */
public final class ErrorCodeErrorTask implements Runnable
{
    /** the callback to notify.
     */
    private com.xyz.newad.hudong.config.AdRequestCallback callback;

    /** the code of the request error.
     */
    private int errorCode;

    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with the requester {@link #owner},
     * {@link #callback}, and the {@link #errorCode}.
     *
     * @param owner the requester this task belongs to.
     * @param callback the callback to notify.
     * @param errorCode the code of the request error.
     */
    public ErrorCodeErrorTask(
            com.xyz.newad.hudong.config.AdRequester owner, AdRequestCallback callback, int errorCode)
    {
        // Fields are assigned only here; the task keeps the values it was built with.
        this.owner = owner;
        this.callback = callback;
        // The error code and owner are stored for the task's lifetime.
        this.errorCode = errorCode;
    }

    @Override
    public final void run()
    {
        // onError receives no argument. A null callback makes run throw NullPointerException,
        // since the task does not check it.
        callback.onError();
    }
}
