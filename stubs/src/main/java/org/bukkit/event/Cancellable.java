// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancelled);
}
