// Stand-in for the Paper/Bukkit API, written from its callers here: a world held in memory, where
// every block not yet set is air.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        // Any y works here; Bukkit worlds have height limits.
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(new Location(x, y, z)));
    }
}
