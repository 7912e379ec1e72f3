// Stand-in of Bukkit's InventoryHolder, for the stand-in server in stubs/.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
