/*
 * Holds the eye, target and up vectors that define a view, builds the view matrix from them, and
 * extracts six normalized clip planes. getViewMatrix fills viewMatrix in place and returns that
 * same array, so it must run before calculateFrustumPlanes. calculateFrustumPlanes reads
 * viewMatrix together with whatever renderer.mvpMatrix holds at that moment. JellyfishSwarm.draw
 * also reads viewMatrix and eye directly, so the latest getViewMatrix call decides what every
 * jellyfish is drawn with.
 */
package com.PelbeTia.jellyfishes3d;

import android.opengl.Matrix;

public class Camera {
    /**
     * In the look-at path this is the viewer location; in the fallback path its components become
     * a translation.
     */
    protected Vec4 eye;
    /**
     * When non-null, the view is a look-at toward this point. The constructor sets it, so the
     * fallback branch runs only if it is set to null later.
     */
    protected Vec4 center;
    /**
     * Up direction for the look-at, (0, 1, 0) by default; its w component is not read.
     */
    protected Vec4 up;
    /**
     * Reused output of getViewMatrix. Callers receive this array itself, so a reference they keep
     * changes on the next call.
     */
    protected float[] viewMatrix = new float[16];
    protected float[] tempMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];
    protected float[] scratchMatrix = new float[16];
    /**
     * Six rows of plane coefficients (a, b, c, d). After normalization, a*p.x + b*p.y + c*p.z + d
     * is the signed distance of point p from that plane.
     */
    protected float[][] frustumPlanes;
    protected float nearPlane;
    protected float farPlane;
    protected float fieldOfView;
    protected boolean orthographic;
    protected float[] auxMatrix;
    protected float[] translationMatrix;
    protected float[] rotationMatrix;

    /**
     * Phase of the sine that scales the vertical offset in the fallback view path.
     */
    public float timeValue;
    public float moveSpeed;
    public float frustumLeft;
    public float frustumRight;
    public float frustumTop;
    public float frustumBottom;

    public Camera() {
        frustumPlanes = new float[6][4];
        nearPlane = 1.0f;
        farPlane = 120.0f;
        fieldOfView = 45.0f;
        orthographic = false;
        auxMatrix = new float[16];
        translationMatrix = new float[16];
        rotationMatrix = new float[16];
        timeValue = 0.0f;
        moveSpeed = 0.00100000f;
        up = new Vec4(0.0f, 1.0f, 0.0f, 0.0f);
        eye = new Vec4();
        center = new Vec4();
    }

    public float[] getViewMatrix(final JellyfishRenderer renderer) {
        if (center != null) {
            Matrix.setLookAtM(viewMatrix, 0, eye.x, eye.y, eye.z,
                    center.x, center.y, center.z, up.x, up.y, up.z);
        } else {
            // Fallback: translate by (eye.x, -eye.y * sin(timeValue) * 40, -eye.z), then
            // premultiply by projectionMatrix. For eye.y 1 and timeValue pi/2, the y offset is
            // -40.
            Matrix.setIdentityM(this.translationMatrix, 0);
            Matrix.setIdentityM(this.viewMatrix, 0);
            Matrix.translateM(this.translationMatrix, 0, this.eye.x,
                    -this.eye.y * (float) Math.sin(this.timeValue) * 40.0f,
                    -this.eye.z);
            Matrix.multiplyMM(this.viewMatrix, 0, projectionMatrix, 0, this.translationMatrix, 0);
        }
        return viewMatrix;
    }

    public void calculateFrustumPlanes(final JellyfishRenderer renderer) {
        // Combines viewMatrix with only entries 0, 5, 10, 11 and 14 of the renderer's mvpMatrix,
        // the entries a symmetric perspective projection leaves nonzero. The planes are then read
        // from the columns of the result.
        float[] clip = new float[16];
        // mvp is only read here. JellyfishSwarm.draw overwrites renderer.mvpMatrix for each
        // jellyfish, so the planes depend on when this method is called.
        float[] mvp = renderer.mvpMatrix;
        clip[0] = viewMatrix[0] * mvp[0];
        clip[1] = viewMatrix[1] * mvp[5];
        clip[2] = viewMatrix[2] * mvp[10] + viewMatrix[3] * mvp[14];
        clip[3] = viewMatrix[2] * mvp[11];
        clip[4] = viewMatrix[4] * mvp[0];
        clip[5] = viewMatrix[5] * mvp[5];
        clip[6] = viewMatrix[6] * mvp[10] + viewMatrix[7] * mvp[14];
        clip[7] = viewMatrix[6] * mvp[11];
        clip[8] = viewMatrix[8] * mvp[0];
        clip[9] = viewMatrix[9] * mvp[5];
        clip[10] = viewMatrix[10] * mvp[10] + viewMatrix[11] * mvp[14];
        clip[11] = viewMatrix[10] * mvp[11];
        clip[12] = viewMatrix[12] * mvp[0];
        clip[13] = viewMatrix[13] * mvp[5];
        clip[14] = viewMatrix[14] * mvp[10] + viewMatrix[15] * mvp[14];
        clip[15] = viewMatrix[14] * mvp[11];

        // Each plane is the fourth column plus or minus another (right, left, bottom, top, far,
        // near), normalized by its xyz length.
        frustumPlanes[0][0] = clip[3] - clip[0];
        frustumPlanes[0][1] = clip[7] - clip[4];
        frustumPlanes[0][2] = clip[11] - clip[8];
        frustumPlanes[0][3] = clip[15] - clip[12];
        // A plane whose xyz part is all zero gives length 0, and the divisions below then produce
        // Infinity or NaN.
        float length = (float) Math.sqrt((frustumPlanes[0][0] * frustumPlanes[0][0]) + (frustumPlanes[0][1] * frustumPlanes[0][1]) + (frustumPlanes[0][2] * frustumPlanes[0][2]));
        frustumPlanes[0][0] /= length;
        frustumPlanes[0][1] /= length;
        frustumPlanes[0][2] /= length;
        frustumPlanes[0][3] /= length;

        frustumPlanes[1][0] = clip[3] + clip[0];
        frustumPlanes[1][1] = clip[7] + clip[4];
        frustumPlanes[1][2] = clip[11] + clip[8];
        frustumPlanes[1][3] = clip[15] + clip[12];
        length = (float) Math.sqrt((frustumPlanes[1][0] * frustumPlanes[1][0]) + (frustumPlanes[1][1] * frustumPlanes[1][1]) + (frustumPlanes[1][2] * frustumPlanes[1][2]));
        frustumPlanes[1][0] /= length;
        frustumPlanes[1][1] /= length;
        frustumPlanes[1][2] /= length;
        frustumPlanes[1][3] /= length;

        frustumPlanes[2][0] = clip[3] + clip[1];
        frustumPlanes[2][1] = clip[7] + clip[5];
        frustumPlanes[2][2] = clip[11] + clip[9];
        frustumPlanes[2][3] = clip[15] + clip[13];
        length = (float) Math.sqrt((frustumPlanes[2][0] * frustumPlanes[2][0]) + (frustumPlanes[2][1] * frustumPlanes[2][1]) + (frustumPlanes[2][2] * frustumPlanes[2][2]));
        frustumPlanes[2][0] /= length;
        frustumPlanes[2][1] /= length;
        frustumPlanes[2][2] /= length;
        frustumPlanes[2][3] /= length;

        frustumPlanes[3][0] = clip[3] - clip[1];
        frustumPlanes[3][1] = clip[7] - clip[5];
        frustumPlanes[3][2] = clip[11] - clip[9];
        frustumPlanes[3][3] = clip[15] - clip[13];
        length = (float) Math.sqrt((frustumPlanes[3][0] * frustumPlanes[3][0]) + (frustumPlanes[3][1] * frustumPlanes[3][1]) + (frustumPlanes[3][2] * frustumPlanes[3][2]));
        frustumPlanes[3][0] /= length;
        frustumPlanes[3][1] /= length;
        frustumPlanes[3][2] /= length;
        frustumPlanes[3][3] /= length;

        frustumPlanes[4][0] = clip[3] - clip[2];
        frustumPlanes[4][1] = clip[7] - clip[6];
        frustumPlanes[4][2] = clip[11] - clip[10];
        frustumPlanes[4][3] = clip[15] - clip[14];
        length = (float) Math.sqrt((frustumPlanes[4][0] * frustumPlanes[4][0]) + (frustumPlanes[4][1] * frustumPlanes[4][1]) + (frustumPlanes[4][2] * frustumPlanes[4][2]));
        frustumPlanes[4][0] /= length;
        frustumPlanes[4][1] /= length;
        frustumPlanes[4][2] /= length;
        frustumPlanes[4][3] /= length;

        frustumPlanes[5][0] = clip[3] + clip[2];
        frustumPlanes[5][1] = clip[7] + clip[6];
        frustumPlanes[5][2] = clip[11] + clip[10];
        frustumPlanes[5][3] = clip[15] + clip[14];
        length = (float) Math.sqrt((frustumPlanes[5][0] * frustumPlanes[5][0]) + (frustumPlanes[5][1] * frustumPlanes[5][1]) + (frustumPlanes[5][2] * frustumPlanes[5][2]));
        frustumPlanes[5][0] /= length;
        frustumPlanes[5][1] /= length;
        frustumPlanes[5][2] /= length;
        frustumPlanes[5][3] /= length;
    }
}
