// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
