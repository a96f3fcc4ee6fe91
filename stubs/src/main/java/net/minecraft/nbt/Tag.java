// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
