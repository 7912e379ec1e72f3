// Stand-in of Bukkit's AsyncPlayerChatEvent, for the stand-in server in stubs/: a chat line, called on the main thread here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
    private final String message;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
