// Stand-in for the Paper/Bukkit API, written from its callers here: a player in a world.
package org.bukkit.entity;

import org.bukkit.World;

public class Player {
    private final String name;
    private final World world;

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }
}
