/*
 * Defers AdFrequencyChecker.loadShowCount to whichever thread executes the task, holding a
 * requester, an Android Context and a slot id until then. Nothing is loaded at construction; the
 * call happens on each run.
 */
package app.async;

import android.content.Context;

/**
 * Passes a context and a slot id to {@code AdFrequencyChecker.loadShowCount}.
 */
public final class LoadShowCountTask implements Runnable
{
    /** the context to pass on.
     */
    private Context context;

    /** the slot whose show count to load.
     */
    private String slotId;

    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with the requester {@link #owner},
     * {@link #context}, and the {@link #slotId} to load.
     *
     * @param owner the requester this task belongs to.
     * @param context the context to pass on.
     * @param slotId the slot whose show count to load.
     */
    public LoadShowCountTask(
            com.xyz.newad.hudong.config.AdRequester owner, Context context, String slotId)
    {
        this.owner = owner;
        // The context stays reachable for as long as the task itself is referenced, including
        // while it waits in a queue.
        this.context = context;
        this.slotId = slotId;
    }

    @Override
    public final void run()
    {
        // Forwards context and slot id unchanged, and the owner is not involved. Any exception from
        // loadShowCount propagates to whatever runs the task.
        com.xyz.newad.hudong.util.AdFrequencyChecker.loadShowCount(context, slotId);
    }
}
