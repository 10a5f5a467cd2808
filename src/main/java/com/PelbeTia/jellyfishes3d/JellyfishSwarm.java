/*
 * Keeps a fixed pool of jellyfish and animates and draws them with one shared model. The
 * constructor fills every slot of a maxCount array with random placement, size, angle, speeds and
 * a direction of plus or minus one. initialize must run with a GL context before draw, and after
 * setResources when no texture is set; it loads the model or texture and compiles the fade shader.
 * Each draw call steps the first particleCount jellyfish and respawns those whose fade has reached
 * 1.1. It then updates each fade, rebuilds each model matrix, writes frustum times view times
 * model into renderer.mvpMatrix and draws the model with blending.
 */
package com.PelbeTia.jellyfishes3d;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class JellyfishSwarm {

    private float fallSpeed = .03f;
    public int scaleRange = 20;
    private ShaderProgram program;
    private int programId;
    private Texture texture;
    private Context context;
    private int resourceId;
    private Jellyfish[] jellyfishes;
    private int particleCount;
    private int initialCount;
    private float baseHeight;
    private float pulseSpeed;
    public int meshCols;
    public int meshRows;
    /**
     * The floor that targetFade decays toward while a jellyfish is at or below posY 10. It is also
     * the level above which fade is snapped to 1.2.
     */
    public float restingFade;
    private float fadeLimit;
    public Vec4 baseColor;
    public Vec4 tintColor;

    public JellyfishSwarm(final JellyfishRenderer renderer, int maxCount, float depth, float height,
                          float pulse, int meshCols, int meshRows, final float restingFade,
                          Vec4 color, float fade) {
        this.particleCount = maxCount;
        this.initialCount = maxCount;
        this.baseHeight = height;
        this.pulseSpeed = pulse;
        this.meshCols = meshCols;
        this.meshRows = meshRows;
        this.restingFade = restingFade;
        this.fadeLimit = fade;
        // Copied component by component, so later changes to the caller's Vec4 do not reach
        // baseColor.
        this.baseColor = new Vec4();
        this.baseColor.x = color.x;
        this.baseColor.y = color.y;
        this.baseColor.z = color.z;
        this.baseColor.w = color.w;
        this.tintColor = new Vec4(0.7058824f, 0.5254902f, 0.78039217f, 0.78431374f);
        this.jellyfishes = new Jellyfish[maxCount];
        for (int i = 0; i < this.particleCount; i++) {
            if (this.jellyfishes[i] == null) {
                this.jellyfishes[i] = new Jellyfish();
            }
            Jellyfish jelly = this.jellyfishes[i];
            // age is reset to 0 a few lines below, so this increment does not last.
            jelly.age += pulse * 2f;
            jelly.posZ = jelly.posZ - (fallSpeed * renderer.pixelScale);
            jelly.swingPhase = jelly.swingPhase + jelly.swingSpeed;
            jelly.pulsePhase = jelly.pulsePhase + jelly.pulseSpeed;

            // randomX is the sum of two independent randoms, so it lies in (-38, 38) and clusters
            // near 0 rather than being uniform.
            float randomX = (float) Math.random() * -38f + (float) Math.random() * 38f;
            float randomY = -3f - (float) Math.random() * 10f;
            float randomZ = (float) Math.random() * -38f;
            jelly.place(0f, 0f, randomX, randomZ, randomY);

            jelly.age = 0f;
            // 1.3 is past the 1.1 respawn threshold, so the first draw call respawns every
            // jellyfish using draw's own ranges.
            jelly.fade = 1.3f;
            jelly.targetFade = restingFade;
            // This gives [0, scaleRange / 10), which is [0, 2) for the default 20. The floor of
            // 0.4 is applied below.
            jelly.scale = (float) Math.random() * scaleRange / 10f;
            jelly.angle = (float) Math.random() * 180f;
            jelly.pulseAmplitude = 50f;
            jelly.swingSpeed = (float) Math.random() * renderer.pixelScale / 20f;
            jelly.pulseSpeed = (float) Math.random() * renderer.pixelScale / 10f;
            jelly.state = 1;

            if (jelly.scale <= 0.4f) {
                jelly.scale = 0.4f;
            }
            // With the two clamps below, direction ends as exactly 1 or -1. A random 0.8 gives
            // 4.4, which becomes 1; a random 0.2 gives -3.4, which becomes -1. About 6 in 13 draws
            // come out positive.
            jelly.direction = (float) Math.random() * 13f - 6f;
            if (jelly.direction > 1.0f) {
                jelly.direction = 1.0f;
            }
            if (jelly.direction < 1.0f) {
                jelly.direction = -1.0f;
            }
        }
    }

    /**
     * Needs a current GL context. When texture is null, setResources() must have been called first.
     */
    public void initialize() {
        // With a texture set, only the upload happens. Otherwise the raw resource given to
        // setResources is parsed by ModelLoader and then closed, and any failure to close is
        // ignored.
        if (this.texture != null) {
            this.texture.uploadTexture();
        } else {
            ModelLoader loader = new ModelLoader();
            InputStream stream = this.context.getResources().openRawResource(this.resourceId);
            loader.load(stream);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        this.programId = GLES20.glCreateProgram();
        this.program = new ShaderProgram(this.programId);

        String vertexShader = "uniform mat4 u_modelViewProjectionMatrix;"
                + "uniform mat4 u_modelMatrix;"
                + "attribute vec3 a_vertex;"
                + "attribute vec2 a_texcoord;"
                + "varying vec3 v_vertex;"
                + "varying vec2 v_texcoord0;"
                + "void main() {"
                + "v_vertex=vec3(u_modelMatrix*vec4(a_vertex,1.0));"
                + "v_texcoord0=a_texcoord;"
                + "gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);}";

        // The texture's red channel serves as alpha, and texels with red 0 are discarded. u_arg
        // mixes the tinted color toward fully transparent black: 0 keeps the color, 1 removes it.
        String fragmentShader = "precision mediump float;"
                + "uniform lowp sampler2D u_texture0;"
                + "uniform float u_arg;"
                + "uniform vec4 u_color;"
                + "varying vec3 v_vertex;"
                + "varying vec2 v_texcoord0;"
                + "void main() {"
                + "lowp vec4 alpha = vec4(0,0,0,0);"
                + "vec4 textureColor0=texture2D(u_texture0, v_texcoord0);"
                + "textureColor0.a = textureColor0.r;"

                + "vec4 outputColor =textureColor0*u_color;"
                + "if (textureColor0.a == 0.0) {discard;}"
                + "gl_FragColor = mix( outputColor,alpha, u_arg);}";

        this.program.compileAndLink(vertexShader, fragmentShader);
    }

    public void draw(float time, Camera camera, final JellyfishRenderer renderer, boolean pause,
                     Vec4 color, ObjModel model, int texture1, int texture0) {
        // When the count is 0, nothing is drawn and no jellyfish state advances.
        if (this.particleCount == 0) {
            return;
        }
        this.program.useProgram(this.jellyfishes[0].programHandle);
        this.program.useProgram(this.programId);
        if (this.jellyfishes != null) {
            for (int i = 0; i < this.particleCount; i++) {

                if (this.jellyfishes[i] == null) {
                    this.jellyfishes[i] = new Jellyfish();
                }
                Jellyfish jelly = this.jellyfishes[i];
                jelly.age += time * 2f;
                jelly.swingPhase = jelly.swingPhase + jelly.swingSpeed;
                jelly.pulsePhase = jelly.pulsePhase + jelly.pulseSpeed;

                // fully faded out: respawn at a new random position with new random motion
                if (jelly.fade >= 1.1f) {
                    // The respawn ranges differ from the constructor's: randomX is uniform in
                    // [-26, 27), randomY in (-28, -3] and randomZ in (-38, 0].
                    float randomX = (float) Math.random() * 53f - 26f;
                    float randomY = -3f - (float) Math.random() * 25f;
                    float randomZ = (float) Math.random() * -38f;
                    jelly.place(0f, 0f, randomX, randomZ, randomY);

                    jelly.age = 0f;
                    jelly.fade = 1.0f;
                    jelly.targetFade = 1.0f;
                    jelly.scale = (float) Math.random() * this.scaleRange / 10f;
                    jelly.angle = (float) Math.random() * 180f;
                    jelly.pulseAmplitude = 50f;
                    jelly.swingSpeed = (float) Math.random() * renderer.pixelScale / 20f;
                    jelly.pulseSpeed = (float) Math.random() * renderer.pixelScale / 10f;
                    jelly.state = 1;

                    if (jelly.scale <= 0.4f) {
                        jelly.scale = 0.4f;
                    }
                    jelly.direction = (float) Math.random() * 13f - 6f;
                    if (jelly.direction > 1.0f) {
                        jelly.direction = 1.0f;
                    }
                    if (jelly.direction < 1.0f) {
                        jelly.direction = -1.0f;
                    }
                }
                // Any fade beyond restingFade snaps to 1.2, which passes the 1.1 respawn test on the
                // next frame.
                if (jelly.fade > this.restingFade) {
                    jelly.fade = 1.2f;
                }
                // When skipDraw is set, the 1.2 snap survives and the jellyfish respawns next
                // frame. Otherwise fade is replaced. Above posY 10 it follows a targetFade that
                // rises by 0.01 per frame until fade reaches 1.1 and triggers a respawn; with
                // pause set, fade is held at -0.01 there instead. At or below posY 10, targetFade
                // sinks by 0.01 per frame down to restingFade.
                if (!renderer.skipDraw) {
                    if (jelly.posY > 10.0f) {
                        if (pause && jelly.posY > 10.0f) {
                            jelly.fade = -0.01f;
                        } else {
                            jelly.fade = jelly.targetFade;
                        }
                        jelly.targetFade = (float) (jelly.targetFade + 0.01d);
                    } else if (pause && jelly.posY > 10.0f) {
                        jelly.fade = -0.01f;
                    } else {
                        if (jelly.targetFade > this.restingFade) {
                            jelly.targetFade -= 0.01f;
                        }
                        jelly.fade = jelly.targetFade;
                    }
                }
                Matrix.setIdentityM(jelly.transformMatrix, 0);

                Matrix.setIdentityM(jelly.modelMatrix, 0);

                // pulse runs over [-50, 50]. pulseLift is 0.0004 of it clamped at 0, so it is at
                // most 0.02, and only the upward half of the beat adds lift.
                float pulse = (float) Math.sin(jelly.pulsePhase) * jelly.pulseAmplitude;
                float pulseLift = (0.004f * pulse) / 10f;
                // drift grows by 0.01 every frame inside this expression, and age is subtracted,
                // so the sideways offset changes each frame and its sign follows direction.
                float wobble = jelly.direction * (((float) Math.sin(jelly.posZ * 0.06f) * (jelly.drift += 0.01f)) - jelly.age);
                if (pulseLift <= 0.0f) {
                    pulseLift = 0.0f;
                }
                // transformMatrix becomes a Y rotation, then a Z rotation tilted by renderer.yaw,
                // then a translation. Because Matrix post-multiplies, vertices get the translation
                // first and the rotations after.
                Matrix.setRotateM(jelly.transformMatrix, 0, jelly.direction * jelly.angle, 0.0f, 1.0f, 0.0f);
                Matrix.rotateM(jelly.transformMatrix, 0, (jelly.direction * (jelly.angle / 2.0f)) + (renderer.yaw * 10.0f), 0.0f, 0.0f, 1.0f);
                // posY is advanced inside the call by pixelScale / 55 plus twice pulseLift. For
                // example, pixelScale 1 rises at least about 0.018 per frame.
                Matrix.translateM(jelly.transformMatrix, 0, wobble, jelly.posY += (renderer.pixelScale / 55.0f) + (pulseLift * 2.0f), jelly.posZ);
                // Multiplying by the freshly reset identity only copies transformMatrix. The scale
                // and rotations that follow act on the mesh before that transform.
                Matrix.multiplyMM(jelly.modelMatrix, 0, jelly.transformMatrix, 0, jelly.modelMatrix, 0);
                // The beat squashes width and stretches height: scale 1 with sin 1 gives (0.95,
                // 1.2, 0.95).
                Matrix.scaleM(jelly.modelMatrix, 0, jelly.scale - (float) Math.sin(jelly.pulsePhase) * jelly.pulseAmplitude * 0.001f,
                        jelly.scale + (float) Math.sin(jelly.pulsePhase) * jelly.pulseAmplitude * 0.004f,
                        jelly.scale - (float) Math.sin(jelly.pulsePhase) * jelly.pulseAmplitude * 0.001f);
                Matrix.rotateM(jelly.modelMatrix, 0, ((float) Math.sin(jelly.swingPhase * jelly.angle)) * 0.05f, jelly.direction,
                        0.0f, 0.0f);
                Matrix.rotateM(jelly.modelMatrix, 0, jelly.angle, 0.0f, jelly.direction, 0.0f);

                // mvpMatrix becomes frustumMatrix times view times model and is overwritten for
                // each jellyfish.
                Matrix.multiplyMM(renderer.mvpMatrix, 0, camera.viewMatrix, 0, jelly.modelMatrix, 0);
                Matrix.multiplyMM(renderer.mvpMatrix, 0, renderer.frustumMatrix, 0, renderer.mvpMatrix, 0);

                // With depth testing off, jellyfish later in the array draw over earlier ones. The
                // blend factors expect color already weighted by alpha.
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                model.draw(jelly.modelMatrix, renderer.mvpMatrix, renderer.skyGradient.x,
                        renderer.skyGradient.y, renderer.skyGradient.z, camera.eye.x, camera.eye.y,
                        camera.eye.z, color, texture0, texture1, jelly.fade);
                GLES20.glDisable(GLES20.GL_BLEND);
            }
            this.program.bindTexCoords(null);
        }
    }

    /**
     * Values above the constructor's maxCount make draw index past the array; 0 makes draw return
     * at once.
     */
    public void setParticleCount(int particleCount) {
        this.particleCount = particleCount;
    }

    /**
     * Needed only when no texture is set; initialize reads these to open the raw resource.
     */
    public void setResources(Context context, int resId) {
        this.context = context;
        this.resourceId = resId;
    }
}
