// Stand-in of Bukkit's Event, for the stand-in server in stubs/: any event can be cancelled here.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
