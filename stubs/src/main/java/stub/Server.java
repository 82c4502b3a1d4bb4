// Stand-in for a Paper server, the host's part only: loads one plugin from its jar (or classes
// folder), enables it, and runs console lines against one in-memory world named "world".
// Start: java -cp <paper-stub jar-with-dependencies> stub.Server target/dcwebhookxray-1.0.0.jar
package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final World world = new World("world");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PrintStream out;
    private final CommandSender console;

    /** Loads the plugin at pluginPath as its plugin.yml says and enables it. */
    @SuppressWarnings("unchecked")
    public Server(Path pluginPath, PrintStream out) throws Exception {
        this.out = out;
        console = message -> out.println(PlainTextComponentSerializer.plainText().serialize(message));
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginPath.toUri().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, command) -> commands.put(name, new PluginCommand((String) command.get("usage"))));

        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only level and message; a Paper console line also shows the time and the
                // plugin's name.
                out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setPluginManager(new PluginManager());
        // Only main and commands are read; Paper also requires name and version in plugin.yml.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(logger, commands);
        plugin.onEnable();
    }

    /**
     * Runs console lines until "stop" or the end of input, then waits for the threads that the
     * plugin started while handling them.
     */
    public void run(BufferedReader in) throws InterruptedException {
        ThreadGroup group = new ThreadGroup("server");
        Thread console = new Thread(group, () -> {
            try {
                for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
                    try {
                        handle(line.trim().split("\\s+"));
                    } catch (Exception e) {
                        out.println("Error: " + e);
                    }
                }
            } catch (IOException e) {
                out.println("Error: " + e);
            }
        }, "Server thread");
        console.start();
        console.join();
        Thread[] left = new Thread[group.activeCount() + 1];
        for (int i = group.enumerate(left); i-- > 0; ) {
            left[i].join();
        }
    }

    private void handle(String[] words) throws ReflectiveOperationException {
        if (words[0].equals("setblock")) {
            block(words, 1).setType(Material.valueOf(words[4].toUpperCase(Locale.ROOT)));
        } else if (words[0].equals("break")) {
            // As on a real server, the event comes before the block is removed, and a cancelled
            // break leaves the block.
            Block block = block(words, 2);
            // The break goes through for any name, online or not, and drops no items.
            BlockBreakEvent event = new BlockBreakEvent(block, new Player(words[1], world));
            Bukkit.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                block.setType(Material.AIR);
            }
        } else if (commands.containsKey(words[0])) {
            // Only names under commands work; Paper also registers aliases and a plugin:name form.
            commands.get(words[0]).execute(console, words[0], Arrays.copyOfRange(words, 1, words.length));
        } else if (!words[0].isEmpty()) {
            out.println("Unknown command");
        }
    }

    private Block block(String[] words, int from) {
        return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    public static void main(String[] args) throws Exception {
        new Server(Path.of(args[0]), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
    }
}
