// Stand-in for Minecraft 1.20.1's PoseStack: one pose, the identity matrix.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose();

    public Pose m_85850_() { return pose; }

    public static class Pose {
        private final Matrix4f matrix = new Matrix4f();

        public Matrix4f m_252922_() { return matrix; }
    }
}
