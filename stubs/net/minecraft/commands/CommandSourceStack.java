// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command, with its
// permission level; feedback and failures are printed.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, int permissionLevel, String textName) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    /** The server console: level 4, named "Server". */
    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(server, 4, "Server");
    }

    /** hasPermission(level). */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendFailure(message). */
    public void m_81352_(Component message) {
        System.out.println(message.getString());
    }

    /** sendSuccess(message, allowLogging). */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        System.out.println(message.get().getString());
    }

    /** getServer(). */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getTextName(). */
    public String m_81368_() {
        return textName;
    }
}
