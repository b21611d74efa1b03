// Stand-in for Minecraft 1.20.1's KeyMapping: a key binding that counts its presses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    // The bindings in the controls (added by RegisterKeyMappingsEvent)
    public static final List<KeyMapping> ALL = new ArrayList<>();

    public final String name;
    public final int key;
    public final String category;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The keyboard: a press of the key counts on every binding in the controls that it is bound to. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.clickCount++;
        }
    }
}
