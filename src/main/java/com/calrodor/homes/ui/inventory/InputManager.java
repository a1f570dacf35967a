package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Captures text input from players through chat.
 */
public class InputManager implements Listener {

    private final HomesPlugin plugin;
    /**
     * Concurrent map because onChat runs on the async chat thread, while prompts, timeouts and
     * quits run on the main thread.
     */
    private final Map<UUID, PendingInput> pending = new ConcurrentHashMap<>();

    public InputManager(HomesPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens a text input prompt. Player must type their response in chat.
     * Closes the inventory and waits for chat message.
     *
     * @param player     The player
     * @param prompt     The prompt message to display
     * @param onComplete Callback with the input string
     * @param onCancel   Callback when input is cancelled (timeout or typing "cancel")
     */
    public void requestInput(Player player, String prompt, Consumer<String> onComplete, Runnable onCancel) {
        // Replacing an earlier prompt stops its timeout but does not run that prompt's onCancel.
        UUID uuid = player.getUniqueId();

        // Cancel any previous pending input
        cancel(uuid);

        player.closeInventory();
        player.sendMessage(plugin.getConfigManager().getRawMessage(
                "<yellow>" + prompt + "</yellow> <gray>(Type <red>cancel</red> to abort)</gray>"
        ));

        // Set timeout (30 seconds = 600 ticks)
        BukkitTask timeout = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Both the timeout and onChat remove the entry before acting, so whichever runs first
            // consumes it and the other does nothing.
            PendingInput pi = pending.remove(uuid);
            if (pi != null) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    p.sendMessage(plugin.getConfigManager().getRawMessage(
                            "<red>Input prompt timed out.</red>"
                    ));
                }
                // runTaskLater runs on the main thread, so onCancel is called directly here.
                // onChat has to schedule it instead.
                if (pi.onCancel != null) pi.onCancel.run();
            }
        }, 600L);

        pending.put(uuid, new PendingInput(onComplete, onCancel, timeout));
    }

    /**
     * Cancels any pending input for a player.
     */
    public void cancel(UUID uuid) {
        PendingInput pi = pending.remove(uuid);
        if (pi != null && pi.timeoutTask != null) {
            pi.timeoutTask.cancel();
        }
    }

    /**
     * LOWEST runs first, so the captured message is cancelled before listeners at later priorities
     * handle it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        PendingInput pi = pending.remove(uuid);
        if (pi == null) return;

        event.setCancelled(true);

        // Cancel timeout
        if (pi.timeoutTask != null) {
            pi.timeoutTask.cancel();
        }

        // Formatting is dropped and surrounding spaces are trimmed before the text is checked or
        // passed on.
        String plainText = PlainTextComponentSerializer.plainText()
                .serialize(event.message()).trim();

        // Any case of "cancel", after trimming, aborts. That word can therefore never be submitted
        // as input.
        if (plainText.equalsIgnoreCase("cancel")) {
            event.getPlayer().sendMessage(plugin.getConfigManager().getRawMessage(
                    "<yellow>Input cancelled.</yellow>"
            ));
            if (pi.onCancel != null) {
                // Switch to main thread for GUI operations
                Bukkit.getScheduler().runTask(plugin, pi.onCancel);
            }
            return;
        }

        // Switch to main thread for GUI operations
        if (pi.onComplete != null) {
            Bukkit.getScheduler().runTask(plugin, () -> pi.onComplete.accept(plainText));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Quitting drops the prompt and stops its timeout without running onCancel.
        cancel(event.getPlayer().getUniqueId());
    }

    private record PendingInput(Consumer<String> onComplete, Runnable onCancel, BukkitTask timeoutTask) {}
}
