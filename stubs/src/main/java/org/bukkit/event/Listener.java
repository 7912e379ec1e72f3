// Stand-in of Bukkit's Listener, for the stand-in server in stubs/: a holder of event handlers.
package org.bukkit.event;

public interface Listener {
}
