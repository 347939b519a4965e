// Stand-in for Minecraft 1.20.1's Level: its game time, and whether it is the client's.
package net.minecraft.world.level;

public class Level {
    public long gameTime;

    /** getGameTime(). */
    public long m_46467_() {
        return gameTime;
    }

    /** isClientSide(): the levels here are the server's. */
    public boolean m_5776_() {
        return false;
    }
}
