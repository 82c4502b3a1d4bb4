// Stand-in for the Paper/Bukkit API, written from its callers here: a command that plugin.yml
// declares, run by the executor that the plugin sets.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        super(usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; when it returns false, the sender is shown the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean done = executor.onCommand(sender, this, label, args);
        if (!done) {
            // Sent as is; Bukkit replaces <command> with the label and skips an empty usage.
            sender.sendMessage(Component.text(getUsage()));
        }
        return done;
    }
}
