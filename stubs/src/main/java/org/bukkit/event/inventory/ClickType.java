// Stand-in of Bukkit's ClickType, for the stand-in server in stubs/: the mouse button and whether shift was held.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT;

    public boolean isLeftClick() {
        return this == LEFT || this == SHIFT_LEFT;
    }

    public boolean isRightClick() {
        return this == RIGHT || this == SHIFT_RIGHT;
    }

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}
