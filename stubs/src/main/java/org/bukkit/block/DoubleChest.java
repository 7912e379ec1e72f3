// Stand-in of Bukkit's DoubleChest, for the stand-in server in stubs/: two chests side by side joined into one
// 54-slot inventory, the left's slots first; both halves hand out that inventory from then on.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final Chest left;
    private final Chest right;
    private final Inventory inventory = new Inventory(InventoryType.CHEST, 54, this);

    public DoubleChest(Chest left, Chest right) {
        this.left = left;
        this.right = right;
        for (int i = 0; i < 27; i++) {
            inventory.setItem(i, left.getInventory().getItem(i));
            inventory.setItem(27 + i, right.getInventory().getItem(i));
        }
        left.setInventory(inventory);
        right.setInventory(inventory);
    }

    public InventoryHolder getLeftSide() {
        return left;
    }

    public InventoryHolder getRightSide() {
        return right;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
