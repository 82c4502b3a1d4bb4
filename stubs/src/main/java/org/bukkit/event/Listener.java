// Stand-in for the Paper/Bukkit API, written from its callers here: a class with event methods.
package org.bukkit.event;

public interface Listener {
}
