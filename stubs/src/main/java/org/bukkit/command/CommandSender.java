// Stand-in for the Paper/Bukkit API, written from its callers here: who sends a command.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    /**
     * Bukkit's sender also takes plain strings.
     */
    void sendMessage(Component message);
}
