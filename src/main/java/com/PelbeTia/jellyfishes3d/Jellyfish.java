package com.PelbeTia.jellyfishes3d;

/**
 * The state of one jellyfish of a JellyfishSwarm, or of one bubble of a ParticleSystem.
 */
public class Jellyfish {

    public float posX;
    public float posY;
    public float posZ;
    public float depth;
    public float heightOffset;
    public float speed;
    public float age;
    public float drift;
    public float fade;
    public float targetFade;
    public float scale;
    public float angle;
    public float direction;
    public float swingPhase;
    public float swingSpeed;
    public float pulsePhase;
    public float pulseSpeed;
    public float pulseAmplitude;
    public int state;
    public int programHandle;
    public float[] transformMatrix = new float[16];
    public float[] modelMatrix = new float[16];

    /**
     * Puts a bubble at (x, y, z) with its depth and height offset.
     */
    public void init(float z, float depth, float x, float y, float heightOffset) {
        this.posZ = z;
        this.depth = depth;
        this.posX = x;
        this.posY = y;
        this.heightOffset = heightOffset;
    }

    /**
     * Puts a jellyfish at (x, y, z) with its drift and age restarted; z comes before y.
     */
    public void place(float drift, float age, float x, float z, float y) {
        this.drift = drift;
        this.age = age;
        this.posX = x;
        this.posZ = z;
        this.posY = y;
    }
}
