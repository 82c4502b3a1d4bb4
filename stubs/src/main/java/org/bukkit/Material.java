// Stand-in for the Paper/Bukkit API, written from its callers here: the block types the plugin
// tracks, plus the plain blocks around them.
package org.bukkit;

import java.util.Locale;

/**
 * Only these blocks exist here; Bukkit's Material lists every block and item.
 */
public enum Material {
    AIR, STONE, DEEPSLATE,
    DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE,
    COAL_ORE, DEEPSLATE_COAL_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
    REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, NETHER_QUARTZ_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE,
    IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, ANCIENT_DEBRIS;

    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }
}
