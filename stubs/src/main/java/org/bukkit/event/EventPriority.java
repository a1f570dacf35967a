// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
    LOWEST, NORMAL
}
