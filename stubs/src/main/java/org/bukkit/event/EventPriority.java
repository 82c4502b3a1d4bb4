// Stand-in for the Paper/Bukkit API, written from its callers here: the order in which handlers run.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
