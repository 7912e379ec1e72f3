// Stand-in of Bukkit's Sound, for the stand-in server in stubs/: the sounds AuctionChest plays.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND, ENTITY_SHEEP_SHEAR
}
