// Stand-in for the Paper/Bukkit API, written from its callers here: a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {
}
