// Stand-in for the Fabric API's WorldRenderEvents.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    /**
     * Only this phase is declared here, while the Fabric API's WorldRenderEvents declares many
     * phases.
     */
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>();

    public interface AfterEntities { void afterEntities(WorldRenderContext context); }
}
