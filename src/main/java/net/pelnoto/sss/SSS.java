/*
 * Watches block breaks for registered ore blocks, flood-fills the connected vein of the same block
 * around the broken one, and posts a Discord embed about the find to a webhook URL set at runtime
 * by command. The break event drives control: onBlockBreak looks the block up in the static
 * registry, scanVeinBlocks collects vein coordinates as "x,y,z" strings, and reportOreVein drops
 * veins that overlap an earlier report before building the JSON and sending it on a new thread.
 * The webhook URL, the reported-vein map and the statistics are static and shared between the
 * server thread and the sender threads. Until /setwebhook succeeds, finds are still marked as
 * reported but are only written to the server log.
 */
package net.pelnoto.sss;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * dcwebhookxray - Ore Vein Logger
 * Detects when players mine ore veins and sends detailed Discord webhooks
 * 
 * Sends: Ore type, vein size, location, player name
 */
public class SSS extends JavaPlugin implements Listener {

    // ==================== CONFIGURATION ====================
    
    public static final String PLUGIN_ID = "dcwebhookxray";
    public static final String VERSION = "1.0.0";
    
    /**
     * Written by handleWebhookCommand and read by reportOreVein and the sender threads; null or
     * empty means notifications are off.
     */
    private static volatile String webhookUrl = null;
    // Shared HTTP client (created once, reused for all webhooks)
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .build();
    /**
     * Compared with >= in buildDiscordEmbed and also applied to ancient debris, so a 4-block
     * diamond vein is not rare but a 5-block one is.
     */
    private static final int RARE_VEIN_THRESHOLD = 5;  // Vein of 5+ diamonds/emeralds is rare
    
    // Data structures
    private static final Map<String, Set<String>> reportedVeins = new ConcurrentHashMap<>();
    /**
     * Updated in reportOreVein only after the overlap check passes and only while a webhook URL is
     * set.
     */
    private static final MiningStatistics STATS = new MiningStatistics();
    /**
     * Keyed by the block key with the "minecraft:" namespace removed, and filled once by the
     * static block below before any event can arrive.
     */
    private static final OreRegistry ORE_REGISTRY = new OreRegistry();
    
    // ==================== ORE REGISTRY ====================
    
    static {
        // Plain and deepslate variants share a type, so they share a reportedVeins key, but the
        // vein scan follows only the exact block name.
        ORE_REGISTRY.register("diamond_ore", "diamond", "💎", "3447003");
        ORE_REGISTRY.register("deepslate_diamond_ore", "diamond", "💎", "3447003");
        
        ORE_REGISTRY.register("emerald_ore", "emerald", "💚", "65280");
        ORE_REGISTRY.register("deepslate_emerald_ore", "emerald", "💚", "65280");
        
        ORE_REGISTRY.register("coal_ore", "coal", "⬛", "2236962");
        ORE_REGISTRY.register("deepslate_coal_ore", "coal", "⬛", "2236962");
        
        ORE_REGISTRY.register("lapis_ore", "lapis", "🔷", "4291752");
        ORE_REGISTRY.register("deepslate_lapis_ore", "lapis", "🔷", "4291752");
        
        ORE_REGISTRY.register("redstone_ore", "redstone", "🔴", "16711680");
        ORE_REGISTRY.register("deepslate_redstone_ore", "redstone", "🔴", "16711680");
        
        // formatOreName removes both "_ore" and "nether_", so this entry displays as "Quartz".
        ORE_REGISTRY.register("nether_quartz_ore", "quartz", "⚪", "16777215");
        
        ORE_REGISTRY.register("gold_ore", "gold", "🟨", "16776960");
        ORE_REGISTRY.register("deepslate_gold_ore", "gold", "🟨", "16776960");
        
        ORE_REGISTRY.register("iron_ore", "iron", "⚙️", "9671571");
        ORE_REGISTRY.register("deepslate_iron_ore", "iron", "⚙️", "9671571");
        
        ORE_REGISTRY.register("copper_ore", "copper", "🧡", "13388768");
        ORE_REGISTRY.register("deepslate_copper_ore", "copper", "🧡", "13388768");
        
        // No "_ore" suffix to strip, so the display name becomes "Ancient Debris".
        ORE_REGISTRY.register("ancient_debris", "ancient_debris", "🟫", "8355711");
    }
    
    // ==================== LIFECYCLE ====================
    
    @Override
    public void onEnable() {
        getLogger().info("[" + PLUGIN_ID.toUpperCase() + "] ⛏️ Ore Vein Logger v" + VERSION + " Started!");
        getLogger().info("[" + PLUGIN_ID.toUpperCase() + "] Tracking " + ORE_REGISTRY.getOreCount() + " ore types");
        
        // Register event listener for block break
        Bukkit.getPluginManager().registerEvents(this, this);
        
        // Register commands
        getCommand("setwebhook").setExecutor((sender, command, label, args) -> {
            // Returning false lets Bukkit also show the command's usage message.
            if (args.length < 1) {
                sender.sendMessage(Component.text("Usage: /setwebhook <webhook_url>").color(NamedTextColor.RED));
                return false;
            }
            // Arguments are rejoined with spaces before trimming; handleWebhookCommand returns 1
            // on success, which becomes true here.
            return handleWebhookCommand(String.join(" ", args), sender) == 1;
        });
        
        getLogger().info("[" + PLUGIN_ID.toUpperCase() + "] ✓ Ready! Use /setwebhook <url> to enable Discord notifications");
    }
    
    // ==================== EVENT HANDLING ====================
    
    /**
     * Handle block break event to detect ore vein mining
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // MONITOR priority with ignoreCancelled means this runs after other handlers and only for
        // breaks that were not cancelled.
        Block block = event.getBlock();
        // For example "minecraft:diamond_ore" becomes "diamond_ore", matching the registry keys.
        String blockName = block.getType().getKey().toString().replace("minecraft:", "");
        
        // Null for any block not registered, so ordinary blocks end here.
        OreInfo oreInfo = ORE_REGISTRY.getOreInfo(blockName);
        if (oreInfo != null) {
            // Scan vein (even if size is 1 - single finds are logged too)
            scanVeinBlocks(event.getPlayer().getWorld(), 
                block.getLocation().getBlockX(), 
                block.getLocation().getBlockY(), 
                block.getLocation().getBlockZ(), 
                blockName, event.getPlayer().getName(), oreInfo);
        }
    }
    
    /**
     * Scan all connected ores of the same type using BFS (iterative, prevents stack overflow)
     */
    private void scanVeinBlocks(World world, int startX, int startY, int startZ, String blockName, String playerName, OreInfo oreInfo) {
        // veinBlocks holds every matching position found, start included; checked holds positions
        // whose neighbours have been examined.
        Set<String> veinBlocks = new HashSet<>();
        Set<String> checked = new HashSet<>();
        Queue<int[]> toCheck = new LinkedList<>();
        
        // The start position is seeded directly rather than read from the world, since the event
        // fires while the block is still in place.
        toCheck.add(new int[]{startX, startY, startZ});
        veinBlocks.add(startX + "," + startY + "," + startZ);
        
        while (!toCheck.isEmpty()) {
            int[] current = toCheck.poll();
            int x = current[0], y = current[1], z = current[2];
            
            String key = x + "," + y + "," + z;
            // Skips a position already expanded, so each position's neighbours are read at most
            // once.
            if (checked.contains(key)) continue;
            checked.add(key);
            
            // Check 6 neighbors
            int[][] neighbors = {
                {x+1, y, z}, {x-1, y, z},
                {x, y+1, z}, {x, y-1, z},
                {x, y, z+1}, {x, y, z-1}
            };
            
            // The search has no size limit; it stops only when no unvisited matching neighbour
            // remains.
            for (int[] neighbor : neighbors) {
                String nKey = neighbor[0] + "," + neighbor[1] + "," + neighbor[2];
                if (!checked.contains(nKey)) {
                    // Reads the live world on the thread that delivered the event.
                    Block nBlock = world.getBlockAt(neighbor[0], neighbor[1], neighbor[2]);
                    String nBlockName = nBlock.getType().getKey().toString().replace("minecraft:", "");
                    
                    // Names must match exactly, so an iron_ore block touching deepslate_iron_ore
                    // is not counted. Example: a broken block with two touching diamond_ore
                    // blocks, one of which touches a third, gives a vein of 4.
                    if (nBlockName.equals(blockName) && !veinBlocks.contains(nKey)) {
                        // Adding to veinBlocks before enqueueing keeps a block from being queued
                        // twice when several neighbours reach it.
                        veinBlocks.add(nKey);
                        toCheck.add(neighbor);
                    }
                }
            }
        }
        
        // Log this find (even if it's just 1 block)
        reportOreVein(playerName, oreInfo, veinBlocks.size(), startX, startY, startZ, world.getName(), veinBlocks);
    }
    
    /**
     * Report ore vein/single ore to Discord
     */
    private void reportOreVein(String playerName, OreInfo oreInfo, int veinSize, int x, int y, int z, String world, Set<String> veinBlocks) {
        // One entry per player, ore type and world holds every block reported so far. Breaking the
        // next block of a reported vein rescans what remains, which overlaps the stored set, so
        // nothing is sent again. For example, a reported vein of 4 leaves 3 blocks, and each later
        // break finds them in the stored set.
        String key = playerName + "|" + oreInfo.type + "|" + world;
        
        Set<String> previouslyReported = reportedVeins.get(key);
        // A single shared coordinate suppresses the whole report. Example: a reported vein at
        // 0,10,0 and 1,10,0 blocks any later scan that still contains 1,10,0.
        if (previouslyReported != null) {
            for (String block : veinBlocks) {
                if (previouslyReported.contains(block)) {
                    return; // Overlaps a reported vein
                }
            }
        }
        
        // Coordinates are stored even when no webhook is set, so finds made before /setwebhook are
        // not sent later.
        reportedVeins.computeIfAbsent(key, k -> new HashSet<>()).addAll(veinBlocks);
        
        // Checked after storing, so an unconfigured server still records the vein.
        if (webhookUrl == null || webhookUrl.isEmpty()) {
            String msg = veinSize == 1 ? "found 1 block of " : "found " + veinSize + " blocks of ";
            getLogger().info("[" + PLUGIN_ID + "] ℹ️ Webhook not configured, skipping: " + playerName + " " + msg + oreInfo.displayName);
            return;
        }
        
        // Record stats
        STATS.recordOreFind(playerName, oreInfo.type, veinSize, veinSize);
        
        // Send webhook on background thread (won't block server)
        new Thread(() -> {
            try {
                String payload = buildDiscordEmbed(playerName, oreInfo, veinSize, x, y, z, world);
                
                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(webhookUrl))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(payload))
                    .timeout(Duration.ofSeconds(10))
                    .build();
                
                // Blocks this sender thread until a response arrives or the 10-second connect or
                // request timeout expires.
                HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
                
                // Any 2xx status counts as delivered; other statuses are logged with their code.
                if (response.statusCode() >= 200 && response.statusCode() < 300) {
                    String veinMsg = veinSize == 1 ? "1 block" : veinSize + " blocks";
                    // Example: size 12 gives the single fire, 6 gives the gem, and 5 or less gives
                    // the check mark.
                    String reaction = veinSize > 20 ? "🤯" :
                                     veinSize > 15 ? "🔥🔥" :
                                     veinSize > 10 ? "🔥" :
                                     veinSize > 5 ? "💎" : "✓";
                    
                    getLogger().info("[" + PLUGIN_ID + "] " + reaction + " Reported: " + playerName + " mined " + veinMsg + " of " + oreInfo.displayName + " @ " + x + " " + y + " " + z);
                } else {
                    getLogger().warning("[" + PLUGIN_ID + "] ✗ Webhook failed: HTTP " + response.statusCode());
                }
            } catch (Exception e) {
                // Catches timeouts, I/O errors and a malformed URL from URI.create, logging only
                // the message.
                getLogger().warning("[" + PLUGIN_ID + "] ✗ Webhook error: " + e.getMessage());
            }
        }, "dcwebhookxray-Webhook-Thread").start();
    }
    
    /**
     * Build Discord embed JSON payload
     */
    private String buildDiscordEmbed(String playerName, OreInfo oreInfo, int veinSize, int x, int y, int z, String world) {
        // Example: 5 emerald blocks is rare; 8 gold blocks is not, since gold is not one of the
        // three types.
        boolean isRare = (oreInfo.type.equals("diamond") || 
                         oreInfo.type.equals("emerald") || 
                         oreInfo.type.equals("ancient_debris")) 
                         && veinSize >= RARE_VEIN_THRESHOLD;
        
        // Build title
        String titleText = oreInfo.emoji + " " + oreInfo.displayName + " Vein Found!";
        
        // Build description with dramatic flair based on vein size
        String veinDescribe;
        // Size bands are 1, 2 to 3, 4 to 6, 7 to 10, 11 to 15, 16 to 20 and over 20; a size of 8
        // reads "broke into a nice vein".
        if (veinSize == 1) {
            veinDescribe = "just spotted a single block of " + oreInfo.displayName;
        } else if (veinSize <= 3) {
            veinDescribe = "found a small vein with " + veinSize + " blocks of " + oreInfo.displayName;
        } else if (veinSize <= 6) {
            veinDescribe = "mined out a solid vein of " + veinSize + " " + oreInfo.displayName + " blocks";
        } else if (veinSize <= 10) {
            veinDescribe = "broke into a nice vein with " + veinSize + " blocks of " + oreInfo.displayName + " 🎉";
        } else if (veinSize <= 15) {
            veinDescribe = "hit the motherload! Mined " + veinSize + " " + oreInfo.displayName + " blocks! 🔥";
        } else if (veinSize <= 20) {
            veinDescribe = "MASSIVE vein! Found " + veinSize + " " + oreInfo.displayName + " blocks! 🔥🔥";
        } else {
            veinDescribe = "INSANE VEIN!! " + veinSize + " " + oreInfo.displayName + " blocks!! 🔥🔥🔥";
        }
        
        // Appended after the size phrase, so a rare find's description ends with this sentence.
        String rareMsg = isRare ? " ✨ That's a RARE find!" : "";
        String description = playerName + " " + veinDescribe + rareMsg;
        
        // Color logic
        String borderColor = isRare ? "16776960" : oreInfo.color;
        
        // Timestamp
        String timestamp = Instant.now().toString();
        
        // Build JSON payload
        StringBuilder json = new StringBuilder();
        // The JSON is built by hand; title, description and author name pass through escapeJson,
        // and the remaining values are appended as they are.
        json.append("{\"embeds\":[{");
        json.append("\"title\":\"").append(escapeJson(titleText)).append("\",");
        json.append("\"description\":\"").append(escapeJson(description)).append("\",");
        // Written unquoted, so the color string must hold decimal digits for the payload to parse.
        json.append("\"color\":").append(borderColor).append(",");
        json.append("\"author\":{");
        json.append("\"name\":\"").append(escapeJson(playerName)).append("\",");
        json.append("\"icon_url\":\"https://minotar.net/avatar/").append(playerName).append("/128\"");
        json.append("},");
        json.append("\"fields\":[");
        json.append("{\"name\":\"Type\",\"value\":\"").append(oreInfo.emoji).append(" ").append(oreInfo.displayName);
        if (isRare) json.append(" ⭐ RARE");
        json.append("\",\"inline\":true},");
        // Plural suffix: 1 gives "1 block", 3 gives "3 blocks".
        json.append("{\"name\":\"Vein Size\",\"value\":\"").append(veinSize).append(" block").append(veinSize > 1 ? "s" : "").append("\",\"inline\":true},");
        json.append("{\"name\":\"Location\",\"value\":\"X: ").append(x).append(" | Y: ").append(y).append(" | Z: ").append(z).append("\",\"inline\":false},");
        json.append("{\"name\":\"World\",\"value\":\"").append(world).append("\",\"inline\":true}");
        json.append("],");
        json.append("\"footer\":{\"text\":\"Ore Logger • ").append(world).append("\"},");
        // Instant.toString gives an ISO-8601 UTC time, the form Discord embed timestamps take.
        json.append("\"timestamp\":\"").append(timestamp).append("\"");
        json.append("}]}");
        
        return json.toString();
    }
    
    /**
     * Escape JSON strings
     */
    private String escapeJson(String str) {
        // Null becomes an empty string rather than the text "null".
        if (str == null) return "";
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example a"b becomes a\"b.
        return str.replace("\\", "\\\\")
                  .replace("\"", "\\\"")
                  .replace("\n", "\\n")
                  .replace("\r", "\\r")
                  .replace("\t", "\\t");
    }
    
    /**
     * Command: /setwebhook <url>
     */
    private int handleWebhookCommand(String url, CommandSender sender) {
        // Trimming removes spaces left by joining the arguments.
        String trimmedUrl = url.trim();
        
        // Validation
        if (trimmedUrl.isEmpty()) {
            sender.sendMessage(Component.text("❌ Usage: /setwebhook <url>").color(NamedTextColor.RED));
            return 0;
        }
        
        // Only the scheme prefix is checked; anything after it is accepted.
        if (!trimmedUrl.startsWith("https://") && !trimmedUrl.startsWith("http://")) {
            sender.sendMessage(Component.text("❌ URL must start with http:// or https://").color(NamedTextColor.RED));
            return 0;
        }
        
        // Replaces any earlier URL; the value lives only in this static field.
        webhookUrl = trimmedUrl;
        // The webhook URL contains its access token, so it is not logged
        getLogger().info("[" + PLUGIN_ID + "] ✓ Webhook configured");
        sender.sendMessage(Component.text("✓ Webhook URL configured successfully!").color(NamedTextColor.GREEN));
        // 1 signals success and 0 a rejected URL, matching the check in the command executor.
        return 1;
    }
    
    // ==================== DATA CLASSES ====================
    
    /**
     * Ore information wrapper
     */
    static class OreInfo {
        /**
         * Registry key with the namespace already removed.
         */
        String itemName;        // "diamond_ore"
        String type;            // "diamond"
        String displayName;     // "Diamond"
        String emoji;
        String color;           // Discord color (decimal)
        
        OreInfo(String itemName, String type, String emoji, String color) {
            this.itemName = itemName;
            this.type = type;
            this.emoji = emoji;
            this.color = color;
            // Derived from itemName, so both variants of an ore get the same display name.
            this.displayName = formatOreName(itemName);
        }
        
        /**
         * Format item name to display name
         */
        private static String formatOreName(String itemName) {
            // Example: "deepslate_diamond_ore" loses "_ore" to give "deepslate_diamond", then
            // "deepslate_" to give "diamond". The order matters only in that "_ore" must be a
            // suffix match.
            String result = itemName
                .replace("_ore", "")
                .replace("deepslate_", "")
                .replace("nether_", "")
                .replace("_", " ")
                .trim();
            
            // Capitalize each word
            String[] words = result.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String word : words) {
                if (word.length() > 0) {
                    // Upper-cases the first letter and lower-cases the rest, so "ancient debris"
                    // becomes "Ancient Debris".
                    sb.append(word.substring(0, 1).toUpperCase())
                      .append(word.substring(1).toLowerCase())
                      .append(" ");
                }
            }
            // Trimming drops the trailing space added after the last word.
            return sb.toString().trim();
        }
    }
    
    /**
     * Ore registry - holds information about all ores
     */
    static class OreRegistry {
        /**
         * A plain HashMap, written only during the static initializer and read afterwards.
         */
        private final Map<String, OreInfo> oreRegistry = new HashMap<>();
        
        void register(String itemName, String type, String emoji, String color) {
            // Registering the same item name again replaces the earlier entry.
            oreRegistry.put(itemName, new OreInfo(itemName, type, emoji, color));
        }
        
        boolean isOre(String itemName) {
            return oreRegistry.containsKey(itemName);
        }
        
        OreInfo getOreInfo(String itemName) {
            // Returns null for unregistered names, which onBlockBreak treats as "not an ore".
            return oreRegistry.get(itemName);
        }
        
        int getOreCount() {
            return oreRegistry.size();
        }
    }
    
    /**
     * Mining statistics
     */
    static class MiningStatistics {
        private final Map<String, PlayerStats> playerStats = new ConcurrentHashMap<>();
        
        void recordOreFind(String playerName, String oreType, int blockCount, int itemCount) {
            // computeIfAbsent creates one PlayerStats per player name on that player's first
            // recorded find.
            playerStats.computeIfAbsent(playerName, k -> new PlayerStats(playerName))
                      .addOreFind(oreType, blockCount, itemCount);
        }
    }
    
    /**
     * Per-player statistics
     */
    static class PlayerStats {
        String playerName;
        int totalOresFound;
        int totalBlocksMined;
        
        PlayerStats(String playerName) {
            this.playerName = playerName;
        }
        
        void addOreFind(String oreType, int blockCount, int itemCount) {
            // One count per reported vein, plus its size in blocks. Example: reports of 4 and then
            // 2 blocks give 2 finds and 6 blocks.
            totalOresFound++;
            totalBlocksMined += blockCount;
        }
    }
}
