// Stand-in of Bukkit's InventoryDragEvent, for the stand-in server in stubs/: the raw slots dragged over.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
