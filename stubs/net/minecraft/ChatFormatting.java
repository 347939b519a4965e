// Stand-in for Minecraft 1.20.1's ChatFormatting: the colours the mod names.
package net.minecraft;

public enum ChatFormatting {
    GOLD, AQUA, GRAY, GREEN, DARK_GRAY
}
