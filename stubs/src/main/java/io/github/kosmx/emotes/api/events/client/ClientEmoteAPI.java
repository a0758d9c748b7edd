// Stand-in for the optional emote mod's client API: the emotes it has loaded, and the one playing.
package io.github.kosmx.emotes.api.events.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;

public final class ClientEmoteAPI {
    private ClientEmoteAPI() {}

    public static final class Emote {
        public final Map<String, Object> extraData;

        public Emote(String name) {
            this.extraData = Map.of("name", name);
        }
    }

    public static final List<Emote> LOADED = new ArrayList<>();

    private static Emote playing;

    public static Collection<Emote> clientEmoteList() { return List.copyOf(LOADED); }

    /**
     * This stub only records the emote and reports an event, while the emote mod itself animates
     * the player.
     */
    public static boolean playEmote(Emote emote) {
        playing = emote;
        class_310.report("emote play " + emote.extraData.get("name"));
        return true;
    }

    public static boolean stopEmote() {
        if (playing == null) return false;
        class_310.report("emote stop " + playing.extraData.get("name"));
        playing = null;
        return true;
    }
}
