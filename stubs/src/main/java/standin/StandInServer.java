// Stand-in for the Paper server (stubs/, see README): the host that loads and runs the Homes plugin.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plugins whose plugin.yml is on the class path, runs the main thread at 20 ticks a
 * second and carries out console lines (README lists them). Everything players and the console
 * are shown is printed and kept in {@link #output()}.
 */
public class StandInServer implements Server {
    private static volatile boolean anvilSupported = true;

    private final File folder;
    private final BukkitScheduler scheduler = new BukkitScheduler(this::report);
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<UUID, String> known = new ConcurrentHashMap<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("[console] " + message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private LuckPermsStandIn luckPerms;
    private Thread mainThread;
    private volatile boolean running = true;

    private StandInServer(File folder) {
        this.folder = folder;
    }

    /** Starts a server on the folder and enables the plugins; LuckPerms first when asked for. */
    public static StandInServer start(File folder, boolean withLuckPerms, boolean withAnvil) throws IOException {
        anvilSupported = withAnvil;
        StandInServer server = new StandInServer(folder);
        Bukkit.setServer(server);
        folder.mkdirs();
        for (String name : server.knownFile().exists() ? Files.readAllLines(server.knownFile().toPath()) : List.<String>of()) {
            if (!name.isBlank()) server.known.put(uuidOf(name), name);
        }
        server.worlds.put("world", new World("world"));
        server.mainThread = new Thread(server::loop, "Server thread");
        server.mainThread.setDaemon(true);
        server.mainThread.start();
        server.sync(() -> {
            if (withLuckPerms) {
                server.luckPerms = new LuckPermsStandIn();
                server.enable(server.luckPerms, "LuckPerms");
            }
            server.loadPlugins();
        });
        return server;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File("run");
        boolean withLuckPerms = false;
        boolean withAnvil = true;
        for (String arg : args) {
            switch (arg) {
                case "--luckperms" -> withLuckPerms = true;
                case "--no-anvil" -> withAnvil = false;
                default -> folder = new File(arg);
            }
        }
        StandInServer server = start(folder, withLuckPerms, withAnvil);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            if (!line.isBlank()) server.execute(line);
        }
        server.stop();
    }

    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static boolean anvilSupported() {
        return anvilSupported;
    }

    // --- The console ---

    /** Runs one console line, then lets 2 ticks pass. */
    public void execute(String line) {
        print("> " + line);
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "wait" -> scheduler.awaitTicks(Long.parseLong(words[1]));
                case "stop" -> stop();
                case "chat" -> chat(line.split(" ", 3));
                default -> sync(() -> run(words, line));
            }
            if (running) scheduler.awaitTicks(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void run(String[] words, String line) {
        if (words[0].equals("join")) {
            join(words[1]);
            return;
        }
        if (words[0].equals("world")) {
            if (words[1].equals("load")) worlds.put(words[2], new World(words[2]));
            else worlds.remove(words[2]);
            return;
        }
        if (words[0].equals("cmd") || words[0].equals("tab")) {
            String typed = line.split(" ", 3)[2].substring(1);
            dispatch(words[1].equals("console") ? console : player(words[1]), typed, words[0].equals("tab"));
            return;
        }
        Player player = player(words[1]);
        switch (words[0]) {
            case "quit" -> {
                // The player leaves the online list before the quit event fires, so listeners no
                // longer see them in getOnlinePlayers or getPlayer, unlike Paper, which fires the
                // event while the player is still listed.
                players.remove(player.getName().toLowerCase());
                player.setOnline(false);
                pluginManager.callEvent(new PlayerQuitEvent(player));
            }
            case "click" -> player.click(Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT);
            case "close" -> player.closeInventory();
            case "input" -> player.typeInput(words[2], line.split(" ", 4).length > 3 ? line.split(" ", 4)[3] : "");
            case "button" -> player.pressButton(Integer.parseInt(words[2]));
            case "rename" -> player.typeAnvilText(line.split(" ", 3).length > 2 ? line.split(" ", 3)[2] : "");
            case "move" -> {
                Location from = player.getLocation();
                World world = words.length > 5 ? worlds.getOrDefault(words[5], new World(words[5])) : from.getWorld();
                Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), from.getYaw(), from.getPitch());
                if (pluginManager.allows(new PlayerMoveEvent(player, from, to))) player.setLocation(to);
            }
            case "damage" -> pluginManager.callEvent(new EntityDamageEvent(player));
            case "op", "deop" -> player.setOp(words[0].equals("op"));
            case "perm" -> player.setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "meta" -> {
                if (luckPerms == null) console.sendMessage("LuckPerms is not running (start with --luckperms)");
                else luckPerms.setMeta(player.getUniqueId(), words[2], words[3]);
            }
            default -> console.sendMessage("Unknown console line: " + line);
        }
    }

    /** Chat is fired off the main thread; it goes through unless a listener cancels it. */
    private void chat(String[] words) {
        Player player = player(words[1]);
        String text = words.length > 2 ? words[2] : "";
        CompletableFuture.runAsync(() -> {
            if (pluginManager.allows(new AsyncChatEvent(player, Component.text(text)))) {
                print("<" + player.getName() + "> " + text);
            }
        }).join();
    }

    /** A player the console names; one who is not online is offline for that line. */
    private Player player(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public void join(String name) {
        Player player = new Player(this, name, new Location(worlds.getOrDefault("world", new World("world")), 0.5, 64, 0.5, 0, 0));
        players.put(name.toLowerCase(), player);
        if (known.put(player.getUniqueId(), name) == null) {
            try {
                Files.write(knownFile().toPath(), known.values());
            } catch (IOException e) {
                report("Could not save the known players", e);
            }
        }
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** A command as the real server splits it; tab completion keeps a trailing empty argument. */
    private void dispatch(CommandSender sender, String typed, boolean tab) {
        String[] parts = tab ? typed.split(" ", -1) : typed.split(" ");
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = commands.get(label);
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (tab) {
            TabCompleter completer = command.getTabCompleter() != null ? command.getTabCompleter()
                    : command.getExecutor() instanceof TabCompleter executor ? executor : null;
            List<String> completions = completer != null ? completer.onTabComplete(sender, command, label, args) : null;
            // A missing completer or a null result gives an empty list here, whereas Bukkit then
            // offers the names of online players that start with the last argument.
            sender.sendMessage("tab: " + String.join(", ", completions != null ? completions : List.of()));
        } else if (!command.getExecutor().onCommand(sender, command, label, args)) {
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }

    // --- Plugins ---

    private void loadPlugins() throws IOException {
        // Plugins are enabled in the order the class path lists their plugin.yml; depend and
        // softdepend are not read, unlike Paper, which orders loading by them.
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> description;
            try (InputStream in = url.openStream()) {
                description = new Yaml().load(in);
            }
            String name = String.valueOf(description.get("name"));
            JavaPlugin plugin;
            try {
                plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                report("Could not load " + name, e);
                continue;
            }
            Map<String, Map<String, Object>> declared = section(description, "commands");
            declared.forEach((command, info) -> commands.put(command,
                    new PluginCommand(String.valueOf(info == null ? "/" + command : info.getOrDefault("usage", "/" + command)), plugin)));
            section(description, "permissions").forEach((permission, info) ->
                    permissionDefaults.put(permission, String.valueOf(info == null ? "op" : info.getOrDefault("default", "op"))));
            enable(plugin, name);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> section(Map<String, Object> description, String key) {
        Object value = description.get(key);
        return value instanceof Map ? (Map<String, Map<String, Object>>) value : Map.of();
    }

    private void enable(JavaPlugin plugin, String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace();
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(this, name, new File(folder, "plugins/" + name), logger);
        pluginManager.enablePlugin(plugin);
    }

    /** Disables the plugins, the last enabled first, and stops the main thread. */
    public void stop() {
        if (!running) return;
        sync(() -> {
            List<JavaPlugin> enabled = new ArrayList<>(pluginManager.getPlugins());
            // Only LuckPerms has a fixed place: the stable sort moves it after every other plugin,
            // and the rest keep the order of the hash map's values, whereas Bukkit disables in
            // reverse load order.
            enabled.sort((a, b) -> a == luckPerms ? 1 : b == luckPerms ? -1 : 0);
            enabled.forEach(pluginManager::disablePlugin);
        });
        running = false;
        scheduler.shutdown();
    }

    // --- The main thread ---

    private void loop() {
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            scheduler.tick();
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Runs the action on the main thread and waits for it; what it throws is reported. */
    public void sync(ThrowingRunnable action) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Runnable task = () -> {
            try {
                action.run();
            } catch (Throwable t) {
                report("Could not run that", t);
            } finally {
                done.complete(null);
            }
        };
        if (Thread.currentThread() == mainThread) task.run();
        else scheduler.runTask(null, task);
        done.join();
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    // --- What the plugin asks of the server ---

    @Override
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }
    public World getWorld(String name) { return worlds.get(name); }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player online = getPlayer(uuid);
        return online != null ? online : new Known(uuid, known.get(uuid), known.containsKey(uuid));
    }

    /** A name never seen gives an offline player that has not played before and has no name. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        // Unlike Paper, whose offline player made from an unknown name keeps that name, the one
        // built here has a null name.
        return known.values().stream().filter(name::equalsIgnoreCase).findFirst()
                .map(known -> getOfflinePlayer(uuidOf(known))).orElse(new Known(uuidOf(name), null, false));
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return known.keySet().stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }

    public boolean permissionDefault(String permission, boolean op) {
        // Only "true", "false" and "not op" are told apart; every other value, "notop" and "!op"
        // among them, counts as op, while Bukkit reads those two as not op.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    private record Known(UUID getUniqueId, String getName, boolean hasPlayedBefore) implements OfflinePlayer {
        @Override public boolean isOnline() { return false; }
        @Override public Player getPlayer() { return null; }
    }

    // --- What is printed ---

    /** Prints the text and keeps each of its lines. */
    public void print(String text) {
        synchronized (output) {
            output.addAll(List.of(text.split("\n")));
            System.out.println(text);
        }
    }

    public void report(String what, Throwable t) {
        print("[SEVERE] " + what + ": " + t);
        t.printStackTrace();
    }

    public List<String> output() {
        synchronized (output) {
            return List.copyOf(output);
        }
    }

    private File knownFile() {
        return new File(folder, "players.txt");
    }
}
