/*
 * Holds the plugin's settings and its MiniMessage text templates. The constructor fills built-in
 * message defaults. load() then copies values from the plugin config over the field defaults and
 * lays any configured messages over the built-in ones. getMessage turns a message key into a
 * rendered Component, filling placeholders from the resolvers passed in. The setters for hard cap,
 * default limit and UI mode change the field and also write the value into the config file at
 * once. With a null plugin, only the in-memory defaults are used and the setters change fields
 * alone.
 */
package com.calrodor.homes.config;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

    private final JavaPlugin plugin;
    private final MiniMessage miniMessage;

    // Limits
    private int hardCap = 10;
    /**
     * Number of homes every player gets before permission bonuses and extra slots are added.
     */
    private int defaultHomeLimit = 3;
    /**
     * Longest allowed home name, counted after whitespace is collapsed by
     * HomeService.sanitizeName.
     */
    private int maxHomeNameLength = 24;

    // Teleport
    private int teleportWarmupSeconds = 3;
    /**
     * Seconds a player must wait between teleports.
     */
    private int teleportCooldownSeconds = 5;
    /**
     * Cancel a teleport warmup when the player moves.
     */
    private boolean cancelOnMove = true;
    /**
     * Cancel a teleport warmup when the player takes damage.
     */
    private boolean cancelOnDamage = true;

    // UI
    private String defaultUIMode = "DIALOG";

    // Messages
    private final Map<String, String> messages = new HashMap<>();

    /**
     * Defaults are loaded here, so getMessage works even if load() is never called; keys read
     * later from the config overwrite these entries.
     */
    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        loadDefaults();
    }

    /**
     * Names in angle brackets that are not colour tags, such as player, name or seconds, are
     * filled by the TagResolvers the caller passes to getMessage.
     */
    private void loadDefaults() {
        messages.put("no-permission", "<red>You do not have permission to execute this command.</red>");
        messages.put("player-not-found", "<red>Player <yellow><player></yellow> was not found.</red>");
        messages.put("invalid-number", "<red>Invalid number specified: <yellow><input></yellow></red>");
        messages.put("invalid-name", "<red>Invalid home name. Names can only contain letters, numbers, hyphens, and spaces.</red>");
        messages.put("name-too-long", "<red>Home name cannot exceed <yellow><max></yellow> characters.</red>");
        messages.put("limit-reached", "<red>You have reached your home limit of <yellow><limit></yellow>.</red>");
        messages.put("home-created", "<gray>Home <white><name></white> has been set.</gray>");
        messages.put("home-updated", "<gray>Home <white><name></white> location has been updated.</gray>");
        messages.put("home-deleted", "<gray>Home <white><name></white> has been deleted.</gray>");
        messages.put("home-renamed", "<gray>Home <white><old_name></white> renamed to <white><new_name></white>.</gray>");
        messages.put("home-not-found", "<red>Home <yellow><name></yellow> not found.</red>");
        messages.put("home-already-exists", "<red>A home named <yellow><name></yellow> already exists.</red>");
        messages.put("no-homes", "<gray>You have no homes set. Use <white>/sethome <name></white> to create one.</gray>");
        messages.put("teleporting-warmup", "<gray>Teleporting to <white><name></white> in <white><seconds></white> seconds. Don't move!</gray>");
        messages.put("teleported", "<gray>Teleported to <white><name></white>.</gray>");
        messages.put("teleport-cancelled", "<red>Teleport cancelled due to movement or damage.</red>");
        messages.put("cooldown-active", "<red>You must wait <yellow><seconds></yellow>s before teleporting again.</red>");
        messages.put("world-not-loaded", "<red>The world <yellow><world></yellow> is not currently loaded.</red>");
        messages.put("admin-slots-added", "<gray>Added <white><amount></white> slots to <white><player></white> (Total: <white><total></white>).</gray>");
        messages.put("admin-slots-removed", "<gray>Removed <white><amount></white> slots from <white><player></white> (Total: <white><total></white>).</gray>");
        messages.put("admin-slots-set", "<gray>Set extra slots for <white><player></white> to <white><amount></white>.</gray>");
        messages.put("admin-teleported", "<gray>Teleported to <white><player></white>'s home <white><name></white>.</gray>");
    }

    /**
     * saveDefaultConfig writes the bundled config only when no file exists yet, and reloadConfig
     * re-reads the file so edits made on disk take effect. The fallbacks match the field
     * initializers. Unlike the setters, nothing is clamped here: a hard-cap of 0 stays 0 in this
     * field, and HomeLimit later raises it to 1.
     */
    public void load() {
        if (plugin != null) {
            plugin.saveDefaultConfig();
            plugin.reloadConfig();
            FileConfiguration config = plugin.getConfig();

            // Load Limits
            this.hardCap = config.getInt("limits.hard-cap", 10);
            this.defaultHomeLimit = config.getInt("limits.default-limit", 3);
            this.maxHomeNameLength = config.getInt("limits.max-name-length", 24);

            // Load Teleport
            this.teleportWarmupSeconds = config.getInt("teleport.warmup-seconds", 3);
            this.teleportCooldownSeconds = config.getInt("teleport.cooldown-seconds", 5);
            this.cancelOnMove = config.getBoolean("teleport.cancel-on-move", true);
            this.cancelOnDamage = config.getBoolean("teleport.cancel-on-damage", true);

            // Load UI
            this.defaultUIMode = config.getString("ui.default-mode", "DIALOG");

            // Load Messages
            if (config.isConfigurationSection("messages")) {
                // Only keys present in the file replace entries. The map is never cleared, so
                // defaults survive for keys the file leaves out, and a key removed from the file
                // keeps its last loaded text until restart.
                for (String key : config.getConfigurationSection("messages").getKeys(false)) {
                    messages.put(key, config.getString("messages." + key));
                }
            }
        }
    }

    /**
     * An unknown key renders the generic "Action completed." text instead of failing. For example,
     * "home-created" with a resolver supplying name=base renders "Home base has been set." in gray
     * and white.
     */
    public Component getMessage(String key, TagResolver... resolvers) {
        String msg = messages.getOrDefault(key, "<gray>Action completed.</gray>");
        return miniMessage.deserialize(msg, resolvers);
    }

    /**
     * Renders a template given by the caller directly, with no key lookup.
     */
    public Component getRawMessage(String rawMiniMessage, TagResolver... resolvers) {
        return miniMessage.deserialize(rawMiniMessage, resolvers);
    }

    // --- Accessors ---
    public int getHardCap() { return hardCap; }
    /**
     * Raises the value to at least 1, so 0 or -5 becomes 1. It is written to the config and saved
     * right away, so a later load() reads the same value back.
     */
    public void setHardCap(int hardCap) {
        this.hardCap = Math.max(1, hardCap);
        if (plugin != null) {
            plugin.getConfig().set("limits.hard-cap", this.hardCap);
            plugin.saveConfig();
        }
    }

    public int getDefaultHomeLimit() { return defaultHomeLimit; }
    /**
     * Clamped at 0 instead, so -2 becomes 0. A limit of 0 is allowed here because HomeLimit still
     * grants at least one home.
     */
    public void setDefaultHomeLimit(int defaultHomeLimit) {
        this.defaultHomeLimit = Math.max(0, defaultHomeLimit);
        if (plugin != null) {
            plugin.getConfig().set("limits.default-limit", this.defaultHomeLimit);
            plugin.saveConfig();
        }
    }

    public int getMaxHomeNameLength() { return maxHomeNameLength; }
    public int getTeleportWarmupSeconds() { return teleportWarmupSeconds; }
    public int getTeleportCooldownSeconds() { return teleportCooldownSeconds; }
    public boolean isCancelOnMove() { return cancelOnMove; }
    public boolean isCancelOnDamage() { return cancelOnDamage; }
    public String getDefaultUIMode() { return defaultUIMode; }
    /**
     * The string is stored and saved exactly as given, without any check.
     */
    public void setDefaultUIMode(String defaultUIMode) {
        this.defaultUIMode = defaultUIMode;
        if (plugin != null) {
            plugin.getConfig().set("ui.default-mode", defaultUIMode);
            plugin.saveConfig();
        }
    }

    /**
     * Exposes the single MiniMessage instance that getMessage and getRawMessage use.
     */
    public MiniMessage getMiniMessage() { return miniMessage; }
}
