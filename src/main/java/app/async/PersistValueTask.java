package app.async;

import android.content.Context;

/**
 * Passes a context and a name to {@code AdFrequencyChecker.record}.
 */
public final class PersistValueTask implements Runnable
{
    /** the context to pass on.
     */
    private Context context;

    /** the name to record.
     */
    private String name;

    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with the requester {@link #owner},
     * {@link #context}, and the {@link #name} to record.
     *
     * @param owner the requester this task belongs to.
     * @param context the context to pass on.
     * @param name the name to record.
     */
    public PersistValueTask(
            com.xyz.newad.hudong.config.AdRequester owner, Context context, String name)
    {
        this.owner = owner;
        this.context = context;
        this.name = name;
    }

    @Override
    public final void run()
    {
        // Forwards context and name unchanged, and the owner is not involved. Any exception from
        // record propagates to whatever runs the task.
        com.xyz.newad.hudong.util.AdFrequencyChecker.record(context, name);
    }
}
