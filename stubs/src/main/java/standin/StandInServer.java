// The stand-in server: the host's part of a Bukkit server and no more, to run AuctionChest without Minecraft.
// It loads the plugin from its plugin.yml beside a plugin named Vault and an in-memory economy, then does one
// action a line (README.md lists them), printing what each player is told as "[name] message". It keeps one
// world of blocks in memory, and carries out no vanilla item moves.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each input line goes through act, which splits it into words, dispatches on the first, reports a
 * bad or missing argument as a "? " line, and then runs the scheduler's pending tasks. Shared
 * state is the known players, the online map and the blocks keyed by their Location's string,
 * which place, break and chestAt all use. Plugin events go through call, which reports a
 * cancellation, and place and break fire theirs before changing anything. The constructor must
 * finish first: it registers Vault and the optional bank, collects the command labels and enables
 * the plugin.
 */
public class StandInServer extends Server {

    // The host's economy behind Vault: balances by player name, in memory
    static class Bank implements Economy {
        /**
         * Keyed by the name exactly as typed, so "money Alice 5" and "money alice" are two
         * accounts.
         */
        final Map<String, Double> balances = new HashMap<>();

        @Override
        public double getBalance(String name) {
            return balances.getOrDefault(name, 0.0);
        }

        @Override
        public void withdrawPlayer(String name, double amount) {
            // A withdrawal above the balance is skipped and leaves it unchanged: 5.0 less 7.0
            // stays 5.0.
            if (getBalance(name) >= amount) balances.put(name, getBalance(name) - amount);
        }

        @Override
        public void depositPlayer(String name, double amount) {
            // An unknown name starts from 0.0, so depositing 3 to a new name leaves 3.0.
            balances.put(name, getBalance(name) + amount);
        }
    }

    private final PrintStream out;
    private final World world = new World("world");
    private final Bank bank = new Bank();
    /**
     * Made on first mention and kept after quitting, so op and grant can come before join.
     */
    private final Map<String, Player> known = new HashMap<>();
    /**
     * Two Locations with the same coordinates give the same string key and so find the same block.
     */
    private final Map<String, Block> blocks = new HashMap<>();
    private final Set<String> labels = new HashSet<>(); // the plugin's commands and their aliases
    private final JavaPlugin plugin;

    // Loads and enables the plugin whose plugin.yml the loader holds, with plugins/ under root;
    // without economy, Vault is there but no economy is registered with it
    public StandInServer(File root, ClassLoader loader, boolean economy, PrintStream out) throws Exception {
        this.out = out;
        // Set first, so the plugin's calls to Bukkit while loading and in onEnable reach this
        // server.
        Bukkit.setServer(this);
        // It has only a name, so getPlugin("Vault") finds it; it is added but never enabled, so
        // its isEnabled stays false.
        JavaPlugin vault = new JavaPlugin() { };
        vault.init(this, new PluginDescriptionFile(new ByteArrayInputStream("name: Vault\nversion: stand-in".getBytes())), null);
        getPluginManager().addPlugin(vault);
        // Without this, getRegistration(Economy.class) gives null, which is how the plugin sees a
        // server without economy.
        if (economy) getServicesManager().register(Economy.class, bank);

        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        // Every command name and alias goes in lower case so that say can match a typed label
        // whatever its case; a command without aliases adds only its name.
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
            labels.add(command.getKey().toLowerCase());
            for (Object alias : (List<?>) command.getValue().getOrDefault("aliases", List.of())) labels.add(alias.toString().toLowerCase());
        }
        // The main class comes from the same loader and is built with its no-argument constructor.
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        // Only plugins/ is made here; the plugin's own folder is created by saveDefaultConfig.
        new File(root, "plugins").mkdirs();
        getPluginManager().addPlugin(plugin);
        getPluginManager().enablePlugin(plugin);
        // Prints disabled when onEnable turned the plugin off again, for example by calling
        // disablePlugin on itself.
        out.println(description.getName() + " " + description.getVersion() + (plugin.isEnabled() ? " enabled" : " disabled"));
    }

    // Does one action, then runs the scheduled tasks; false at stop
    public boolean act(String line) {
        // "  join  Alice " gives ["join", "Alice"]; a blank line gives [""], which the next check
        // skips.
        String[] w = line.trim().split("\\s+");
        // Blank and # lines return before runPending, so no scheduled task runs for them.
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        if (w[0].equals("stop")) {
            // Returns before runPending, so tasks still queued at stop never run.
            getPluginManager().disablePlugin(plugin);
            out.println("stopped");
            return false;
        }
        // A missing word throws ArrayIndexOutOfBoundsException, and a bad number or material name
        // throws an IllegalArgumentException; both end in the catch below and the action is
        // skipped.
        try {
            switch (w[0]) {
                case "join" -> {
                    Player player = known(w[1]);
                    online.put(player.getName().toLowerCase(), player);
                    // Printed before the event, so the join line comes ahead of anything the
                    // plugin tells the player.
                    out.println(player.getName() + " joined");
                    getPluginManager().callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    Player player = online(w[1]);
                    // The quit event fires while the player is still online and any chest is still
                    // open; only then does the window close and the player leave.
                    getPluginManager().callEvent(new PlayerQuitEvent(player));
                    player.closeInventory();
                    online.remove(player.getName().toLowerCase());
                    out.println(player.getName() + " left");
                }
                // op and grant take known players, online or not.
                case "op" -> known(w[1]).setOp(true);
                case "grant" -> known(w[1]).grant(w[2]);
                case "money" -> {
                    // With an amount it sets the balance, as "money Alice 12.5" does; without one
                    // it only prints it.
                    if (w.length > 2) bank.balances.put(w[1], Double.parseDouble(w[2]));
                    out.println(w[1] + " has " + bank.getBalance(w[1]));
                }
                // "give Alice diamond 3" adds 3 DIAMOND; the amount defaults to 1.
                case "give" -> online(w[1]).getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1));
                case "hold" -> online(w[1]).setHeldSlot(Integer.parseInt(w[2]));
                // Uses known, so an offline player's inventory can be shown too.
                case "inv" -> show(w[1], known(w[1]).getInventory());
                case "chest" -> show("chest", chestAt(w, 1).getInventory());
                // Splits again into at most three parts so the text keeps its own spacing: "say
                // Alice hi  there" passes "hi  there".
                case "say" -> say(online(w[1]), line.trim().split("\\s+", 3)[2]);
                case "place" -> place(online(w[1]), at(w, 2));
                case "break" -> breakBlock(online(w[1]), at(w, 2));
                case "open" -> {
                    Inventory chest = chestAt(w, 2).getInventory();
                    online(w[1]).openInventory(chest);
                    out.println(w[1] + " opened a chest of " + chest.getSize() + " slots");
                }
                case "click" -> {
                    Player player = online(w[1]);
                    InventoryView view = view(player);
                    int raw = Integer.parseInt(w[2]);
                    // Raw slots count the top inventory first and then the player's 36: with a
                    // 27-slot chest, 0–26 are the chest and 27–62 the player's, and -999 is a
                    // click outside.
                    if (raw != InventoryView.OUTSIDE && (raw < 0 || raw >= view.getTopInventory().getSize() + 36)) throw new IllegalArgumentException("no raw slot " + raw);
                    ClickType click = ClickType.valueOf(w.length > 3 ? w[3].toUpperCase() : "LEFT");
                    // Without an action word it follows the click: a shift click moves to the
                    // other inventory, a left click picks up all, and anything else, such as
                    // "click Alice 3 right", picks up half.
                    InventoryAction action = w.length > 4 ? InventoryAction.valueOf(w[4].toUpperCase())
                            : click.isShiftClick() ? InventoryAction.MOVE_TO_OTHER_INVENTORY : click.isLeftClick() ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
                    // When not cancelled, nothing is moved; only this note is printed.
                    if (call(new InventoryClickEvent(view, raw, player, click, action))) out.println("(the click is left to vanilla, which the stand-in does not carry out)");
                }
                case "drag" -> {
                    // Sorted and without repeats: "drag Alice 5 3 5" gives {3, 5}.
                    TreeSet<Integer> slots = new TreeSet<>();
                    for (int i = 2; i < w.length; i++) slots.add(Integer.parseInt(w[i]));
                    if (call(new InventoryDragEvent(view(online(w[1])), slots))) out.println("(the drag is left to vanilla, which the stand-in does not carry out)");
                }
                default -> out.println("? no action " + w[0]);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("? " + line.trim() + ": " + e.getMessage());
        }
        // Runs after every action, failed or not, so a task of any delay has run before the next
        // line is read.
        getScheduler().runPending();
        return true;
    }

    private Player known(String name) {
        // New players start at 0, 64, 0 in the one world and print their messages to out.
        return known.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 64, 0), out));
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private InventoryView view(Player player) {
        if (player.getOpenInventory() == null) throw new IllegalArgumentException(player.getName() + " has no chest open");
        return player.getOpenInventory();
    }

    private Location at(String[] w, int i) {
        // Three whole numbers from index i: at(w, 2) on "place Alice 1 64 -2" gives 1, 64, -2.
        return new Location(world, Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private Chest chestAt(String[] w, int i) {
        Block block = blocks.get(at(w, i).toString());
        // An empty spot and a block that is not a chest give the same error.
        if (block == null || !(block.getState() instanceof Chest chest)) throw new IllegalArgumentException("no chest there");
        return chest;
    }

    // Calls the event; false, and said, when the plugin cancelled it
    private boolean call(Event event) {
        getPluginManager().callEvent(event);
        // Cancellation is read after every handler has run.
        if (event.isCancelled()) out.println("(" + event.getClass().getSimpleName() + " cancelled)");
        return !event.isCancelled();
    }

    private void show(String who, Inventory inventory) {
        boolean empty = true;
        // Only filled slots print, and "nothing" is printed when every slot is null.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) continue;
            out.println(who + " slot " + i + ": " + inventory.getItem(i));
            empty = false;
        }
        if (empty) out.println(who + ": nothing");
    }

    // A line starting with / is a command for the plugin that names it, anything else goes to the chat
    private void say(Player player, String text) {
        if (!text.startsWith("/")) {
            // An uncancelled chat line goes to every online player, the speaker included, as
            // "<name> text".
            if (call(new AsyncPlayerChatEvent(player, text))) online.values().forEach(to -> to.sendMessage("<" + player.getName() + "> " + text));
            return;
        }
        // "/Auction sell 5" gives the label "Auction" and the args ["sell", "5"].
        String[] words = text.substring(1).split("\\s+");
        if (!labels.contains(words[0].toLowerCase()) || !plugin.isEnabled()) {
            out.println("? no enabled plugin has the command " + words[0]);
            return;
        }
        try {
            // The label is passed as typed and the boolean result is not used, so no usage text is
            // printed here.
            plugin.onCommand(player, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            // Logged so that the action ends normally and the tasks after it still run.
            Logger.getLogger("Minecraft").log(Level.SEVERE, "The command " + text + " of " + player.getName() + " threw", e);
        }
    }

    // Places the held item as a block; a chest beside a single chest joins it into a double chest
    private void place(Player player, Location at) {
        ItemStack hand = player.getItemInHand();
        if (hand == null) throw new IllegalArgumentException(player.getName() + " holds nothing");
        // An occupied spot is refused before any event fires.
        if (blocks.containsKey(at.toString())) throw new IllegalArgumentException("a block is there already");
        Block block = new Block(at, hand.getType());
        // A cancelled place returns before anything changes, so the blocks and the hand stay as
        // they were.
        if (!call(new BlockPlaceEvent(block, hand, player))) return;
        blocks.put(at.toString(), block);
        // Takes one from the stack in hand, so 3 becomes 2; at 0 the hand is emptied.
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() == 0) player.setItemInHand(null);
        out.println(player.getName() + " placed a " + block.getType());
        if (!(block.getState() instanceof Chest chest)) return;
        // Looks at x-1, x+1, z-1 and z+1 on the same level, in that order, and joins the first
        // chest still holding 27 slots, that is, one not yet paired.
        for (int[] d : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
            Block next = blocks.get(new Location(world, at.getX() + d[0], at.getY(), at.getZ() + d[1]).toString());
            if (next != null && next.getState() instanceof Chest other && other.getInventory().getSize() == 27) {
                // A negative offset passes the neighbour first and a positive one passes the new
                // chest first, so the chest at the lower coordinate always comes first.
                if (d[0] + d[1] < 0) new DoubleChest(other, chest);
                else new DoubleChest(chest, other);
                out.println("it joins the chest beside it into a double chest");
                return;
            }
        }
    }

    // Breaks the block; the other half of a double chest keeps its own 27 slots, the broken half's items are gone
    private void breakBlock(Player player, Location at) {
        Block block = blocks.get(at.toString());
        if (block == null) throw new IllegalArgumentException("no block there");
        // A cancelled break returns before the block is removed.
        if (!call(new BlockBreakEvent(block, player))) return;
        blocks.remove(at.toString());
        out.println(player.getName() + " broke a " + block.getType());
        // Only a paired chest is split; a single chest's items go with its block.
        if (block.getState() instanceof Chest chest && chest.getInventory().getHolder() instanceof DoubleChest pair) {
            Chest other = (Chest) (pair.getLeftSide() == chest ? pair.getRightSide() : pair.getLeftSide());
            // The first side's items are slots 0–26 of the pair's inventory and the other's 27–53,
            // so breaking the first copies 27–53 into the survivor's new slots 0–26.
            int from = other == pair.getLeftSide() ? 0 : 27;
            // A fresh 27-slot inventory held by the survivor makes it single again, so a chest
            // placed later can pair with it.
            other.setInventory(new Inventory(InventoryType.CHEST, 27, other));
            for (int i = 0; i < 27; i++) other.getInventory().setItem(i, pair.getInventory().getItem(from + i));
        }
    }

    // java -jar standin-server.jar [--no-economy] plugin.jar, with plugins/ in the working folder
    public static void main(String[] args) throws Exception {
        // The plugin jar is the last argument, and the parent loader lets the plugin see these
        // Bukkit classes.
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[args.length - 1]).toURI().toURL()}, StandInServer.class.getClassLoader());
        // UTF-8 with autoflush, so each line appears at once.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), loader, !Arrays.asList(args).contains("--no-economy"), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!server.act(line)) return;
        }
        // At end of input without a stop line, stop still runs, so the plugin is disabled.
        server.act("stop");
    }
}
