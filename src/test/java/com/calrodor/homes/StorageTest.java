/*
 * Runs SQLiteStorage directly on a database file in a temporary folder, joining each future, to
 * check case-insensitive names, rename clashes, icon updates, deletion and the extra-slot records.
 */
package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrodor.homes.model.Home;
import com.calrodor.homes.storage.SQLiteStorage;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The storage rules: names match in any case and a rename never takes another home's name.
 */
class StorageTest {

    @Test
    void namesMatchInAnyCaseAndRenamesNeverClash(@TempDir Path dir) throws Exception {
        // The test does not create the data folder; init makes it along with the database.
        SQLiteStorage storage = new SQLiteStorage(dir.resolve("data/homes.db").toFile(), Logger.getAnonymousLogger());
        storage.init();
        UUID owner = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        storage.saveHome(new Home(owner, "Base", "world", 1, 2, 3, 4, 5, Material.BOOK, 6)).join();
        storage.saveHome(new Home(owner, "mine", "world", 0, 0, 0, 0, 0, Material.RED_BED, 0)).join();
        // Saving BASE for the same owner replaces Base rather than adding a row, so only two homes
        // remain.
        storage.saveHome(new Home(owner, "BASE", "nether", 7, 8, 9, 10, 11, Material.BOOK, 12)).join();

        List<Home> homes = storage.getHomes(owner).join();
        assertEquals(2, homes.size());

        // Renaming to MINE clashes with mine in any case and fails; renaming to bAse, only a case
        // change of its own name, is allowed.
        assertFalse(storage.renameHome(owner, "base", "MINE").join());
        assertTrue(storage.renameHome(owner, "base", "bAse").join());
        assertTrue(storage.updateHomeIcon(owner, "BASE", Material.ANVIL).join());
        assertEquals(Material.ANVIL, storage.getHome(owner, "base").join().orElseThrow().getIconMaterial());
        // The second delete finds nothing and returns false.
        assertTrue(storage.deleteHome(owner, "MINE").join());
        assertFalse(storage.deleteHome(owner, "mine").join());

        // A player with no record reads 0 extra slots, and a negative value is stored as given.
        assertEquals(0, storage.getExtraSlots(other).join());
        storage.setExtraSlots(other, -3).join();
        assertEquals(-3, storage.getExtraSlots(other).join());
        // other appears among the players although it has only an extra-slot record and no homes.
        assertEquals(Set.of(owner, other), Set.copyOf(storage.getAllUniquePlayers().join()));
        storage.close();
    }
}
