// Stand-in of Bukkit's InventoryView, for the stand-in server in stubs/: an open chest above the player's inventory.
package org.bukkit.inventory;

public class InventoryView {
    public static final int OUTSIDE = -999; // The raw slot of a click outside the window

    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }
}
