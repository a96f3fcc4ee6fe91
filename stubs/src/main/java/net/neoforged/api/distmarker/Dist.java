// Stand-in for NeoForge 21.1 (not the real loader): only what the mod uses, so it builds and runs here.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
