/*
 * Checks the plugin's console output and webhook messages end to end. Each test passes console
 * lines such as setblock, break and setwebhook to run, which builds a new Server from
 * target/classes, feeds it the lines and returns what it printed. Meanwhile the DiscordWebhook
 * server opened in startDiscord collects each body it receives in DISCORD_OUT, which
 * discordPrinted returns. Every webhook URL in the tests points at that server's port on
 * 127.0.0.1.
 */
package net.pelnoto.sss;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import stub.DiscordWebhook;
import stub.Server;

/**
 * Drives the plugin through the server stand-in with console lines, as a user does, and receives
 * its webhooks with the Discord stand-in. SSS keeps the webhook URL and the reported veins for the
 * life of the class, so the tests run in order: the one without a webhook comes first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SSSTest {
    /**
     * Emptied at the start of each run, so it holds only the last run's webhook bodies; in
     * failedDeliveryIsLogged only the second run's remain.
     */
    private static final ByteArrayOutputStream DISCORD_OUT = new ByteArrayOutputStream();
    private static HttpServer discord;
    private static String webhooks;

    @BeforeAll
    static void startDiscord() throws Exception {
        discord = DiscordWebhook.start(0, new PrintStream(DISCORD_OUT, true, UTF_8));
        // Uses the port actually bound, since port 0 lets the system choose; tests append an id
        // and token such as 1/t.
        webhooks = "http://127.0.0.1:" + discord.getAddress().getPort() + "/api/webhooks/";
    }

    @AfterAll
    static void stopDiscord() {
        discord.stop(0);
    }

    /** Stands for a region protection plug-in that refuses every break. */
    public static class Protection implements Listener {
        @EventHandler
        public void onBlockBreak(BlockBreakEvent event) {
            // Runs at the default NORMAL priority and cancels unconditionally, so Server.handle
            // leaves the block in place and the test expects nothing reported or sent.
            event.setCancelled(true);
        }
    }

    private static String run(String... lines) throws Exception {
        // An anonymous Listener has no @EventHandler methods, so registering it changes nothing
        // and both overloads share one path.
        return run(new Listener() { }, lines);
    }

    /** Starts the plugin from target/classes beside another listener, runs the lines, and returns what the server printed. */
    private static String run(Listener other, String... lines) throws Exception {
        DISCORD_OUT.reset();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call gets a fresh world where every block is air and a fresh PluginManager in
        // Bukkit, and the constructor enables the plugin, so the listener registered next runs
        // after, within a priority, anything the plugin registered then.
        Server server = new Server(Path.of("target/classes"), new PrintStream(out, true, UTF_8));
        Bukkit.getPluginManager().registerEvents(other, null);
        // Returns only after the console thread and every thread in its group end, so webhook
        // bodies are in DISCORD_OUT when a test reads them.
        server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return out.toString(UTF_8);
    }

    private static String discordPrinted() {
        return DISCORD_OUT.toString(UTF_8);
    }

    @Test
    @Order(1)
    void startLogsBannerAndOreCount() throws Exception {
        // With no lines the console loop ends at once, so the expected text is only what the
        // plugin logged while being enabled.
        assertEquals("[INFO] [DCWEBHOOKXRAY] ⛏️ Ore Vein Logger v1.0.0 Started!\n"
            + "[INFO] [DCWEBHOOKXRAY] Tracking 18 ore types\n"
            + "[INFO] [DCWEBHOOKXRAY] ✓ Ready! Use /setwebhook <url> to enable Discord notifications\n", run());
    }

    @Test
    @Order(2)
    void miningWithoutWebhookIsLoggedAndSkipped() throws Exception {
        // The three diamond blocks touch as one vein, so breaking 1 10 0 logs 3 blocks; the stone
        // break comes last and endsWith shows it logs nothing.
        String log = run("setblock 0 10 0 diamond_ore", "setblock 1 10 0 diamond_ore", "setblock 1 11 0 diamond_ore",
            "break steve 1 10 0", "setblock 5 5 5 stone", "break steve 5 5 5");
        assertTrue(log.endsWith("] ℹ️ Webhook not configured, skipping: steve found 3 blocks of Diamond\n"), log);
        assertEquals("", discordPrinted());
    }

    @Test
    @Order(3)
    void setWebhookChecksItsArgument() throws Exception {
        String log = run("setwebhook", "setwebhook ftp://x", "setblock 0 0 0 coal_ore", "break steve 0 0 0",
            "setwebhook " + webhooks + "1/secret");
        // Each refused argument is followed by the usage that PluginCommand prints when the
        // executor returns false, so this also checks that both refusals return false.
        assertTrue(log.contains("\nUsage: /setwebhook <webhook_url>\n/setwebhook <webhook_url>\n"
            + "❌ URL must start with http:// or https://\n/setwebhook <webhook_url>\n"
            + "[INFO] [dcwebhookxray] ℹ️ Webhook not configured, skipping: steve found 1 block of Coal\n"
            + "[INFO] [dcwebhookxray] ✓ Webhook configured\n✓ Webhook URL configured successfully!\n"), log);
        assertFalse(log.contains("secret"), log);
    }

    @Test
    @Order(4)
    void miningWithWebhookSendsEachVeinOnce() throws Exception {
        String refused = run(new Protection(), "setwebhook " + webhooks + "1/t", "setblock 0 10 0 diamond_ore", "break alex 0 10 0");
        assertFalse(refused.contains("Reported"), refused);
        assertEquals("", discordPrinted());
        // The deepslate block is a vein of its own; breaking it between two blocks of the first
        // vein must not send the first vein again.
        String log = run("setwebhook " + webhooks + "1/t",
            "setblock 0 10 0 diamond_ore", "setblock 0 11 0 diamond_ore", "setblock 0 12 0 diamond_ore",
            "setblock 1 10 0 deepslate_diamond_ore", "setblock -1 10 0 stone",
            "break alex 0 10 0", "break alex 1 10 0", "break alex 0 11 0", "break alex -1 10 0");
        // Trace: 0 10 0 reports the three-block vein, 1 10 0 sends the deepslate block as a
        // one-block vein, and 0 11 0 and the stone send nothing.
        assertTrue(log.contains("] ✓ Reported: alex mined 3 blocks of Diamond @ 0 10 0\n"), log);
        String sent = discordPrinted();
        assertTrue(sent.contains("embed:\n  title: 💎 Diamond Vein Found!\n"
            + "  description: alex found a small vein with 3 blocks of Diamond\n  color: 3447003\n"
            + "  Type: 💎 Diamond\n  Vein Size: 3 blocks\n  Location: X: 0 | Y: 10 | Z: 0\n  World: world\n"), sent);
        assertTrue(sent.contains("  description: alex just spotted a single block of Diamond\n"), sent);
        // split gives one piece more than there are embed: markers, since fields always follow the
        // last one: two embeds, three pieces.
        assertEquals(2, sent.split("embed:").length - 1, sent);
    }

    @Test
    @Order(5)
    void embedMarksRareVeinsAndSingleBlocks() throws Exception {
        run("setwebhook " + webhooks + "1/t", "setblock 5 0 5 emerald_ore", "setblock 5 1 5 emerald_ore",
            "setblock 5 2 5 emerald_ore", "setblock 5 3 5 emerald_ore", "setblock 5 4 5 emerald_ore", "break alex 5 0 5",
            "setblock 9 9 9 iron_ore", "break alex 9 9 9");
        String sent = discordPrinted();
        assertTrue(sent.contains("RARE find!\n  color: 16776960\n  Type: 💚 Emerald ⭐ RARE\n  Vein Size: 5 blocks\n"), sent);
        assertTrue(sent.contains("  description: alex just spotted a single block of Iron\n  color: 9671571\n"
            + "  Type: ⚙️ Iron\n  Vein Size: 1 block\n"), sent);
    }

    @Test
    @Order(6)
    void failedDeliveryIsLogged() throws Exception {
        // The webhook threads read the URL when they send, so each URL gets a run of its own.
        String log = run("setwebhook " + webhooks.replace("/api/webhooks/", "/elsewhere/"),
            "setblock 0 0 0 gold_ore", "break alex 0 0 0")
            + run("setwebhook http://127.0.0.1:1/api/webhooks/1/t", "setblock 0 0 0 lapis_ore", "break alex 0 0 0");
        // DiscordWebhook answers the /elsewhere/ path with 404, and the plugin logs that status.
        assertTrue(log.contains("[WARNING] [dcwebhookxray] ✗ Webhook failed: HTTP 404\n"), log);
        // Nothing is expected to answer on port 1, so the send fails without a status; the text
        // after the prefix varies and goes unchecked.
        assertTrue(log.contains("[WARNING] [dcwebhookxray] ✗ Webhook error: "), log);
    }
}
