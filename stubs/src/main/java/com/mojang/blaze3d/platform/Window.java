// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() {
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }
}
