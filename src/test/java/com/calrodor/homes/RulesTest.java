package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrodor.homes.config.ConfigManager;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.model.HomeLimit;
import com.calrodor.homes.service.HomeService;
import com.calrodor.homes.service.HomeService.ValidationResult;

import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: names and limits.
 */
class RulesTest {

    private final HomeService homeService = new HomeService(new ConfigManager(null), null, null);

    @Test
    void namesAreSanitizedThenCheckedInOrder() {
        assertEquals("my home", HomeService.sanitizeName("  my \t  home "));
        assertEquals(ValidationResult.EMPTY, homeService.validateName("   "));
        assertEquals(ValidationResult.TOO_LONG, homeService.validateName("!".repeat(25)));
        assertEquals(ValidationResult.VALID, homeService.validateName("a".repeat(24)));
        assertEquals(ValidationResult.INVALID_CHARACTERS, homeService.validateName("a.b"));
        assertEquals(ValidationResult.RESERVED_KEYWORD, homeService.validateName("GUI"));
        assertEquals(ValidationResult.VALID, homeService.validateName("my_home-2"));
    }

    @Test
    void limitIsTheSumKeptBetweenOneAndTheHardCap() {
        assertEquals(7, new HomeLimit(3, 5, -1, 0, 10).getEffectiveLimit());
        assertEquals(1, new HomeLimit(0, 0, -2, 0, 10).getEffectiveLimit());
        assertEquals(10, new HomeLimit(3, 20, 0, 0, 10).getEffectiveLimit());
        HomeLimit over = new HomeLimit(3, 0, 0, 5, 10);
        assertTrue(over.isGrandfathered());
        assertFalse(over.canCreateMore());
        assertEquals(0, over.getRemainingSlots());
        assertTrue(new HomeLimit(3, 0, 0, 2, 10).canCreateMore());
        assertFalse(new HomeLimit(3, 0, 0, 3, 10).canCreateMore());
    }

    @Test
    void homesFilterByNameOrIconIgnoringCase() {
        UUID owner = UUID.randomUUID();
        Home bed = new Home(owner, "Castle", "world", 0, 0, 0, 0, 0, Material.RED_BED, 0);
        Home book = new Home(owner, "Library", "world", 0, 0, 0, 0, 0, Material.BOOK, 0);
        assertEquals(List.of(bed), HomeService.filterHomes(List.of(bed, book), " BED "));
        assertEquals(List.of(book), HomeService.filterHomes(List.of(bed, book), "lib"));
        assertEquals(List.of(bed, book), HomeService.filterHomes(List.of(bed, book), " "));
    }
}
