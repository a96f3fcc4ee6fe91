// Stand-in for Minecraft 1.21.1 (not the game itself): only what the mod uses, so it builds and runs here.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void scale(float x, float y, float z) {
    }

    public void translate(double x, double y, double z) {
    }
}
