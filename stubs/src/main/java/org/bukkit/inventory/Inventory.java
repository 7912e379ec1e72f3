// Stand-in of Bukkit's Inventory, for the stand-in server in stubs/: slots hold copies of what is put in, null
// when empty, and hand out the live stacks; items are not merged into stacks already there.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final ItemStack[] items;
    private final InventoryHolder holder;

    public Inventory(InventoryType type, int size, InventoryHolder holder) {
        this.type = type;
        this.items = new ItemStack[size];
        this.holder = holder;
    }

    public InventoryType getType() {
        return type;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    // What finds no empty slot is lost
    public void addItem(ItemStack... add) {
        for (ItemStack item : add) {
            int slot = firstEmpty();
            if (slot >= 0) setItem(slot, item);
        }
    }

    public int firstEmpty() {
        return Arrays.asList(items).indexOf(null);
    }

    public void clear() {
        Arrays.fill(items, null);
    }
}
