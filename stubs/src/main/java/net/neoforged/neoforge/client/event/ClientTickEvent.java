// Stand-in for NeoForge 21.1 (not the real loader): only what the mod uses, so it builds and runs here.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
    }
}
