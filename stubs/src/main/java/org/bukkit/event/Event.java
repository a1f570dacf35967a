// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.event;

/**
 * Every event can hold the cancelled flag; the server only honours it for a Cancellable event.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
