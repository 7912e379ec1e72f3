// Stand-in of Bukkit's Chest, for the stand-in server in stubs/: a chest block holding 27 slots; in a double
// chest, its inventory is the double chest's 54 slots.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest implements BlockState, InventoryHolder {
    private final Block block;
    private Inventory inventory;

    public Chest(Block block) {
        this.block = block;
        this.inventory = new Inventory(InventoryType.CHEST, 27, this);
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
