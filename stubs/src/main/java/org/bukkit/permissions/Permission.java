// Stand-in of Bukkit's Permission, for the stand-in server in stubs/: a node by name, which ops have by default.
package org.bukkit.permissions;

public class Permission {
    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
