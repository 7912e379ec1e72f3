// Stand-in of Bukkit's Player, for the stand-in server in stubs/: an op flag and granted permission nodes,
// a 36-slot inventory with a held slot, and the chest it has open; what it is told or hears is printed with
// its name in front.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;

public class Player extends OfflinePlayer implements CommandSender {
    private final Location location;
    private final PrintStream out;
    private final Set<String> permissions = new HashSet<>();
    private final Inventory inventory = new Inventory(InventoryType.PLAYER, 36, null);
    private boolean op;
    private int heldSlot;
    private InventoryView view;

    public Player(String name, Location location, PrintStream out) {
        super(name);
        this.location = location;
        this.out = out;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void grant(String node) {
        permissions.add(node);
    }

    // A permission made by name belongs to ops, and to whoever it is granted to
    public boolean hasPermission(Permission permission) {
        return permissions.contains(permission.getName()) || op;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + getName() + "] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("[" + getName() + "] (sound " + sound + ")");
    }

    public Location getLocation() {
        return location;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setHeldSlot(int slot) {
        heldSlot = slot;
    }

    public ItemStack getItemInHand() {
        return inventory.getItem(heldSlot);
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItem(heldSlot, item);
    }

    public InventoryView openInventory(Inventory top) {
        return view = new InventoryView(top, inventory);
    }

    // null when no chest is open
    public InventoryView getOpenInventory() {
        return view;
    }

    public void closeInventory() {
        view = null;
    }
}
