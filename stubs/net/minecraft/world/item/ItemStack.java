// Stand-in for Minecraft 1.20.1's ItemStack: an item and its tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null);

    private final Item item;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this.item = item;
    }

    /** getItem(). */
    public Item m_41720_() {
        return item;
    }

    /** isEmpty(). */
    public boolean m_41619_() {
        // Emptiness rests only on a null item here; Minecraft's isEmpty is also true for air or a
        // count of zero or less.
        return item == null;
    }

    /** getOrCreateTag(). */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getTagElement(key): null when absent. */
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128441_(key) ? tag.m_128469_(key) : null;
    }

    /** getOrCreateTagElement(key). */
    public CompoundTag m_41698_(String key) {
        CompoundTag element = m_41737_(key);
        if (element == null) {
            element = new CompoundTag();
            m_41784_().m_128365_(key, element);
        }
        return element;
    }

    /** getHoverName(). */
    public Component m_41786_() {
        return m_41619_() ? Component.m_237113_("Air") : item.m_7626_(this);
    }
}
