// Stand-in of Bukkit's CommandSender, for the stand-in server in stubs/: who typed a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
