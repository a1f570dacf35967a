package com.calrodor.homes.ui.inventory;

import com.calrodor.homes.HomesPlugin;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Text input through an anvil, with chat input as the fallback.
 */
public class AnvilInputHelper {

    /**
     * Attempts to open an AnvilGUI. If it fails, falls back to the
     * chat-based InputManager.
     *
     * @param plugin     HomesPlugin instance
     * @param player     The player to open the GUI for
     * @param title      The title of the Anvil GUI
     * @param defaultText The default text to prefill
     * @param onComplete Callback when text is submitted
     * @param onCancel   Callback when GUI is closed or chat cancelled
     */
    public static void open(HomesPlugin plugin, Player player, String title, String defaultText,
                            Consumer<String> onComplete, Runnable onCancel) {
        // Throwable is caught so that errors as well as exceptions, such as an unsupported server
        // version, fall back to chat.
        AtomicBoolean submitted = new AtomicBoolean();
        try {
            new AnvilGUI.Builder()
                    .plugin(plugin)
                    .title(title)
                    .text(defaultText != null ? defaultText : "")
                    .itemLeft(new ItemStack(Material.PAPER))
                    .onClick((slot, stateSnapshot) -> {
                        // Clicks on the input slots are ignored, and an empty action list keeps
                        // the anvil open.
                        if (slot != AnvilGUI.Slot.OUTPUT) {
                            return Collections.emptyList();
                        }
                        String text = stateSnapshot.getText();
                        submitted.set(true);
                        // The completion callback is optional.
                        if (onComplete != null) {
                            onComplete.accept(text);
                        }
                        return List.of(AnvilGUI.ResponseAction.close());
                    })
                    .onClose(stateSnapshot -> {
                        // The anvil also closes after a submitted text, which is not a cancel. The
                        // cancel callback is optional.
                        if (onCancel != null && !submitted.get()) {
                            onCancel.run();
                        }
                    })
                    .open(player);
        } catch (Throwable t) {
            // Fall back to chat input
            plugin.getInputManager().requestInput(player, title, onComplete, onCancel);
        }
    }
}
