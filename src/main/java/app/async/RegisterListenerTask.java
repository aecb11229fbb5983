/*
 * Moves a listener registration onto whichever thread executes the task: the constructor records a
 * requester, a slot id and an AdListener, and run looks up the ListenerRegistry from the
 * application context and registers the listener under that slot id. Failures stay inside run
 * instead of reaching a caller.
 */
package app.async;

import com.xyz.newad.hudong.core.registry.ListenerRegistry;
import com.xyz.newad.hudong.widgets.core.AppContextHolder;

/**
 * Registers a listener under a slot id, printing any failure.
 */
public final class RegisterListenerTask implements Runnable
{
    /** the listener to register.
     */
    private com.xyz.newad.hudong.util.AdListener listener;

    /** the slot id to register the listener under.
     */
    private String slotId;

    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with the requester {@link #owner},
     * {@link #listener}, and the {@link #slotId} to register under.
     *
     * @param owner the requester this task belongs to.
     * @param slotId the slot id to register under.
     * @param listener the listener to register.
     */
    public RegisterListenerTask(
            com.xyz.newad.hudong.config.AdRequester owner, String slotId, com.xyz.newad.hudong.util.AdListener listener)
    {
        this.owner = owner;
        // Slot id and listener are passed on exactly as given; no null or empty check happens
        // before register sees them.
        this.slotId = slotId;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // The catch covers Exception only, so an Error thrown during registration still escapes
        // run.
        try
        {
            // The registry is looked up on every run, using the context AppContextHolder holds
            // at that moment rather than one captured at construction.
            ListenerRegistry.getInstance(AppContextHolder.getContext()).register(slotId, listener);
        } catch (Exception e)
        {
            // Any Exception, including a failure getting the registry, is printed and swallowed,
            // so the executor never sees the task fail.
            e.printStackTrace();
        }
    }
}
