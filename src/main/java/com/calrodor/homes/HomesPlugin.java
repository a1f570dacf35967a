/*
 * Starts the homes plugin and holds its shared services. onEnable runs in a fixed order: it loads
 * the configuration, opens the SQLite database, hooks LuckPerms, checks for dialog support, builds
 * the services, registers commands and listeners, then warms caches on an async task. Commands,
 * listeners and the API reach each service through this instance's getters. If the storage fails
 * to initialize, the plugin disables itself and returns at once, so every later field stays null.
 * onDisable closes the storage and clears the static instance.
 */
package com.calrodor.homes;

import com.calrodor.homes.api.HomesAPI;
import com.calrodor.homes.command.DelHomeCommand;
import com.calrodor.homes.command.HomeCommand;
import com.calrodor.homes.command.SetHomeCommand;
import com.calrodor.homes.command.TabCompletionCache;
import com.calrodor.homes.config.ConfigManager;
import com.calrodor.homes.hook.LuckPermsHook;
import com.calrodor.homes.listener.PlayerListener;
import com.calrodor.homes.service.HomeService;
import com.calrodor.homes.service.LimitService;
import com.calrodor.homes.service.TeleportService;
import com.calrodor.homes.storage.SQLiteStorage;
import com.calrodor.homes.ui.UIManager;
import com.calrodor.homes.ui.dialog.DialogCapability;
import com.calrodor.homes.ui.inventory.GUIListener;
import com.calrodor.homes.ui.inventory.InputManager;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class HomesPlugin extends JavaPlugin {

    /**
     * Set as the first step of onEnable and cleared in onDisable, so it is null before enable and
     * after disable.
     */
    private static HomesPlugin instance;

    private ConfigManager configManager;
    private SQLiteStorage storage;
    private LuckPermsHook luckPermsHook;
    private LimitService limitService;
    private HomeService homeService;
    private TeleportService teleportService;
    private InputManager inputManager;
    private UIManager uiManager;
    private TabCompletionCache tabCompletionCache;
    private NamespacedKey homeKey;
    private HomesAPI api;

    @Override
    public void onEnable() {
        instance = this;
        // Created before anything else so that getHomeKey returns this stored key once enabling
        // has begun.
        homeKey = new NamespacedKey(this, "home_name");

        long startTime = System.currentTimeMillis();
        getLogger().info("Initializing Minecraft Homes Plugin...");

        // 1. Initialize Configuration
        configManager = new ConfigManager(this);
        // Loaded before storage and services because LimitService, HomeService and TeleportService
        // all take the config manager.
        configManager.load();

        // 2. Initialize SQLite Storage
        File dbFile = new File(getDataFolder(), "homes.db");
        storage = new SQLiteStorage(dbFile, getLogger());
        try {
            storage.init();
        } catch (Exception e) {
            // The early return below skips services, commands and listeners. Nothing is registered
            // against a database that failed to open.
            getLogger().log(Level.SEVERE, "Failed to initialize SQLite storage! Disabling plugin...", e);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 3. Hook LuckPermsHook
        luckPermsHook = new LuckPermsHook(getLogger());
        luckPermsHook.init();

        // 4. Check dialog capability
        DialogCapability.initialize(getLogger());

        // 5. Initialize Services
        limitService = new LimitService(configManager, storage, luckPermsHook);
        homeService = new HomeService(configManager, storage, limitService);
        teleportService = new TeleportService(this, configManager);
        inputManager = new InputManager(this);
        uiManager = new UIManager(this, storage);
        tabCompletionCache = new TabCompletionCache();

        // 6. Initialize static API
        api = new HomesAPI(this);

        // 7. Register Commands
        registerCommands();

        // 8. Register Listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new GUIListener(), this);
        getServer().getPluginManager().registerEvents(inputManager, this);
        // TeleportService and InputManager are both stored services and event listeners, so the
        // same objects handle events and direct calls.
        getServer().getPluginManager().registerEvents(teleportService, this);

        // 9. Warm up caches asynchronously
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            tabCompletionCache.updateCache();
            // Warm up existing online players' homes, slots and preferences
            for (Player p : Bukkit.getOnlinePlayers()) {
                homeService.loadPlayer(p.getUniqueId());
                limitService.loadPlayerSlots(p.getUniqueId());
                uiManager.loadPreference(p.getUniqueId());
            }
        });

        // Measures only the synchronous setup. The async warm-up may still be running when this is
        // logged.
        long elapsed = System.currentTimeMillis() - startTime;
        getLogger().info("Minecraft Homes Plugin enabled successfully in " + elapsed + "ms!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Disabling Minecraft Homes Plugin...");
        // Null when onEnable never reached storage creation.
        if (storage != null) {
            storage.close();
        }
        instance = null;
        getLogger().info("Minecraft Homes Plugin disabled.");
    }

    private void registerCommands() {
        SetHomeCommand setHomeCommand = new SetHomeCommand(this);
        // Each command object serves as both executor and tab completer.
        registerCommand("sethome", setHomeCommand, setHomeCommand);

        DelHomeCommand delHomeCommand = new DelHomeCommand(this);
        registerCommand("delhome", delHomeCommand, delHomeCommand);

        HomeCommand homeCommand = new HomeCommand(this);
        registerCommand("home", homeCommand, homeCommand);
    }

    private void registerCommand(String name, CommandExecutor executor, TabCompleter completer) {
        PluginCommand cmd = getCommand(name);
        // Bukkit returns null for a command not declared in plugin.yml, so a missing declaration
        // produces a warning rather than an exception.
        if (cmd != null) {
            cmd.setExecutor(executor);
            if (completer != null) {
                cmd.setTabCompleter(completer);
            }
        } else {
            getLogger().warning("Failed to register command /" + name + " (not declared in plugin.yml)");
        }
    }

    public static HomesPlugin getInstance() {
        return instance;
    }

    public static HomesAPI getAPI() {
        // Delegates to HomesAPI.getInstance, which rebuilds an API from the plugin instance if its
        // own static is unset. It returns null only when both are unset.
        return HomesAPI.getInstance();
    }

    public NamespacedKey getHomeKey() {
        // Before onEnable sets the field, this builds an equal key, since NamespacedKey equality
        // compares namespace and key.
        return homeKey != null ? homeKey : new NamespacedKey(this, "home_name");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public SQLiteStorage getStorage() {
        return storage;
    }

    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }

    public LimitService getLimitService() {
        return limitService;
    }

    public HomeService getHomeService() {
        return homeService;
    }

    public TeleportService getTeleportService() {
        return teleportService;
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public UIManager getUIManager() {
        return uiManager;
    }

    public TabCompletionCache getTabCompletionCache() {
        return tabCompletionCache;
    }

    public HomesAPI getApi() {
        return api;
    }
}
