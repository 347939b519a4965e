// Stand-in for Minecraft 1.20.1's MutableComponent: a literal text, or a translation key
// rendered through the loaded language with its arguments, then its siblings.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    /** A translatable when args is not null, else a literal. */
    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    /** withStyle(format): colours are not rendered here. */
    public MutableComponent m_130940_(ChatFormatting format) {
        return this;
    }

    /** append(sibling). */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : Language.translate(text, args));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}
