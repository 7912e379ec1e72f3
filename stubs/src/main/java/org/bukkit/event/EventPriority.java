// Stand-in of Bukkit's EventPriority, for the stand-in server in stubs/: handlers run in this order; AuctionChest uses these.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGHEST
}
