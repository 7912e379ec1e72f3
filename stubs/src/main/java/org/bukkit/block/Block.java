// Stand-in of Bukkit's Block, for the stand-in server in stubs/: a placed block; a chest's state holds its inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final Location location;
    private final Material type;
    private final BlockState state;

    public Block(Location location, Material type) {
        this.location = location;
        this.type = type;
        this.state = type == Material.CHEST ? new Chest(this) : () -> this;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Material getType() {
        return type;
    }

    public BlockState getState() {
        return state;
    }
}
