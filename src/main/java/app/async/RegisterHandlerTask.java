package app.async;

import com.xyz.newad.hudong.core.registry.ListenerRegistry;
import com.xyz.newad.hudong.widgets.core.AppContextHolder;

/**
 * Registers a listener under a name, printing any failure.
 */
public final class RegisterHandlerTask implements Runnable
{
    /** the listener to register.
     */
    private com.xyz.newad.hudong.util.AdListener handler;

    /** the name to register the listener under.
     */
    private String name;

    /** the requester this task belongs to.
     */
    private com.xyz.newad.hudong.config.AdRequester owner;

    /** Constructor with the requester {@link #owner},
     * {@link #handler}, and the {@link #name} to register under.
     *
     * @param owner the requester this task belongs to.
     * @param name the name to register under.
     * @param handler the listener to register.
     */
    public RegisterHandlerTask(
            com.xyz.newad.hudong.config.AdRequester owner, String name, com.xyz.newad.hudong.util.AdListener handler)
    {
        this.owner = owner;
        this.name = name;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        try
        {
            // The registry is looked up on every run, using the context AppContextHolder holds
            // at that moment rather than one captured at construction.
            ListenerRegistry.getInstance(AppContextHolder.getContext()).register(name, handler);
        } catch (Exception e)
        {
            // Any Exception, including a failure getting the registry, is printed and swallowed,
            // so the executor never sees the task fail.
            e.printStackTrace();
        }
    }
}
