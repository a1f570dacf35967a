package com.calrodor.homes.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Player names for tab completion, held in a concurrent set so they can be read and added from
 * different threads. This class only adds names; none is ever removed.
 */
public class TabCompletionCache {

    private final Set<String> cachedPlayerNames = ConcurrentHashMap.newKeySet();

    /**
     * Online names are added first, so all of them are included. Offline names stop being added
     * once the set reaches 1000 entries, and online names count toward that total.
     */
    public void updateCache() {
        // Cache online player names, then known offline player names
        for (Player p : Bukkit.getOnlinePlayers()) {
            cachedPlayerNames.add(p.getName());
        }
        for (OfflinePlayer op : Bukkit.getOfflinePlayers()) {
            if (op.getName() != null) {
                cachedPlayerNames.add(op.getName());
            }
            // Stop adding offline names once the cache holds 1000 entries
            if (cachedPlayerNames.size() >= 1000) break;
        }
    }

    public void addPlayer(String name) {
        if (name != null && !name.isEmpty()) {
            cachedPlayerNames.add(name);
        }
    }

    /**
     * Matching ignores case, and results are sorted case-insensitively. A null prefix is treated
     * as empty and returns every cached name.
     */
    public List<String> matchPlayers(String prefix) {
        if (prefix == null) prefix = "";
        String lower = prefix.toLowerCase();
        return cachedPlayerNames.stream()
                .filter(name -> name.toLowerCase().startsWith(lower))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }

    public static List<String> filterPrefix(Collection<String> items, String prefix) {
        // With no prefix, a copy of the items is returned in their original order, unsorted. Only
        // filtered results are sorted.
        if (prefix == null || prefix.isEmpty()) {
            return new ArrayList<>(items);
        }
        String lower = prefix.toLowerCase();
        // The client replaces only the last typed word, so the words before it are cut from each
        // match: "my b" completes to "base" for "my base".
        int lastWord = prefix.lastIndexOf(' ') + 1;
        return items.stream()
                .filter(item -> item.toLowerCase().startsWith(lower))
                .map(item -> item.substring(lastWord))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }
}
