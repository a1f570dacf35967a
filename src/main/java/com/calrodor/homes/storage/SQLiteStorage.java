/*
 * Stores homes, extra home slots and UI modes in a SQLite file and serves each read or write as a
 * future. init must run first, since it opens the one connection that every query shares. Every
 * public method goes through update or query, which submit the work to a single-thread executor,
 * so calls run one at a time in the order they were made. A failed statement is logged and its
 * future completes with a per-call fallback value instead of failing. close stops accepting work,
 * waits for queued work and then closes the connection.
 */
package com.calrodor.homes.storage;

import com.calrodor.homes.model.Home;
import com.calrodor.homes.model.PlayerPreference;
import com.calrodor.homes.model.UIType;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;

/**
 * Homes, extra slots and UI modes in one SQLite file. Every query runs on a single background
 * thread, so the connection is never used by two threads at once, and returns a future.
 */
public class SQLiteStorage {

    private final File dbFile;
    private final Logger logger;
    /**
     * A daemon thread does not keep the JVM running if close is never called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Homes SQLite");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Set by init; every query uses it on the executor thread.
     */
    private Connection connection;

    public SQLiteStorage(File dbFile, Logger logger) {
        this.dbFile = dbFile;
        this.logger = logger;
    }

    /**
     * Opens the file and creates the tables that are missing. Home names are unique per owner
     * regardless of case, through COLLATE NOCASE.
     */
    public void init() throws SQLException {
        // Creates the data folder so the driver can create the database file inside it.
        dbFile.getParentFile().mkdirs();
        connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
        try (Statement statement = connection.createStatement()) {
            // The key (owner, name) with NOCASE makes "Base" and "base" the same home for one
            // owner, which saveHome's ON CONFLICT and renameHome's OR IGNORE rely on.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS homes ("
                    + "owner TEXT NOT NULL, name TEXT NOT NULL COLLATE NOCASE, world TEXT NOT NULL, "
                    + "x REAL NOT NULL, y REAL NOT NULL, z REAL NOT NULL, yaw REAL NOT NULL, pitch REAL NOT NULL, "
                    + "icon TEXT NOT NULL, created_at INTEGER NOT NULL, PRIMARY KEY (owner, name))");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS extra_slots (owner TEXT PRIMARY KEY, slots INTEGER NOT NULL)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS ui_modes (owner TEXT PRIMARY KEY, mode TEXT NOT NULL)");
        }
    }

    /**
     * shutdown lets already queued queries finish; the wait is capped at 10 seconds before the
     * connection is closed.
     */
    public void close() {
        executor.shutdown();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
            if (connection != null) connection.close();
        } catch (SQLException | InterruptedException e) {
            logger.log(Level.WARNING, "Could not close the SQLite storage", e);
        }
    }

    /**
     * Ordered by name ignoring case, as HomeService lists its cache.
     */
    public CompletableFuture<List<Home>> getHomes(UUID owner) {
        // The fallback is an empty list, so a failed load looks like a player with no homes.
        return query("load homes", List.of(), () -> {
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM homes WHERE owner = ? ORDER BY name")) {
                ps.setString(1, owner.toString());
                return readHomes(ps);
            }
        });
    }

    public CompletableFuture<Optional<Home>> getHome(UUID owner, String name) {
        return query("load a home", Optional.empty(), () -> {
            // The NOCASE column makes this lookup case-insensitive, so asking for "BASE" finds a
            // home stored as "base".
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM homes WHERE owner = ? AND name = ?")) {
                ps.setString(1, owner.toString());
                ps.setString(2, name);
                return readHomes(ps).stream().findFirst();
            }
        });
    }

    /**
     * Inserts the home, or updates the owner's home of the same name.
     */
    public CompletableFuture<Home> saveHome(Home home) {
        // On failure the future completes with null, not with the home.
        return query("save a home", null, () -> {
            // The update leaves name and created_at alone: saving "BASE" over a stored "base"
            // keeps the stored spelling and the first creation time.
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO homes "
                    + "(owner, name, world, x, y, z, yaw, pitch, icon, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
                    + "ON CONFLICT (owner, name) DO UPDATE SET world = excluded.world, x = excluded.x, y = excluded.y, "
                    + "z = excluded.z, yaw = excluded.yaw, pitch = excluded.pitch, icon = excluded.icon")) {
                ps.setString(1, home.getPlayerUuid().toString());
                ps.setString(2, home.getName());
                ps.setString(3, home.getWorldName());
                ps.setDouble(4, home.getX());
                ps.setDouble(5, home.getY());
                ps.setDouble(6, home.getZ());
                ps.setFloat(7, home.getYaw());
                ps.setFloat(8, home.getPitch());
                // The icon is stored by enum name and read back with Material.valueOf in
                // readHomes.
                ps.setString(9, home.getIconMaterial().name());
                ps.setLong(10, home.getCreatedAt());
                ps.executeUpdate();
                return home;
            }
        });
    }

    public CompletableFuture<Boolean> deleteHome(UUID owner, String name) {
        // The name is matched without regard to case; true only when a row was removed.
        return update("delete a home", "DELETE FROM homes WHERE owner = ? AND name = ?", owner.toString(), name);
    }

    /**
     * OR IGNORE turns a new name that another home of the owner has into no change, so false.
     */
    public CompletableFuture<Boolean> renameHome(UUID owner, String oldName, String newName) {
        return update("rename a home", "UPDATE OR IGNORE homes SET name = ? WHERE owner = ? AND name = ?",
                newName, owner.toString(), oldName);
    }

    public CompletableFuture<Boolean> updateHomeIcon(UUID owner, String name, Material material) {
        return update("change a home icon", "UPDATE homes SET icon = ? WHERE owner = ? AND name = ?",
                material.name(), owner.toString(), name);
    }

    /**
     * 0 when nothing is stored for the player.
     */
    public CompletableFuture<Integer> getExtraSlots(UUID owner) {
        // A failed query also completes with 0, the same as a player with nothing stored.
        return query("load extra slots", 0, () -> {
            try (PreparedStatement ps = connection.prepareStatement("SELECT slots FROM extra_slots WHERE owner = ?")) {
                ps.setString(1, owner.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getInt(1) : 0;
                }
            }
        });
    }

    public CompletableFuture<Void> setExtraSlots(UUID owner, int slots) {
        // INSERT OR REPLACE overwrites any earlier count, so this sets the total rather than
        // adding to it; the changed flag is dropped.
        return update("save extra slots", "INSERT OR REPLACE INTO extra_slots (owner, slots) VALUES (?, ?)",
                owner.toString(), slots).thenApply(changed -> null);
    }

    /**
     * Players with homes or stored extra slots.
     */
    public CompletableFuture<List<UUID>> getAllUniquePlayers() {
        return query("list players", List.of(), () -> {
            List<UUID> players = new ArrayList<>();
            // UNION removes duplicates, so a player with both homes and stored slots is listed
            // once.
            try (Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT owner FROM homes UNION SELECT owner FROM extra_slots")) {
                while (rs.next()) players.add(UUID.fromString(rs.getString(1)));
            }
            return players;
        });
    }

    /**
     * Null when the player never chose a mode.
     */
    public CompletableFuture<PlayerPreference> getPreference(UUID owner) {
        // A failed query also completes with null, the same as a player who never chose.
        return query("load a UI mode", null, () -> {
            try (PreparedStatement ps = connection.prepareStatement("SELECT mode FROM ui_modes WHERE owner = ?")) {
                ps.setString(1, owner.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? new PlayerPreference(owner, UIType.fromString(rs.getString(1))) : null;
                }
            }
        });
    }

    public CompletableFuture<Void> savePreference(PlayerPreference preference) {
        // Replaces any mode stored earlier; the changed flag is dropped.
        return update("save a UI mode", "INSERT OR REPLACE INTO ui_modes (owner, mode) VALUES (?, ?)",
                preference.getPlayerUuid().toString(), preference.getUiType().name()).thenApply(changed -> null);
    }

    /**
     * Maps each row to a Home in the order the SQL returned them.
     */
    private List<Home> readHomes(PreparedStatement ps) throws SQLException {
        List<Home> homes = new ArrayList<>();
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                homes.add(new Home(UUID.fromString(rs.getString("owner")), rs.getString("name"), rs.getString("world"),
                        rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"), rs.getFloat("yaw"), rs.getFloat("pitch"),
                        Material.valueOf(rs.getString("icon")), rs.getLong("created_at")));
            }
        }
        return homes;
    }

    /**
     * True when a row changed.
     */
    private CompletableFuture<Boolean> update(String action, String sql, Object... params) {
        // Parameters bind to the placeholders in the order given; a failure completes with false,
        // the same as a statement that matched no row.
        return query(action, false, () -> {
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                // executeUpdate gives the affected row count; for example a rename whose new name
                // is taken changes 0 rows and yields false.
                return ps.executeUpdate() > 0;
            }
        });
    }

    /**
     * A failing query is logged and completes with the fallback, so callers always get a result.
     */
    private <T> CompletableFuture<T> query(String action, T fallback, SqlCall<T> call) {
        // Running on the single executor keeps all statements on one thread and in submission
        // order.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return call.run();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Could not " + action, e);
                return fallback;
            }
        }, executor);
    }

    /**
     * Unlike Supplier, this allows the SQLException that query catches and logs.
     */
    private interface SqlCall<T> {
        T run() throws SQLException;
    }
}
