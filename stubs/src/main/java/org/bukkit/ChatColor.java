// Stand-in of Bukkit's ChatColor, for the stand-in server in stubs/: the colours AuctionChest uses.
package org.bukkit;

public enum ChatColor {
    WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
