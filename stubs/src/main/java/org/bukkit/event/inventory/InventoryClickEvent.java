// Stand-in of Bukkit's InventoryClickEvent, for the stand-in server in stubs/: raw slots count across the view,
// the top inventory's first, then the player's 36 in order; InventoryView.OUTSIDE is outside the window.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;
    private final Player whoClicked;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, int rawSlot, Player whoClicked, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.whoClicked = whoClicked;
        this.click = click;
        this.action = action;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    // The slot within the clicked inventory
    public int getSlot() {
        int top = getInventory().getSize();
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    // The live stack in the clicked slot, an AIR stack where it is empty
    public ItemStack getCurrentItem() {
        if (rawSlot < 0) return null;
        ItemStack item = (rawSlot < getInventory().getSize() ? getInventory() : getView().getBottomInventory()).getItem(getSlot());
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }
}
