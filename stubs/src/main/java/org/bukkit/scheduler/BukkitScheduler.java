// Stand-in of Bukkit's BukkitScheduler, for the stand-in server in stubs/: delayed tasks on the main thread,
// run by the server between two actions, as many ticks passing as they need.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(long due, int id, Runnable task) {
    }

    private final PriorityQueue<Task> tasks = new PriorityQueue<>(Comparator.comparingLong(Task::due).thenComparingInt(Task::id));
    private long tick;
    private int lastId;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + delay, ++lastId, task));
        return lastId;
    }

    // Runs every task in order of when it is due; one that throws is logged and the others still run
    public void runPending() {
        for (Task task; (task = tasks.poll()) != null; ) {
            tick = Math.max(tick, task.due());
            try {
                task.task().run();
            } catch (RuntimeException e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Task " + task.id() + " threw", e);
            }
        }
    }
}
