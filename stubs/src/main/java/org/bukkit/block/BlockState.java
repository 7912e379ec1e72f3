// Stand-in of Bukkit's BlockState, for the stand-in server in stubs/: what a block holds besides its type.
package org.bukkit.block;

public interface BlockState {
    Block getBlock();
}
