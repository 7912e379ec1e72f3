// Stand-in of Bukkit's OfflinePlayer, for the stand-in server in stubs/: a name and the UUID that an
// offline-mode server makes from it, the same whether the player is online or not.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {
    private final String name;

    public OfflinePlayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
