// Stand-in for the Paper/Bukkit API, written from its callers here: the server's static entry point.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static PluginManager pluginManager;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        // Null until set in this stub; Bukkit asks its Server.
        return pluginManager;
    }

    /** Called by the server stand-in when it starts. */
    public static void setPluginManager(PluginManager manager) {
        pluginManager = manager;
    }
}
