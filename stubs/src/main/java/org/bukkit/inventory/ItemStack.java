// Stand-in of Bukkit's ItemStack, for the stand-in server in stubs/: a type, an amount and a meta that is handed
// out and taken in as a copy; it has meta once a name or lore is set.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null && (meta.hasDisplayName() || meta.hasLore());
    }

    // null for AIR
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return amount + " " + type + (hasItemMeta() && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "")
                + (hasItemMeta() && meta.hasLore() ? " " + meta.getLore() : "");
    }
}
