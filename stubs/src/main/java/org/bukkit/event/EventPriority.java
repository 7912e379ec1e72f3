// Stand-in of Bukkit's EventPriority, for the stand-in server in stubs/: handlers run from LOWEST to MONITOR.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
