// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.command;

public class Command {
    private final String usage;

    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() { return usage; }
}
