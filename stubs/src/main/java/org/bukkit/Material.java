// Stand-in of Bukkit's Material, for the stand-in server in stubs/: a few item types to trade.
package org.bukkit;

public enum Material {
    AIR, CHEST, DIAMOND, GOLD_INGOT
}
