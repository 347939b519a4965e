// Stand-in for Minecraft 1.20.1's Component: text that renders with getString().
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** literal(text). */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    /** translatable(key, args). */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    /** translatable(key). */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, new Object[0]);
    }
}
