// Stand-in of Bukkit's InventoryType, for the stand-in server in stubs/.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER
}
