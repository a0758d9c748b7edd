// Stand-in for Minecraft's Resource (class_3298).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only the opener, with no pack or metadata as the game's resource has.
 */
public final class class_3298 {
    public interface Opener { InputStream open() throws IOException; }

    private final Opener opener;

    public class_3298(Opener opener) {
        this.opener = opener;
    }

    public InputStream method_14482() throws IOException { return opener.open(); }
}
