// Stand-in of Bukkit's Plugin, for the stand-in server in stubs/.
package org.bukkit.plugin;

public interface Plugin {
    PluginDescriptionFile getDescription();

    boolean isEnabled();
}
