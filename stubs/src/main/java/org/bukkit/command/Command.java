// Stand-in of Bukkit's Command, for the stand-in server in stubs/: AuctionChest only receives it.
package org.bukkit.command;

public class Command {
}
