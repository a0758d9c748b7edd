// Stand-in for the Fabric API's ClientPlayConnectionEvents; the network handler and packet sender
// are not modelled.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    public static final Event<Join> JOIN = new Event<>();
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    public interface Join { void onPlayReady(Object handler, Object sender, class_310 client); }

    public interface Disconnect { void onPlayDisconnect(Object handler, class_310 client); }
}
