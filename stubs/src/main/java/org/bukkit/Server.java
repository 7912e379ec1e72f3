// Stand-in of Bukkit's Server, for the stand-in server in stubs/: its managers, its scheduler and the players online.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    // Online players by their name in lower case
    protected final Map<String, Player> online = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    // null for a player who is not online
    public Player getPlayer(String name) {
        return online.get(name.toLowerCase());
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player : new OfflinePlayer(name);
    }
}
