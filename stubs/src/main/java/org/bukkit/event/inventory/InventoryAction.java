// Stand-in of Bukkit's InventoryAction, for the stand-in server in stubs/: what a click would do to the items.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF, PLACE_ALL, PLACE_ONE, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY
}
