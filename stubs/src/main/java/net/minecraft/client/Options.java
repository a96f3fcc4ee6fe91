// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package net.minecraft.client;

import net.minecraft.client.main.Main;

public class Options {
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        // Logs a change to the console, which the game does not.
        if (cameraType != this.cameraType) {
            Main.print("[camera] " + cameraType.name().toLowerCase());
        }
        this.cameraType = cameraType;
    }
}
