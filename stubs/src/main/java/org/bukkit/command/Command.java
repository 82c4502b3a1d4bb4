// Stand-in for the Paper/Bukkit API, written from its callers here: a command and its usage text.
package org.bukkit.command;

/**
 * Bukkit's Command also holds a name.
 */
public class Command {
    private final String usage;

    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
