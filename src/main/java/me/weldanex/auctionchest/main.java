/*
 * Runs a chest-based auction house on a Bukkit server, paid through the Vault economy. Chests
 * placed from a marked chest item are recorded by a location string, and items shift-clicked from
 * a player's own inventory while such a chest is open are held as pending until that player types
 * a price in chat. Listing stamps three trailing lore lines on the item (a marker line, a price
 * line and a "by <seller>" line) and adds it to the chest. Clicks inside a recorded chest read
 * those lines back to charge the buyer, pay the seller and hand over a copy with the three lines
 * removed. Active auction counts and limits live in UUID-keyed maps that are serialized to the
 * data folder on disable and read back on enable, while the pending-sale state is matched by index
 * across the players list and the itemstack and inventory arrays.
 */
package me.weldanex.auctionchest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registers itself as its own event listener in onEnable, so the plugin instance receives every
 * handler below and also owns all the shared state they use.
 */
public class main extends JavaPlugin implements Listener {

    // Define everything
    private static final Logger log = Logger.getLogger("Minecraft");
    /**
     * Set by setupEconomy and used by all three purchase branches of onInventoryClick to check
     * balances, withdraw from the buyer and deposit to the seller.
     */
    public static Economy econ = null;
    public static Permission perms = null;
    public static Chat chat = null;
    
    /**
     * Holds, at the same index as the seller's name in players, the chest inventory the pending
     * item will be added to once a price is typed. The fixed capacity bounds how many sellers can
     * be pending at once.
     */
    Inventory[] inventory = new Inventory[10000]; // Internal Auction system
    /**
     * Holds each seller's pending item at the index matching players; the sell click fills a slot,
     * and the chat task or onDisable empties it.
     */
    ItemStack[] itemstack = new ItemStack[10000]; 
    ItemMeta[] itemmeta = new ItemMeta[10000];
    /**
     * Names of players who have a pending item awaiting a price in chat; a name's position here is
     * its index into inventory and itemstack, so removals must shift those arrays to match.
     */
    List<String> players = new ArrayList<>();
    /**
     * Names of players in clean mode, toggled by /auc clean; a click by them in an auction chest
     * empties the slot instead of buying.
     */
    List<String> removers = new ArrayList<>();
    /**
     * Names of sellers who asked, via /auc silent, not to get a message when someone buys from
     * them.
     */
    List<String> silenters = new ArrayList<>();
    /**
     * Counts chat price tasks scheduled but not yet run; each new task uses the count as its delay
     * in ticks so price messages are handled one per tick in arrival order.
     */
    Integer queue = 0;
    Integer queue2 = 0;
    
    /**
     * Permission nodes checked with hasPermission; get, reload, count, clean, silent and maxslots
     * also let operators through, while sell and buy do not check op.
     */
    public Permission get = new Permission("auctionchest.get");
    public Permission reload = new Permission("auctionchest.reload");
    public Permission count = new Permission("auctionchest.count");
    public Permission clean = new Permission("auctionchest.clean");
    public Permission sell = new Permission("auctionchest.sell");
    public Permission buy = new Permission("auctionchest.buy");
    public Permission silent = new Permission("auctionchest.silent");
    public Permission maxslots = new Permission("auctionchest.maxslots");
    
    // Data
    HashMap<Integer, String> data;
    /**
     * Maps a player UUID string to the number of items they currently have listed; raised when a
     * price is accepted and lowered, never below zero, on buy-out, clean or chest break.
     */
    HashMap<String, Integer> slotsdata;
    /**
     * Maps a player UUID string to how many items they may have listed at once; filled from
     * MaxSlots on first join and overridden by /auc maxslots.
     */
    HashMap<String, Integer> maxslotsdata;
    
    // Config data holder
    String str_placed = "";
    /**
     * Message texts read from the config by loadConfig, with each & already turned into the §
     * colour prefix; several handlers re-read their key before filling in % placeholders, so the
     * stored copy stays a clean template.
     */
    String str_broken = "";
    String str_reload = "";
    String str_count = "";
    /**
     * Template for the price line of a listed item, filled with %eachcost, %totalcost, %amount and
     * %type; it is also re-read and filled in the click and chat handlers.
     */
    String str_lore ="";
    /**
     * Sent after a sell click, followed by the item's amount and type, to ask the seller for a
     * price in chat.
     */
    String str_enterprice = "";
    String str_auctionsuccessful = "";
    String str_auctionfail = "";
    String str_auctioncancel = "";
    String str_auctionbought = "";
    String str_notenough = "";
    String str_bought = "";
    String str_useshift = "";
    String str_cleanon = "";
    String str_cleanoff = "";
    String str_silenton = "";
    String str_silentoff = "";
    String str_denied = "";
    /**
     * Added as the first of the three lore lines on a listed item; buyers receive the item with
     * this line removed again.
     */
    String str_auctioned = "";
    String str_help = "";
    String str_fullinv = "";
    String str_maxslots = "";
    String str_stats = "";
    String str_slots = "";
    String str_silent = "";
    
    /**
     * Number of items bought by one right click; the stack must hold more than this many, or the
     * click turns into a buy-out of the whole stack.
     */
    Integer int_rightclick = 0;
    /**
     * Highest unit price accepted in chat, compared after rounding to one decimal place.
     */
    Double db_maxprice = 0.0;
    /**
     * Default auction limit copied into maxslotsdata for each player the first time they join.
     */
    Integer int_maxslots = 0;
    
    /**
     * Listeners are registered before the Vault check, then the data folder is ensured, the three
     * maps are read, the config is loaded and any map that failed to load is replaced with an
     * empty one.
     */
    @Override   
    public void onEnable() {
        
        // Register event listeners
        getServer().getPluginManager().registerEvents(this, this);
        
        // Vault is required
        if (!setupEconomy() ) {
            // Returning here leaves the three maps null, and save ignores null, so a start without
            // Vault does not overwrite the existing data files on disable.
            log.severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        // create folder
        File dir = getDataFolder();
        // mkdir creates only the last folder level; a failure is just printed and the loads below
        // then return null.
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                System.out.println("Could not create directory for plugin: " + getDescription().getName());
            }
        }
        
        // Load data
        data = (HashMap<Integer,String>) load(new File(getDataFolder(), "auctionchests.dat"));
        slotsdata = (HashMap<String,Integer>) load(new File(getDataFolder(), "playerslots.dat"));
        maxslotsdata = (HashMap<String,Integer>) load(new File(getDataFolder(), "maxplayerslots.dat"));
        
        // Load configuration
        this.loadConfig();
        
        if(data == null) data = new HashMap<>();
        if(slotsdata == null) slotsdata = new HashMap<>();
        if(maxslotsdata == null) maxslotsdata = new HashMap<>();
      
    }
    
    /**
     * Returns true only when the Vault plugin is present and some plugin has registered an Economy
     * provider with the services manager.
     */
    private boolean setupEconomy() { // Check for vault
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
 
    /**
     * Reads every message text and number from config.yml into the fields above; called at enable,
     * by /auc reload, and at the start of the count, clean, silent and maxslots commands.
     */
    public void loadConfig() {
        
        // Make the config file if missing, then reload it
        this.saveDefaultConfig();
        // saveDefaultConfig writes the bundled config only when no file exists, and reloadConfig
        // then rereads it from disk so edits made while running are picked up.
        this.reloadConfig();
        
        // Load the string values
        str_placed = this.getConfig().getString("Placed").replaceAll("&", "§");
        str_broken = this.getConfig().getString("Broken").replaceAll("&", "§");
        str_reload = this.getConfig().getString("Reload").replaceAll("&", "§");
        str_count = this.getConfig().getString("Count").replaceAll("&", "§");
        str_lore = this.getConfig().getString("Lore").replaceAll("&", "§");
        str_enterprice = this.getConfig().getString("EnterPrice").replaceAll("&", "§");
        str_auctionsuccessful = this.getConfig().getString("AuctionSuccessful").replaceAll("&", "§");
        str_auctionfail = this.getConfig().getString("AuctionFail").replaceAll("&", "§");
        str_auctioncancel = this.getConfig().getString("AuctionCancel").replaceAll("&", "§");
        str_auctionbought = this.getConfig().getString("AuctionBought").replaceAll("&", "§");
        str_notenough = this.getConfig().getString("NotEnough").replaceAll("&", "§");
        str_bought = this.getConfig().getString("Bought").replaceAll("&", "§");
        str_useshift = this.getConfig().getString("UseShift").replaceAll("&", "§");
        str_cleanon = this.getConfig().getString("CleanOn").replaceAll("&", "§");
        str_cleanoff = this.getConfig().getString("CleanOff").replaceAll("&", "§");
        str_silenton = this.getConfig().getString("SilentOn").replaceAll("&", "§");
        str_silentoff = this.getConfig().getString("SilentOff").replaceAll("&", "§");
        str_denied = this.getConfig().getString("Denied").replaceAll("&", "§");
        str_auctioned = this.getConfig().getString("Auctioned").replaceAll("&", "§");
        str_help = this.getConfig().getString("Help").replaceAll("&", "§");
        str_fullinv = this.getConfig().getString("FullInventory").replaceAll("&", "§");
        str_maxslots = this.getConfig().getString("MaxAuctions").replaceAll("&", "§");
        str_stats = this.getConfig().getString("Stats").replaceAll("&", "§");
        str_slots = this.getConfig().getString("Slots").replaceAll("&", "§");
        str_silent = this.getConfig().getString("Silent").replaceAll("&", "§");
        
        // Load the numeric values
        int_rightclick = this.getConfig().getInt("RightClick");
        db_maxprice = this.getConfig().getDouble("MaxPrice");
        int_maxslots = this.getConfig().getInt("MaxSlots");
        
    }
    
    /**
     * Writes the object with Java serialization, replacing any earlier file contents; any
     * exception is printed and the call just returns.
     */
    public void save(Object o, File f) {
        if(o == null) return; // Never loaded (disabled at start), keep the file
        try {
            if(!f.exists()) f.createNewFile();
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(o);
            oos.flush();
            oos.close();
        } catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Reads one serialized object back; a missing file, unreadable data or an unknown class all
     * yield null instead of an exception.
     */
    public Object load(File f) {
        Object result = null;
        try { 
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
            result = ois.readObject();
            ois.close();
        } catch(Exception e) {return null;}
        return result;
    }
 
    /**
     * Order matters: pending items are handed back first, then the three maps are written so the
     * next start sees the current counts.
     */
    @Override
    public void onDisable() {
        
        // Hand the items still waiting for a price back to their online sellers
        for(int i = 0; i < players.size(); i++) {
            Player player = Bukkit.getPlayer(players.get(i));
            if(player != null) player.getInventory().addItem(itemstack[i]);
        }
        
        // Save the config and the data files
        this.saveDefaultConfig();
        // Each map goes to its own file, matching the names read in onEnable.
        this.save(data, new File(getDataFolder(), "auctionchests.dat"));
        this.save(slotsdata, new File(getDataFolder(), "playerslots.dat"));
        this.save(maxslotsdata, new File(getDataFolder(), "maxplayerslots.dat"));
        
        log.info(String.format("[%s] Disabled Version %s", getDescription().getName(), getDescription().getVersion()));
    }
     
    // Function to handle player joining
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        
        // Get the players unique ID
        String uuid = event.getPlayer().getUniqueId().toString();
        
        // Add them to a HashMap, in case they havent been.
        if(!maxslotsdata.containsKey(uuid))
            maxslotsdata.put(uuid, int_maxslots);
        // Existing entries are kept, so a limit set with /auc maxslots survives rejoining, and a
        // later change of MaxSlots in the config only affects players seen for the first time.
        if(!slotsdata.containsKey(uuid))
            slotsdata.put(uuid, 0);
        
    }
    
    // Function when a player leaves
    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent event) {
        // Only an active count of zero is removed; onPlayerJoin puts it back at zero next time,
        // while the limit entry is kept.
        String uuid = event.getPlayer().getUniqueId().toString();
        
        // Clear their data if they are empty (so data stays small)
        if(slotsdata.containsKey(uuid)) {
            if(slotsdata.get(uuid) == 0) {
                slotsdata.remove(uuid);
            }
        }
    }
    
    // Function to handle inventory item drop
    @EventHandler
    public void onInventoryDrag (InventoryDragEvent event) {
        
            // Make sure it is a chest
            if (!event.getView().getTopInventory().getType().equals(org.bukkit.event.inventory.InventoryType.CHEST)) return;
         
            // Get Inventory holder...
            InventoryHolder ih;
            // For an inventory view event this is the top inventory, the chest side, whose holder
            // tells whether it belongs to a registered chest.
            ih = event.getInventory().getHolder();
            
            // No holder, nothing to check
            if (ih == null)
                return;
            else {
                // This was a double chest...
                if (ih instanceof org.bukkit.block.DoubleChest) {
                    
                    // A double chest is treated as an auction chest when either half's location is
                    // recorded, since only the half placed from the marked item is stored.
                    DoubleChest b = (DoubleChest) ih;
                    Chest c = (Chest) b.getLeftSide();
                    Chest r = (Chest) b.getRightSide();
                    
                    // The key is Location.toString followed by the world name, the same format
                    // onChestPlace stores and onChestBreak looks up.
                    if(data.containsValue(c.getBlock().getLocation() + c.getBlock().getLocation().getWorld().getName())
                            || data.containsValue(r.getBlock().getLocation() + r.getBlock().getLocation().getWorld().getName())) {
                        // Raw slots below the chest size are chest slots; one of them anywhere in
                        // the drag cancels the whole drag, while drags that stay in the player's
                        // own inventory go through.
                        for ( int i : event.getRawSlots())
                            if ( i < event.getInventory().getSize())
                            {
                                event.setCancelled(true);
                                break;
                            }
                    }
                // This was a singular chest...
                } else if (ih instanceof org.bukkit.block.Chest)
                {
                    Chest c = (Chest) ih;
                    if(data.containsValue(c.getBlock().getLocation() + c.getBlock().getLocation().getWorld().getName())) {
                        for ( int i : event.getRawSlots())
                            if ( i < event.getInventory().getSize())
                            {
                                event.setCancelled(true);
                                break;
                            }
                    }
                }
                // Not a chest at all...
                else return;
            }   
    }
    
    // Function to handle inventory click
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        
        // Only chest inventories are handled
        if (event.getView().getTopInventory().getType() != org.bukkit.event.inventory.InventoryType.CHEST) return;
        
           // Get Inventory holder...
            InventoryHolder ih;
            // The holder decides whether the open chest is a recorded auction chest; clicks in any
            // other chest return before anything else is done.
            ih = event.getInventory().getHolder();
            
            // No holder, nothing to check
            if (ih == null)
                return;
            else {
                // This was a double chest...
                if (ih instanceof org.bukkit.block.DoubleChest) {
                    
                    DoubleChest b = (DoubleChest) ih;
                    Chest c = (Chest) b.getLeftSide();
                    Chest r = (Chest) b.getRightSide();
                    
                    // Handling continues when at least one half of the double chest is recorded;
                    // only when neither is does the click fall through to vanilla behaviour.
                    if(!data.containsValue(c.getBlock().getLocation() + c.getBlock().getLocation().getWorld().getName())
                            && !data.containsValue(r.getBlock().getLocation() + r.getBlock().getLocation().getWorld().getName())) { 
                        return;
                    }
                // This was a singular chest...
                } else if (ih instanceof org.bukkit.block.Chest)
                {
                    Chest c = (Chest) ih;
                    if(!data.containsValue(c.getBlock().getLocation() + c.getBlock().getLocation().getWorld().getName())) {
                        return;
                    }
                }
                // Not a chest at all...
                else return;
            }
        
        // OUTSIDE is the slot value for clicks outside the window, where there is no item to buy
        // or sell.
        if(event.getSlot() == InventoryView.OUTSIDE) return; // Clicked outside the inventory window
        
        // Get the clicked item
        final ItemStack itst = event.getCurrentItem();
        
        // Get the player who clicked it
        Player player = ((Player) event.getWhoClicked());
        // The name is the key for removers, silenters and players, and is compared against the
        // "by" lore line to spot a player buying their own item.
        String name = player.getName();
        
        // Get the item lore and meta
        ItemMeta itme = itst.getItemMeta();
         
        // Make sure the player clicked the chest, not their inventory
        if (event.getRawSlot() < event.getInventory().getSize()) {
             
                    /* START OF BUYFUNC FUNCTION */
                    
                    // Prevent place item into auction chest...
                    if(!event.getAction().toString().contains("PLACE") && !event.getAction().toString().contains("SWAP")) { } else {
                        // Reached when the action name contains PLACE or SWAP, such as PLACE_ALL
                        // or SWAP_WITH_CURSOR; items may only enter the chest through the
                        // shift-click and chat price steps.
                        event.setCancelled(true);
                        player.sendMessage(str_useshift);
                        return;
                    }
                    
                    // Player activated clean mode...
                    if(removers.contains(name)) {
                        
                        // Clean the slot, now.
                        event.getInventory().setItem(event.getSlot(), new ItemStack(Material.AIR)); 
                       
                        // Subtract 1 from the slot count
                        String uuid = Bukkit.getOfflinePlayer(itst.getItemMeta().getLore().get(itme.getLore().size()-1).replace("by ","")).getUniqueId().toString();
                        // The seller's UUID is looked up by the name in the last lore line with
                        // the "by " prefix stripped; their active count drops by one and is
                        // clamped at zero.
                        slotsdata.put(uuid, slotsdata.get(uuid)- 1);
                        if(slotsdata.get(uuid) < 0)
                            slotsdata.put(uuid, 0);
                        
                        // Clean mode returns before any price or purchase logic runs, so nobody is
                        // charged and nothing is handed out.
                        return;
                    }
                    
                    // Items without auction lore...
                    if(!itst.hasItemMeta()){
                        // Empty slots and items without meta carry no auction lore, so the click
                        // is simply blocked.
                        event.setCancelled(true);
                        return;
                    }
                    
                    // Item but my inv is full so...
                    if(player.getInventory().firstEmpty() == -1) {
                        // firstEmpty returns -1 when the player's storage has no empty slot, so
                        // nothing can be handed over.
                        event.setCancelled(true);
                        player.sendMessage(str_fullinv);
                        return;
                    }
                    
                    // Get price
                    String s = String.valueOf(itme.getLore().get(itme.getLore().size() - 2));
                    java.util.regex.Pattern p = Pattern.compile("\\d*\\.\\d+");
                        java.util.regex.Matcher m = p.matcher(s);
                        // If the line holds no number with a decimal point, group() throws, and
                        // the click handling stops there.
                        m.find();
                        Float price = Float.valueOf(m.group());
                    
                    // Set when a left or right click would leave nothing in the stack, which sends
                    // the click into the buy-out branch below instead.
                    Boolean outOfItems = false;
                        
                    // The seller if online, or null; it is used only for the sale notice, while
                    // payment goes to the seller's name from the lore.
                    Player owner = Bukkit.getPlayer(itme.getLore().get(itme.getLore().size()-1).replace("by ",""));
                    
                    // Left click purchase function
                    if(event.getClick().isLeftClick() && !event.getClick().isShiftClick()) {
                        
                        // Buy single item if not out of stock
                        if(itst.getAmount() - 1 > 0) {
                            
                            // Inventory full check
                            if(!Arrays.asList(player.getInventory().getContents()).contains(null)) {
                                event.setCancelled(true);
                                return;
                            }
                            // Inventory cloning tables
                            List<String> resetlore;
                            ItemStack itst2;
                            ItemMeta itme2;
                            
                            // No payment if its your own
                            if(itme.getLore().get(itme.getLore().size()-1).equalsIgnoreCase("by " + name) == false) {
                                // Permission check
                                if(player.hasPermission(buy) == false) {
                                    player.sendMessage(str_denied);
                                    event.setCancelled(true);
                                    return;
                                }   
                                // Money check
                                if(econ.getBalance(name) >= price) { // Player can afford it... msg/pay
                                    // The Float price widens to double for Vault; the buyer is
                                    // charged first, then the same amount is paid to the seller by
                                    // the name in the lore.
                                    econ.withdrawPlayer(name, price);
                                    econ.depositPlayer(itst.getItemMeta().getLore().get(itme.getLore().size()-1).replace("by ",""), price);
                                    // If owner recieves message
                                    if(owner != null && !silenters.contains(owner.getName())) {
                                            // %type shows the material name with underscores and
                                            // "ITEM" removed, e.g. DIAMOND_SWORD becomes
                                            // DIAMONDSWORD.
                                            owner.sendMessage(str_bought.replaceAll("%player", name).replaceAll("%amount", String.valueOf(1)).replaceAll("%type", itst.getType().toString().replaceAll("_", "").replaceAll("ITEM","")).replaceAll("%cost", price.toString()));
                                    }
                                    player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.5f, 2f);
                                } else if(econ.getBalance(name) < price){ // Player cant afford it, close inv
                                    player.sendMessage(str_notenough);
                                    event.setCancelled(true);
                                    return;
                                }
                            } else {
                                player.playSound(player.getLocation(), Sound.ENTITY_SHEEP_SHEAR, 0.5f, 2f);
                            }
                            
                            // Get item lore and remove last 3 entries from the lore after giving
                            resetlore = itme.getLore();
                            resetlore.remove(resetlore.size()-1);
                            resetlore.remove(resetlore.size()-1);
                            resetlore.remove(resetlore.size()-1);

                            // Clone and reset new item
                            itst2 = itst.clone();
                            itme2 = itst2.getItemMeta();
                            // The copy gets an amount of one while the chest stack keeps its
                            // listing lore, which is rewritten further below for the reduced
                            // amount.
                            itst2.setAmount(1);
                            itme2.setLore(resetlore);
                            itst2.setItemMeta(itme2);
                            
                            // Cloned item
                            player.getInventory().addItem(itst2);
                        
                            // Reduce the item stack
                            itst.setAmount(itst.getAmount() - 1);
                            
                        // Check for no items left
                        } else if(itst.getAmount() -1 < 1) outOfItems = true;
                    }
                    
                    // Right click purchases...
                    if(event.getClick().isRightClick() && !event.getClick().isShiftClick()) {
                        
                        // Buy the amount of items if not out of stock
                        if(itst.getAmount() - int_rightclick > 0) {
                            
                            // Inventory full check
                            if(!Arrays.asList(player.getInventory().getContents()).contains(null)) {
                                event.setCancelled(true);
                                return;
                            }
                            
                            // Inventory cloning tables
                            List<String> resetlore;
                            ItemStack itst2;
                            ItemMeta itme2; 
                            
                            // No payment if its your own
                            if(itme.getLore().get(itme.getLore().size()-1).equalsIgnoreCase("by " + name) == false) {
                                // Permission check
                                if(player.hasPermission(buy) == false) {
                                    player.sendMessage(str_denied);
                                    event.setCancelled(true);
                                    return;
                                }   
                                // Money check
                                if(econ.getBalance(name) >= price * int_rightclick) { // Player can afford it... msg/pay

                                    econ.withdrawPlayer(name, price * int_rightclick);
                                    econ.depositPlayer(itst.getItemMeta().getLore().get(itme.getLore().size()-1).replace("by ",""), price * int_rightclick);
                                    // If owner recieves message
                                    if(owner != null && !silenters.contains(owner.getName())) {
                                        owner.sendMessage(str_bought.replaceAll("%player", name).replaceAll("%amount", String.valueOf(int_rightclick)).replaceAll("%type", itst.getType().toString().replaceAll("_", "").replaceAll("ITEM","")).replaceAll("%cost", String.valueOf(price * int_rightclick)));
                                    }
                                    player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.55f, 1.8f);
                                } else if(econ.getBalance(name) < price * int_rightclick) { // Player cant afford it, close inv
                                    player.sendMessage(str_notenough);
                                    event.setCancelled(true);
                                    return;
                                }
                            } else {
                                player.playSound(player.getLocation(), Sound.ENTITY_SHEEP_SHEAR, 0.55f, 1.8f);
                            }
                            
                            // Get item lore and remove last 3 entries from the lore after giving
                            resetlore = itme.getLore();
                            resetlore.remove(resetlore.size()-1);
                            resetlore.remove(resetlore.size()-1);
                            resetlore.remove(resetlore.size()-1);

                            // Clone and reset new item
                            itst2 = itst.clone();
                            itme2 = itst2.getItemMeta();
                            // The copy carries exactly RightClick items, matching what was paid
                            // for.
                            itst2.setAmount(int_rightclick);
                            itme2.setLore(resetlore);
                            itst2.setItemMeta(itme2);
                            
                            // Cloned item
                            player.getInventory().addItem(itst2);
                        
                            // Reduce the item stack
                            itst.setAmount(itst.getAmount() - int_rightclick);
                            
                        // Check for no items left
                        } else if(itst.getAmount() - int_rightclick < 1) outOfItems = true;
                    }
                    
                    // Shift click purchases... (buy out remaining items)
                    if(event.getClick().isShiftClick() || outOfItems) {
                        
                        // Full inventory check
                        if(!Arrays.asList(player.getInventory().getContents()).contains(null)) {
                            event.setCancelled(true);
                            return;
                        }
                        
                        // Get the owner
                        Player player2;
                        // The seller, if online; the purchase is free only when that seller is
                        // online and is the clicking player.
                        player2 = Bukkit.getPlayer(itst.getItemMeta().getLore().get(itme.getLore().size()-1).replace("by ",""));
                        
                        // No payment if its your own
                        if(player2 == null || player2.getName().equalsIgnoreCase(name) == false) {
                            // Permission check
                            if(player.hasPermission(buy) == false) {
                                player.sendMessage(str_denied);
                                event.setCancelled(true);
                                return;
                            }   
                            // Money check
                            if(econ.getBalance(name) >= price * itst.getAmount()) { // Player can afford it... msg/pay

                                econ.withdrawPlayer(name, price * itst.getAmount());
                                econ.depositPlayer(itst.getItemMeta().getLore().get(itme.getLore().size()-1).replace("by ",""), price * itst.getAmount());
                                if(owner != null && !silenters.contains(owner.getName())) {
                                    owner.sendMessage(str_bought.replaceAll("%player", name).replaceAll("%amount", String.valueOf(itst.getAmount())).replaceAll("%type", itst.getType().toString().replaceAll("_", "").replaceAll("ITEM","")).replaceAll("%cost", String.valueOf(itst.getAmount() * price)));  
                                }
                                // Integer division by 64 changes the sound only for full stacks:
                                // 64 items give volume 0.6 and pitch 1.5, anything smaller gives
                                // 0.5 and 2.0.
                                player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, (float) (0.5 + ((itst.getAmount() / 64) * 0.1)), (float) (2.0 - ((itst.getAmount() / 64) * 0.5)));
                                // The seller's free count is shown as one less than the stored
                                // value, ahead of the decrement applied below.
                                if(player2 != null) player2.sendMessage(str_auctionbought.replaceAll("%amount", String.valueOf(itst.getAmount())).replaceAll("%type", itst.getType().toString()).replaceAll("%slots", String.valueOf(slotsdata.get(player2.getUniqueId().toString()) - 1)).replaceAll("%maxslots", maxslotsdata.get(player2.getUniqueId().toString()).toString()));
                            } else if(econ.getBalance(name) < price * itst.getAmount()) { // Player cant afford it, close inv
                                player.sendMessage(str_notenough);
                                event.setCancelled(true);
                                return;
                            }
                        } else {
                            player.playSound(player.getLocation(), Sound.ENTITY_SHEEP_SHEAR, (float) (0.5 + ((itst.getAmount() / 64) * 0.1)), (float) (2.0 - ((itst.getAmount() / 64) * 0.5)));
                            // The template is re-read from config so the placeholders are filled
                            // into a fresh copy; here the seller and the clicking player are the
                            // same.
                            str_auctioncancel = this.getConfig().getString("AuctionCancel").replaceAll("&", "§");
                            player2.sendMessage(str_auctioncancel.replaceAll("%amount", String.valueOf(itst.getAmount())).replaceAll("%type", itst.getType().toString()).replaceAll("%slots", String.valueOf(slotsdata.get(player2.getUniqueId().toString()) - 1)).replaceAll("%maxslots", maxslotsdata.get(player2.getUniqueId().toString()).toString()));
                        }
                        
                        // Get item lore and remove last 3 entries from the lore after giving
                        List<String> resetlore = itme.getLore();
                        resetlore.remove(resetlore.size()-1);
                        resetlore.remove(resetlore.size()-1);
                        resetlore.remove(resetlore.size()-1);
                        
                        
                        // Clone and reset new item
                        ItemStack itst2 = itst.clone();
                        ItemMeta itme2 = itst2.getItemMeta();
                        // The copy takes the whole remaining amount, since the chest slot is
                        // emptied next.
                        itst2.setAmount(itst.getAmount());
                        itme2.setLore(resetlore);
                        itst2.setItemMeta(itme2);
                        
                        // Give the cloned item
                        player.getInventory().addItem(itst2);

                        // Clear the chest slot
                        event.getInventory().setItem(event.getSlot(), new ItemStack(Material.AIR)); 
                        
                        // Subtract 1 from the slot count
                        String uuid = Bukkit.getOfflinePlayer(itme.getLore().get(itme.getLore().size()-1).replace("by ","")).getUniqueId().toString();
                        slotsdata.put(uuid, slotsdata.get(uuid)- 1);
                        if(slotsdata.get(uuid) < 0)
                            slotsdata.put(uuid, 0);
                    }
                    
                    // Reset price in lore
                    if(!itst.getType().toString().equals("AIR")){
                        // Rewrite the price line for the remaining amount
                        str_lore = this.getConfig().getString("Lore").replaceAll("&", "§");
                        // Filled from a fresh copy of the Lore template, then written into the
                        // second-to-last lore line, where the next click will read the unit price
                        // again.
                        str_lore = str_lore.replaceAll("%eachcost", price.toString()).replaceAll("%totalcost", String.valueOf(price * itst.getAmount())).replaceAll("%amount", String.valueOf(itst.getAmount())).replaceAll("%type", itst.getType().toString());
                        List<String> newlore = itme.getLore();
                        newlore.set(itme.getLore().size()-2, str_lore);
                        itme.setLore(newlore);
                        itst.setItemMeta(itme);
                    }
                    
                    // Every buy path ends cancelled so vanilla never moves the item; all transfers
                    // are done by the code above.
                    event.setCancelled(true); // Items should not be stolen by chest players...
                    return;
                    
                /* END OF BUY FUNCTION */ 
                    
                } else {
                    
                    /* START OF SELLFUNC FUNCTION */
                    
                    // Only shift clicks put an item up for auction
                    if (event.getClick().isShiftClick()) {
                         
                        // Make sure the item isn't air
                        if (event.getCurrentItem().getType().toString().equals("AIR")) return;
                        
                        // Permission Check
                        if(!player.hasPermission(sell)) {
                            
                            // Without the sell permission the shift click is cancelled, so the
                            // item does not move into the chest.
                            player.sendMessage(str_denied);
                            event.setCancelled(true);
                            return;
                            
                        }
                        
                        // Active auctions greater than allowed?
                        int slots = slotsdata.get(player.getUniqueId().toString());
                        int maxslots = maxslotsdata.get(player.getUniqueId().toString());
                        if(slots >= maxslots) {
                            event.setCancelled(true);
                            player.sendMessage(str_maxslots.replaceAll("%slots", slotsdata.get(player.getUniqueId().toString()).toString()).replaceAll("%maxslots", maxslotsdata.get(player.getUniqueId().toString()).toString()));
                            return;
                        }
                         
                        // Add the player to the list of pending auctions
                        if(players.contains(name) == false) players.add(name);
                         
                        // Return the item if not yet placed
                        if(itemstack[players.indexOf(name)] != null) player.getInventory().addItem(itemstack[players.indexOf(name)]);
                     
                        // Set what we need ready
                        inventory[players.indexOf(name)] = event.getInventory();
                        itemstack[players.indexOf(name)] = itst;
                     
                        // Delete the item in their inventory
                        player.getInventory().setItem(event.getSlot(), new ItemStack(Material.AIR));
                     
                        event.setCancelled(true);
                     
                        // Closing the chest means the next chat message from this player is taken
                        // as the price by onChat.
                        player.closeInventory();
                        // The amount and type are joined before the replacements, e.g. "16
                        // OAK_LOG" is shown as "16 OAK LOG".
                        player.sendMessage(str_enterprice + ChatColor.WHITE + String.valueOf(itemstack[players.indexOf(name)].getAmount() + " " + itemstack[players.indexOf(name)].getType().toString()).replaceAll("_"," ").replaceAll("ITEM",""));
                    }
                    
                /* END OF SELLFUNC FUNCTION */
            }
        
    }
    
    // Command handler
    @Override
    public boolean onCommand(final CommandSender sender, Command cmd, String label, String[] args) {
        
        // AuctionChest command
        if ((label.equalsIgnoreCase("auctionchest") || label.equalsIgnoreCase("auc"))) {
            // Commands from the console or other non-player senders fall through and do nothing.
            if (sender instanceof Player) {
                
                    // Get the player
                    Player player = (Player) sender;
                
                // /auc without arguments shows the player's stats
                if(args.length == 0) { 
                    
                    player.sendMessage(str_stats);
                    // Each placeholder is replaced once with the stored active count and limit for
                    // the player's UUID.
                    player.sendMessage(str_slots.replaceFirst("%slots", slotsdata.get(player.getUniqueId().toString()).toString()).replaceFirst("%maxslots", maxslotsdata.get(player.getUniqueId().toString()).toString()));
                    
                    String sil = str_silentoff;
                    if(silenters.contains(player.getName())) {
                        sil = str_silenton;
                    }
                    
                    player.sendMessage(str_silent + sil);
                    // Every branch of this method returns false, which Bukkit treats as a failed
                    // command and may answer with the usage text from the plugin description.
                    return false;
                }
                
                // /auc command handler
                if (args.length >= 1) {
                    
                    /* HELP COMMAND */
                    
                    if (args[0].equalsIgnoreCase("help")) {
                        
                        // Help command
                        player.sendMessage(str_help);
                        
                        // Show only the commands the player may use
                        if(player.hasPermission(silent) == true) { player.sendMessage("&6/auc silent &7toggles silence for auction messages".replaceAll("&","§")); }
                        // Each help line is shown only to players holding the matching permission;
                        // op alone does not reveal them here.
                        if(player.hasPermission(count) == true) { player.sendMessage("&6/auc count &7counts auction chests in the world".replaceAll("&","§")); }
                        if(player.hasPermission(get) == true) { player.sendMessage("&6/auc get <name(optional)> &7gives auction chest (supports colors)".replaceAll("&","§")); }
                        if(player.hasPermission(reload) == true) { player.sendMessage("&6/auc reload &7reloads the config".replaceAll("&","§")); }
                        if(player.hasPermission(clean) == true) { player.sendMessage("&6/auc clean &7toggles clean mode".replaceAll("&","§")); }
                        if(player.hasPermission(maxslots) == true) { player.sendMessage("&6/auc maxslots <name> <number> &7sets max auction slots".replaceAll("&","§")); }
                        
                        return false;
                        
                    /* GET AUCTION CHEST */
                    
                    } else if (args[0].equalsIgnoreCase("get")) {
                     
                        // Check all perms
                        if (player.hasPermission(get) || player.isOp()) {
                            
                            // Create ItemStack for new chest
                            ItemStack chest = new ItemStack(Material.CHEST);
                            ItemMeta chestMeta = chest.getItemMeta();
                            List<String> thelore = new ArrayList<>();
                            String thename = "";
                        
                            // Get the name
                            if(args.length > 1) {
                                
                                // Concatenate the string.
                                for(int i = 1; i < args.length; i++) {
                                    // Arguments are joined with spaces and & turns into §, e.g.
                                    // "/auc get &6Market Hall" names the chest "§6Market Hall"
                                    // after the trailing space is trimmed.
                                    thename += args[i].replaceAll("&","§") + " ";
                                }
                                
                            } else { // No string, default name used.
                                thename = "AuctionChest";
                            }
                            
                            // Trim it (starting/ending white space)
                            thename = thename.trim();
                            
                            // Set the name
                            chestMeta.setDisplayName(thename);
                            
                            // Marker lore that identifies an auction chest
                            thelore.add("AuctionChest");
                            
                            // Set the lore
                            chestMeta.setLore(thelore);
                            
                            // Apply the Meta
                            chest.setItemMeta(chestMeta);
                            
                            // And finally give or set chest
                            if(player.getInventory().firstEmpty() == -1) 
                                player.setItemInHand(chest);
                            else
                                player.getInventory().addItem(chest);

                        } else {
                            player.sendMessage(str_denied);
                        }

                        return false;
                        
                    /* RELOAD COMMAND */

                    } else if (args[0].equalsIgnoreCase("reload")) {

                        if (player.hasPermission(reload) || player.isOp()) {

                            // Rereads config.yml so edited messages and numbers take effect
                            // without a restart.
                            this.loadConfig();
                            player.sendMessage(str_reload);

                        } else {
                            player.sendMessage(str_denied);
                        }

                        return false;

                    /* COUNT COMMAND */
                        
                    } else if (args[0].equalsIgnoreCase("count")) {

                        if (player.hasPermission(count) || player.isOp()) {

                            // The count is the number of recorded chest locations across all
                            // worlds.
                            this.loadConfig();
                            
                            Integer size = data.size();
                            player.sendMessage(str_count.replaceAll("%count", size.toString()));

                        } else {
                            player.sendMessage(str_denied);
                        }

                        return false;
                        
                    /* CLEAN COMMAND */
                    
                    } else if (args[0].equalsIgnoreCase("clean")) {
                        
                        if (player.hasPermission(clean) || player.isOp()) {
                            
                            // Toggles the player in removers; while in the list, clicks in auction
                            // chests empty slots instead of buying.
                            this.loadConfig();
                            
                            if(removers.contains(player.getName()) == false) {
                                player.sendMessage(str_cleanon);
                                removers.add(player.getName());
                            } else {
                                player.sendMessage(str_cleanoff);
                                removers.remove(player.getName());
                            }
                        } else {
                            player.sendMessage(str_denied);
                        }
                        
                        return false;
                        
                    /* SILENT COMMAND */
                        
                    } else if (args[0].equalsIgnoreCase("silent")) {
                        
                        if (player.hasPermission(silent) || player.isOp()) {
                            
                            // Toggles the player in silenters, which stops sale notices from the
                            // purchase branches of onInventoryClick.
                            this.loadConfig();
                            
                            if(silenters.contains(player.getName()) == false) {
                                player.sendMessage(str_silenton);
                                silenters.add(player.getName());
                            } else {
                                player.sendMessage(str_silentoff);
                                silenters.remove(player.getName());
                            }
                        } else {
                            player.sendMessage(str_denied);
                        }
                        
                        return false;
                        
                    /* MAXSLOTS COMMAND */
                        
                    } else if (args[0].equalsIgnoreCase("maxslots")) {
                        
                        if (player.hasPermission(maxslots) || player.isOp()) {
                            
                            this.loadConfig();

                            // /auc maxslots <name> <#>
                            if(args.length == 3 && NumberUtils.isDigits(args[2])) {

                                // The name is resolved to a UUID through an offline lookup, so the
                                // limit can be set for a player who is not online.
                                String uuid = Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString();
                                Integer slots = Integer.valueOf(args[2]);
                                // Overrides the stored limit; onPlayerJoin only fills missing
                                // keys, so this value is kept across joins.
                                maxslotsdata.put(uuid, slots);
                                player.sendMessage(("&bMax slots number for player &f" + args[1] + " &b set to &f" + slots).replaceAll("&","§"));
                                    
                            }
                            
                        }
                        
                        return false;
                    
                    }
                    
                /* END OF COMMAND HANDLERS */
                
                }
            } 
        }
        // Reached for labels other than auctionchest or auc and for non-player senders.
        return false;
    }
    
    // Chat listener handler
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        
        // Chat event for cost...
        
        // Check for auctions
        if (players.size() < 1) 
            return;
        
        // Get players name
        String name = event.getPlayer().getName();
        
        // Only players with a pending auction
        if(players.contains(name) == false) return;
        
        // Else we cancel the event
        event.setCancelled(true);
        
        // Each pending price message is handled one tick after the previous one
        queue++;
        
        // Create delayed task
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            
            // Runs on the main thread, where the player list and inventories are changed; the
            // checks are repeated because the pending state may have changed since the chat
            // message arrived.
            @Override
            public void run() {
                
                // Lower queue
                queue--;
                
                // Check for auctions
                if (players.size() < 1) 
                    return;

                // Get players name
                String name = event.getPlayer().getName();

                // Only players with a pending auction
                if(players.contains(name) == false) 
                    return;

                // Take the player off the pending list
                Integer id = players.indexOf(name);
                // The name leaves players here; the arrays are shifted at the end so later indexes
                // line up again.
                players.remove(name);
                Player player = event.getPlayer();

                ItemStack is = itemstack[id];
                ItemMeta im = is.getItemMeta();
                // Existing lore on the item is kept and the three listing lines are appended after
                // it.
                List<String> il = new ArrayList<>();
            
                if(im.hasLore()) {
                    il = im.getLore();
                }
                
                // Number check
                if(NumberUtils.isParsable(event.getMessage()) == true) {
                     
                    // Parse the price
                    Float cost = Float.parseFloat(event.getMessage());
                    
                    // Round the cost
                    cost = Math.round(cost * 10.0f)/10.0f;
                    
                    // A price is accepted only when it is at most MaxPrice, above zero, and the
                    // target chest still has an empty slot.
                    if(cost <= db_maxprice && cost > 0 && inventory[id].firstEmpty() != -1) {
                     
                        // Descriptive title
                        str_auctionsuccessful = getConfig().getString("AuctionSuccessful").replaceAll("&", "§");
                        // Raises the seller's active count before the message is built, so %slots
                        // shows the new total.
                        slotsdata.put(player.getUniqueId().toString(), slotsdata.get(player.getUniqueId().toString()) + 1);
                        // %totalcost is the rounded unit price times the amount, e.g. 2.5 × 16 =
                        // 40.0.
                        str_auctionsuccessful = str_auctionsuccessful.replaceAll("%eachcost", cost.toString()).replaceAll("%totalcost", String.valueOf(Math.round(cost * is.getAmount() * 10.0f)/10.0f)).replaceAll("%amount", String.valueOf(is.getAmount())).replaceAll("%type", is.getType().toString()).replaceAll("%slots", slotsdata.get(player.getUniqueId().toString()).toString()).replaceAll("%maxslots", maxslotsdata.get(player.getUniqueId().toString()).toString());
                        player.sendMessage(str_auctionsuccessful);
                     
                        // Set new lore for item
                        il.add(str_auctioned);
                        // Float.toString always includes a decimal point, e.g. 3.0, which the
                        // price regex in the click handler and the loop below rely on.
                        il.add(cost.toString());
                        il.add("by " + player.getName());
                        im.setLore(il);
                        is.setItemMeta(im);
                        
                        // Reduce the price line of every item in the chest to the bare price
                        for (ItemStack item_stack : inventory[id].getContents()) {
                            if (item_stack != null) {
        
                              ItemMeta item_meta = item_stack.getItemMeta();
                              List<String> item_lore = item_meta.getLore();
                              String s = String.valueOf(item_lore.get(item_lore.size() - 2));
                    
                            // Regex expression
                            java.util.regex.Pattern p = Pattern.compile("\\d*\\.\\d+");
                            java.util.regex.Matcher m = p.matcher(s);
                            m.find();
                            Float price = Float.valueOf(m.group());
                            
                            // After this the second-to-last line is a bare number such as 2.5, the
                            // same form the new item carries.
                            item_lore.set(item_meta.getLore().size() - 2, price.toString());
                            item_meta.setLore(item_lore);
                            item_stack.setItemMeta(item_meta);
                        
                          }
                        }

                        // Add item to chest & reset Item stack...
                        inventory[id].addItem(is);
                     
                        // Clearing the slot marks the pending item as handled, so onDisable and
                        // the next sell click will not return it again.
                        itemstack[id] = null;

                        // Rebuilds the full price line from the Lore template for every stack in
                        // the chest, including the one just added, using its current amount.
                        for (ItemStack item_stack : inventory[id].getContents()) {
                            if (item_stack != null) {
        
                                ItemMeta item_meta = item_stack.getItemMeta();
                                List<String> item_lore = item_meta.getLore();
                                String s = String.valueOf(item_lore.get(item_lore.size() - 2));
                    
                                // Each price line is now a bare number, so plain parsing is enough
                                // here.
                                Float price = Float.valueOf(s);
                            
                                // Descriptive lore...
                                str_lore = getConfig().getString("Lore").replaceAll("&", "§");
                                str_lore = str_lore.replaceAll("%eachcost", price.toString()).replaceAll("%totalcost", String.valueOf(price * item_stack.getAmount())).replaceAll("%amount", String.valueOf(item_stack.getAmount())).replaceAll("%type", item_stack.getType().toString());
                                item_lore.set(item_meta.getLore().size() - 2, str_lore);
                                item_meta.setLore(item_lore);
                                item_stack.setItemMeta(item_meta);
                            }
                        }

                    } else { // Price entered too high or not above 0, or the chest is full.
                        player.sendMessage(str_auctionfail);
                        // The pending item goes back to the seller's inventory when the price is
                        // too high, not above zero, or the chest is full.
                        player.getInventory().addItem(itemstack[id]);
                         
                        itemstack[id] = null;
                    }
                } else {
                    player.sendMessage(str_auctionfail);
                    player.getInventory().addItem(itemstack[id]);
                 
                    itemstack[id] = null;
                }
                
                // Move the pending items behind this one down, as players moved
                System.arraycopy(itemstack, id + 1, itemstack, id, itemstack.length - id - 1);
                System.arraycopy(inventory, id + 1, inventory, id, inventory.length - id - 1);
            }
        }, queue);
    }
    
    // Function to handle breaking an auction chest
    @EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST)
    public void onChestBreak(BlockBreakEvent event) {
        
        // Check if event is cancelled by another plugin...
        if(event.isCancelled()) {
            // A break cancelled by an earlier listener stays cancelled, and the chest's contents
            // are left alone.
            event.setCancelled(true); // Cancel it...
            return;
        }
        
        // Check the location
        String loc = event.getBlock().getLocation().toString() + event.getBlock().getWorld().getName();
        
        // Loop through it
        for(int i = 0; i < data.size(); i++) {
            if(data.get(i).equals(loc)) {
                
                // Moves the last entry into the freed key and removes the last key, e.g. keys 0 to
                // 4 with key 1 broken leave 0 to 3, so data.size() stays the next free key.
                data.put(i, data.get(data.size() -1));
                data.remove(data.size() -1);
                
                // Loop through contents giving back items to owner
                Chest c = (Chest) event.getBlock().getState();
                
                for (ItemStack itst : c.getInventory().getContents()) {
                    
                    if (itst != null) {
                        
                        ItemMeta itme = itst.getItemMeta();
                        // The seller is found by the name in the last lore line; only an online
                        // seller gets the item back.
                        Player player = Bukkit.getPlayer(itst.getItemMeta().getLore().get(itme.getLore().size()-1).replace("by ",""));
                        String uuid = "";
                        
                        // Reset their inventory for them
                        if(player != null) {
                            // For an online seller the UUID comes from the player, the listing
                            // lines are removed and the item is returned with a cancellation
                            // notice.
                            uuid = player.getUniqueId().toString();
                            
                            List<String> resetlore = itme.getLore();
                            resetlore.remove(resetlore.size() - 1);
                            resetlore.remove(resetlore.size() - 1);
                            resetlore.remove(resetlore.size() - 1);

                            itme.setLore(resetlore);

                            itst.setItemMeta(itme); 
                            player.getInventory().addItem(itst);
                            player.sendMessage(str_auctioncancel.replaceAll("%amount", String.valueOf(itst.getAmount())).replaceAll("%type", itst.getType().toString()).replaceAll("%slots", String.valueOf(slotsdata.get(uuid) - 1)).replaceAll("%maxslots", maxslotsdata.get(uuid).toString()));
                        } else {
                           // For an offline seller only the UUID is resolved, by name, so the
                           // active count can still be lowered.
                           uuid = Bukkit.getOfflinePlayer(itst.getItemMeta().getLore().get(itme.getLore().size()-1).replace("by ","")).getUniqueId().toString();
                        }
                        
                        // Reset their slot usage
                        slotsdata.put(uuid, slotsdata.get(uuid)- 1);
                        if(slotsdata.get(uuid) < 0)
                            slotsdata.put(uuid, 0);
                    }
                }
                
                // Clear the chest...
                c.getInventory().clear();
                
                // Confirms the removal to the breaking player.
                if(event.getPlayer() != null)
                    event.getPlayer().sendMessage(str_broken);
                
                // Stops after the first matching location.
                return;
                
            }
        }
    }
    
    /**
     * Records a placed chest as an auction chest when the item carried the marker lore line given
     * by /auc get.
     */
    @EventHandler
    public void onChestPlace(BlockPlaceEvent event) {
        
        // Make sure it is a chest
        if(event.getItemInHand().getType() != Material.CHEST) return;
        
        // Get the item info
        if(!event.getItemInHand().hasItemMeta()) return;
        // Chests without meta or lore are ordinary chests and are not recorded.
        if(!event.getItemInHand().getItemMeta().hasLore()) return;
        
        // Check to see if the chest was an auction chest
        if(event.getItemInHand().getItemMeta().getLore().contains("AuctionChest")) {
            String loc = event.getBlock().getLocation().toString() + event.getBlock().getWorld().getName();
            // Using the current size as the key keeps keys running from 0 upward without gaps,
            // which onChestBreak relies on when it walks them by index.
            data.put(data.size(), loc);
            event.getPlayer().sendMessage(str_placed);
        } else return;
    }
}
