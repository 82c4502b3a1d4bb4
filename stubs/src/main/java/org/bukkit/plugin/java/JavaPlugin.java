// Stand-in for the Paper/Bukkit API, written from its callers here: the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Logger logger;
    private Map<String, PluginCommand> commands;

    /** Called by the server stand-in before onEnable. */
    public final void init(Logger logger, Map<String, PluginCommand> commands) {
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public Logger getLogger() {
        // Null before init here; Bukkit's plugin logger prefixes messages with the plugin's name.
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
