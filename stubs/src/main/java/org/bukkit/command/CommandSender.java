// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    boolean hasPermission(String permission);

    /** A message is shown as its plain text. */
    @Override
    default void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
