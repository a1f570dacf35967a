/*
 * Unit tests of the name rules and limit arithmetic, run without a server.
 */
package com.calrodor.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrodor.homes.config.ConfigManager;
import com.calrodor.homes.model.HomeLimit;
import com.calrodor.homes.service.HomeService;
import com.calrodor.homes.service.HomeService.ValidationResult;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: names and limits.
 */
class RulesTest {

    /**
     * No server or storage is passed in; the name checks use only the config defaults, such as the
     * 24-character cap.
     */
    private final HomeService homeService = new HomeService(new ConfigManager(null), null, null);

    @Test
    void namesAreSanitizedThenCheckedInOrder() {
        // Leading and trailing blanks are trimmed, and runs of spaces and tabs collapse into one
        // space.
        assertEquals("my home", HomeService.sanitizeName("  my \t  home "));
        assertEquals(ValidationResult.EMPTY, homeService.validateName("   "));
        // Twenty-five exclamation marks give TOO_LONG, not INVALID_CHARACTERS, so length is
        // checked before characters.
        assertEquals(ValidationResult.TOO_LONG, homeService.validateName("!".repeat(25)));
        assertEquals(ValidationResult.VALID, homeService.validateName("a".repeat(24)));
        assertEquals(ValidationResult.INVALID_CHARACTERS, homeService.validateName("a.b"));
        // Upper-case GUI is still reserved, so the keyword check ignores case.
        assertEquals(ValidationResult.RESERVED_KEYWORD, homeService.validateName("GUI"));
        assertEquals(ValidationResult.VALID, homeService.validateName("my_home-2"));
    }

    @Test
    void limitIsTheSumKeptBetweenOneAndTheHardCap() {
        // The first three arguments add up and the fifth caps the sum: 3+5-1 = 7; 0+0-2 = -2,
        // raised to 1; 3+20 = 23, cut to 10.
        assertEquals(7, new HomeLimit(3, 5, -1, 0, 10).getEffectiveLimit());
        assertEquals(1, new HomeLimit(0, 0, -2, 0, 10).getEffectiveLimit());
        assertEquals(10, new HomeLimit(3, 20, 0, 0, 10).getEffectiveLimit());
        // canCreateMore compares the fourth argument with the limit of 3: 2 may create, while 3
        // and 5 may not.
        assertFalse(new HomeLimit(3, 0, 0, 5, 10).canCreateMore());
        assertTrue(new HomeLimit(3, 0, 0, 2, 10).canCreateMore());
        assertFalse(new HomeLimit(3, 0, 0, 3, 10).canCreateMore());
    }
}
