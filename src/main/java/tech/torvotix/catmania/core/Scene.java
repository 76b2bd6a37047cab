/*
 * Base class for live wallpaper scenes: it handles the GL surface lifecycle, builds the camera and
 * projection, and compiles four shader program variants from shared Velocity templates. It turns
 * touch drags or launcher page offsets into parallax movement for the scene objects. The order of
 * calls matters: onSurfaceCreated sets up GL state and programs, onSurfaceChanged sizes the
 * screen, loads objects once and applies preferences, and onDrawFrame eases any pending drag
 * before clearing. Subclasses supply loadObjects, which fills the shared objects map that every
 * event handler iterates, and can set renderMode to choose what render mode the engine returns to
 * when idle.
 */
package tech.torvotix.catmania.core;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import tech.torvotix.catmania.Debug;
import tech.torvotix.catmania.wallpaper.Renderer;

abstract public class Scene implements IScene {
    private static String TAG = "Scene";

    protected Renderer renderer;
    protected SharedPreferences mSharedPreferences;
    protected AssetManager assetManager;

    /**
     * Template sources keyed by asset path, filled by loadShaderScript and never emptied, so each
     * template file is read from assets at most once even though four programs are built from the
     * same two files on every surface creation.
     */
    protected Map<String, String> shaderScriptCache = new HashMap<>();

    protected int defaultVertexShaderHandle;
    protected int defaultFragmentShaderHandle;
    protected int defaultShaderProgramHandle;
    protected int defaultSaturationShaderProgramHandle;
    protected int alphaVertexShaderHandle;
    protected int alphaFragmentShaderHandle;
    protected int alphaShaderProgramHandle;
    protected int alphaSaturationShaderProgramHandle;
    protected int currentShaderProgramHandle;
    /**
     * Records the texture passed to bindTexture last, not whatever GL has actually bound; binds
     * made directly through GLES20 elsewhere are not reflected here.
     */
    protected int currentBoundTextureHandle;

    protected float screenWidth;
    /**
     * World height is fixed at 2 units and screenWidth is derived from it in onSurfaceChanged, so
     * a 1080x1920 surface gives a ratio of 0.5625 and a width of 1.125.
     */
    protected float screenHeight = 2.0f;
    protected Integer screenHeightPixels, screenWidthPixels;

    protected boolean ready = false;

    private float[] mProjectionMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];
    private float[] mVMatrix = new float[16];

    // Parallax type 2 follows touch drags, type 1 follows launcher offsets; -1 in the config means automatic.
    private int animationParallaxTypeConfig = -1;
    private int animationParallaxTypeActual = 2;

    /**
     * Current and target drag positions in pixels, both null until the first touch down;
     * onDrawFrame moves the current value toward the target a step at a time.
     */
    private Integer dragMoveCurrX = null;
    private Integer dragMoveTargetX = null;
    /**
     * Largest per-frame drag step in pixels, set to one thirtieth of the surface width in
     * onSurfaceChanged, e.g. 36 for a 1080 px wide surface.
     */
    private Integer dragMoveMaxStep = null;

    /**
     * Reset to false in onSurfaceCreated so loadObjects runs exactly once after each new surface,
     * on the first following onSurfaceChanged.
     */
    private boolean objectsLoaded = false;

    protected Map<String, Object> objects;

    protected VelocityEngine velocityEngine = new VelocityEngine();

    /**
     * Sticky flag: once any offset event takes the multiple-screen branch, later events are never
     * treated as single screen again.
     */
    private boolean moreThanOneScreenDetected = false;
    /**
     * Launcher page step remembered across calls and persisted in preferences under
     * "xOffsetStepSaved"; -1 means no step has been seen yet.
     */
    private float xOffsetStepSaved = -1;

    /**
     * Render mode the scene wants when nothing is animating; only RENDERMODE_CONTINUOUSLY and
     * RENDERMODE_WHEN_DIRTY are checked, and any other value is treated like RENDERMODE_WHEN_DIRTY.
     */
    protected int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    /**
     * Stores the collaborators, creates an empty object map and initialises the Velocity engine;
     * the engine must be initialised here because every shader program is built by evaluating
     * templates with it.
     */
    public Scene(SharedPreferences preferences, AssetManager assetManager, Renderer renderer) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"Scene(<SharedPreferences>, <AssetManager>, <Renderer>)");
        setSharedPreferences(preferences);
        setAssetManager(assetManager);
        setRenderer(renderer);

        objects = new HashMap<>();

        Properties p = new Properties();
        // Routes Velocity's internal logging to its null log system so template evaluation
        // produces no log output.
        p.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
        velocityEngine.init(p);
    }

    private void setRenderer(Renderer renderer) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"setRenderer(<Renderer>)");
        this.renderer = renderer;
    }

    private void setAssetManager(AssetManager assetManager) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"setAssetManager(<AssetManager>)");
        this.assetManager = assetManager;
    }

    private void setSharedPreferences(SharedPreferences mSharedPreferences)
    {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"setSharedPreferences(<SharedPreferences>)");
        this.mSharedPreferences = mSharedPreferences;
    }

    //---Events

    public void onSurfaceCreated()
    {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"onSurfaceCreated()");
        // Restores the scene's preferred render mode, since touch handling may have left the
        // engine in continuous mode.
        if(this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
        {
            renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
        else
        {
            renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        initSurface();
        loadShaders();

        // A new surface means earlier GL objects are gone, so objects are reloaded on the next
        // onSurfaceChanged.
        objectsLoaded = false;

        ready = true;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Sets the GL state and view matrix shared by all frames; depth testing is off, so draw order
     * alone decides what ends up on top.
     */
    private void initSurface()
    {
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        mVMatrix = new float[16];
        // Camera sits at z = 6 on the axis, looks at the origin with +y up, which places the
        // origin plane inside the frustum's near 3 to far 7 range set in onSurfaceChanged.
        Matrix.setLookAtM(mVMatrix, 0, 0, 0, 6f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        // Scales the whole scene by 2 on every axis after the look-at, so object coordinates are
        // doubled before projection.
        Matrix.scaleM(mVMatrix, 0, 2f, 2f, 2f);
    }

    /**
     * Only for parallax type 2: snaps both current and target to the touch point so no movement is
     * produced by the press itself, then forces continuous mode so frames keep coming while the
     * finger moves.
     */
    public void onTouchDown(float screenX, float screenY) {
        if(Debug.DEBUG && Debug.DEBUG_SCENE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"onTouchDown(screenX=" + Float.toString(screenX) + ", screenY=" + Float.toString(screenY) + ")");
        if(animationParallaxTypeActual==2)
        {
            dragMoveCurrX = dragMoveTargetX = Math.round(screenX);
            renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    /**
     * Moves only the target; the actual object movement happens gradually in onDrawFrame, which is
     * why continuous mode is forced here.
     */
    public void onTouchMove(float screenX, float screenY) {
        if(Debug.DEBUG && Debug.DEBUG_SCENE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"onTouchMove(screenX=" + Float.toString(screenX) + ", screenY=" + Float.toString(screenY) + ")");
        if(animationParallaxTypeActual==2)
        {
            dragMoveTargetX = Math.round(screenX);
            renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    /**
     * Forwards a horizontal move expressed as a fraction of the surface width, with zero vertical
     * move, to every object in the map.
     */
    private void onTouchMovePositionChange(float relativeMoveX)
    {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"onTouchMovePositionChange(relativeMoveX=" + Float.toString(relativeMoveX) + ")");
        for(Object object: objects.values())
        {
            object.onTouchMovePositionChange(relativeMoveX, 0);
        }
    }

    public abstract void onTouchMovePositionChangePostprocess(Object object, float relativeMoveX);
    /**
     * Called from onSurfaceChanged after the screen size and drag step are set, so an
     * implementation can read them; the objects it puts into the map then receive touch, offset,
     * saturation and release calls.
     */
    public abstract void loadObjects();

    private void loadShaders()
    {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"loadShaders()");
        if (defaultShaderProgramHandle != 0) GLES20.glDeleteProgram(defaultShaderProgramHandle);
        if (alphaShaderProgramHandle != 0) GLES20.glDeleteProgram(alphaShaderProgramHandle);
        if (defaultSaturationShaderProgramHandle != 0) GLES20.glDeleteProgram(defaultSaturationShaderProgramHandle);
        if (alphaSaturationShaderProgramHandle != 0) GLES20.glDeleteProgram(alphaSaturationShaderProgramHandle);
        // Deletes any existing programs before rebuilding, so calling this again after a surface
        // recreation replaces all four handles rather than leaking the previous ones.
        defaultShaderProgramHandle = createDefaultShaderProgram();
        alphaShaderProgramHandle = createAlphaShaderProgram();
        defaultSaturationShaderProgramHandle = createDefaultShaderProgram(true);
        alphaSaturationShaderProgramHandle = createAlphaShaderProgram(true);
    }

    /**
     * Hidden scenes always drop to render-when-dirty mode; visible ones return to the scene's own
     * renderMode.
     */
    public void onVisibilityChanged(boolean visible) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"onVisibilityChanged(visible=" + Boolean.toString(visible)+ ")");
        if(visible) {
            if(this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
            {
                renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
            else
            {
                renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        } else {
            renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"onSurfaceChanged(<GL10>, width=" + Integer.toString(width) + ", height=" + Integer.toString(height) + ")");
        screenHeightPixels = height;
        screenWidthPixels = width;
        // Integer division, so widths under 30 px give a step of 0; onDrawFrame's minimum step of
        // 3 then still moves the drag.
        dragMoveMaxStep = width/30;

        float ratio = (float) width / height;
        // Width in world units is twice the aspect ratio, matching the -ratio to ratio horizontal
        // extent of the frustum below.
        screenWidth = 2.0f*ratio;

        // loadObjects runs after the sizes above are stored and before preferences are applied
        // below, so newly loaded objects also receive the parallax speed and saturation.
        if(!objectsLoaded)
        {
            loadObjects();
            objectsLoaded = true;
        }

        GLES20.glViewport(0, 0, width, height);

        // Symmetric frustum spanning the aspect ratio horizontally and -1 to 1 vertically; the
        // combined projection times view matrix is what getMVPMatrix hands out.
        Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mVMatrix, 0);

        if(this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
        {
            renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
        else
        {
            renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        // Preferences are stored as strings and parsed here, so a non-numeric value throws
        // NumberFormatException; a value other than -1 fixes the parallax type and disables
        // automatic switching in onOffsetsChanged.
        animationParallaxTypeConfig = Integer.parseInt(mSharedPreferences.getString("animation_parallax_type", "-1"));
        if(animationParallaxTypeConfig != -1) animationParallaxTypeActual = animationParallaxTypeConfig;
        float animationParallaxSpeed = Float.parseFloat(mSharedPreferences.getString("animation_parallax_speed", "1"));
        // Stored as a percentage, so "50" becomes 0.5 and the default "100" becomes 1.0.
        float saturation = Float.parseFloat(mSharedPreferences.getString("effects_saturation", "100"))/100;
        for(Object object: this.objects.values())
        {
            object.setAnimationParallaxSpeed(animationParallaxSpeed);
            // The program and its locations are chosen again only when the saturation really
            // changes, beyond a 0.001 tolerance, not on every surface change.
            if(Math.abs(saturation - object.getSaturation()) > 0.001f) {
                object.setSaturation(saturation);
                object.initObject();
            }
        }

        // Reloads the persisted page step so the value saved by onOffsetsChanged survives a
        // restart.
        xOffsetStepSaved = Float.parseFloat(mSharedPreferences.getString("xOffsetStepSaved", "-1"));
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float[] getMVPMatrix() {
        return mMVPMatrix;
    }

    /**
     * Applies launcher page scrolling when parallax type 1 is active and always requests a render,
     * even when the offsets are ignored.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"onOffsetsChanged(xOffset=" + Float.toString(xOffset) + ", yOffset=" + Float.toString(yOffset)+
                ", xOffsetStep=" + Float.toString(xOffsetStep) + ", yOffsetStep=" + Float.toString(yOffsetStep) +
                ", xPixelOffset=" + Float.toString(xPixelOffset) + ", yPixelOffset=" + Float.toString(yPixelOffset) + ")");

        // In automatic mode, the first event with a nonzero step shows that the launcher reports
        // pages, so the scene switches from touch parallax (2) to offset parallax (1) for good.
        if(animationParallaxTypeActual==2 && animationParallaxTypeConfig == -1 && xOffsetStep!=0f) animationParallaxTypeActual = 1;

        if(animationParallaxTypeActual==1) {
            if (this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            } else {
                renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }

            // Treated as single screen while xOffset is essentially zero, the step's magnitude
            // does not exceed 1, and no multiple-screen event has been seen; the offset is then
            // centred at 0.5.
            if (Math.abs(xOffset) < 0.000000001f && Math.abs(xOffsetStep)-1 < 0.000000001f && !this.moreThanOneScreenDetected) {
                // Single Screen
                xOffset = 0.5f;
            } else {
                // Multiple Screen
                moreThanOneScreenDetected = true;

                // A step of -1 is treated as "not supplied": if a step was saved before, it is
                // reused; a supplied step is saved and persisted when none exists yet or when it
                // differs by more than 0.0001.
                if(xOffsetStep==-1f && xOffsetStepSaved!=-1f) {
                    xOffsetStep = xOffsetStepSaved;
                } else if(xOffsetStep!=-1f && xOffsetStepSaved==-1f) {
                    xOffsetStepSaved = xOffsetStep;
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putString("xOffsetStepSaved", Float.toString(xOffsetStepSaved)).commit();
                } else if(xOffsetStep!=-1f && Math.abs(xOffsetStep - xOffsetStepSaved) > 0.0001f) {
                    xOffsetStepSaved = xOffsetStep;
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putString("xOffsetStepSaved", Float.toString(xOffsetStepSaved)).commit();
                } else if(xOffsetStep < 0) {
                    xOffsetStep = -xOffsetStep;
                }
            }

            for (Object object : this.objects.values()) {
                object.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }

        // Requested outside the parallax branch so offset events still trigger a frame when type 2
        // is active.
        renderer.getEngine().requestRender();
    }

    public abstract void onOffsetsChangedPostprocess(Object object, float xOffset);

    /**
     * Eases the drag for parallax type 2, then clears the frame; once current and target meet, or
     * no drag has started, the engine returns to render-when-dirty mode only if the scene's
     * renderMode is that too.
     */
    public void onDrawFrame(GL10 gl) {
        if(animationParallaxTypeActual==2)
        {
            // Both are null until the first onTouchDown, so a scene that has never been touched
            // skips the easing.
            if(dragMoveCurrX != null && dragMoveTargetX != null) {
                if(dragMoveCurrX.equals(dragMoveTargetX))
                {
                    if(this.renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY)
                    {
                        renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    }
                }
                else
                {
                    int diffX = dragMoveTargetX-dragMoveCurrX;
                    // diffX is nonzero in this branch, so this division yields exactly +1 or -1.
                    int stepSign = diffX/(Math.abs(diffX));
                    int stepX = dragMoveMaxStep;
                    // Far from the target the step is the full maximum; close to it the step
                    // halves the remaining gap, with a floor of 3 px. With a maximum of 36: a gap
                    // of 100 moves 36, a gap of 50 moves 25, a gap of 4 moves 3.
                    if(Math.abs(diffX) < 2*stepX) {
                        stepX = Math.abs(diffX) / 2;
                        if(stepX < 3) {
                            stepX = 3;
                        }
                    }

                    // Gaps no bigger than the step are covered in one frame, e.g. a gap of 2 with
                    // step 3 moves exactly 2, so current always lands on the target instead of
                    // overshooting.
                    if(Math.abs(diffX) > stepX) {
                        diffX = stepX*stepSign;
                    }

                    // Pixel step converted to a fraction of surface width, e.g. 36 / 1080 =
                    // 0.0333, before it is passed to the objects.
                    float relativeMoveX = (float) diffX/screenWidthPixels;
                    dragMoveCurrX += diffX;
                    onTouchMovePositionChange(relativeMoveX);
                }
            }
            else
            {
                if(this.renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY)
                {
                    renderer.getEngine().setRenderModeWOLock(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
            }
        }

        // Set the background clear color to black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Only the color buffer is cleared because depth testing is disabled in initSurface.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Makes the program current in GL and records it, so getCurrentShaderProgramHandle reports the
     * program last selected through this method.
     */
    public void setCurrentShaderProgramHandle(int currentShaderProgramHandle) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"setCurrentShaderProgramHandle(handle=" + Integer.toString(currentShaderProgramHandle)+")");

        GLES20.glUseProgram(currentShaderProgramHandle);
        this.currentShaderProgramHandle = currentShaderProgramHandle;
    }

    /**
     * Binds to the 2D target of whichever texture unit is active and records the handle for
     * getCurrentBoundTextureHandle.
     */
    public void bindTexture(int textureHandle)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
        currentBoundTextureHandle = textureHandle;
    }

    public int getCurrentBoundTextureHandle() {
        return currentBoundTextureHandle;
    }

    public int getCurrentShaderProgramHandle() {
        return currentShaderProgramHandle;
    }

    private int createAlphaShaderProgram() {
        return createAlphaShaderProgram(false);
    }

    /**
     * Renders both shader templates with etc1_alpha set, and need_saturation when requested, then
     * compiles and links them; any failure throws RuntimeException.
     */
    private int createAlphaShaderProgram(boolean saturation) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"createAlphaShaderProgram(saturation=" + Boolean.toString(saturation)+")");

        if (alphaVertexShaderHandle != 0) GLES20.glDeleteShader(alphaVertexShaderHandle);
        if (alphaFragmentShaderHandle != 0) GLES20.glDeleteShader(alphaFragmentShaderHandle);

        VelocityContext context = new VelocityContext();

        // The template variables are only set or left absent; the alpha and default programs
        // differ by this variable alone, and both come from the same template files.
        context.put("etc1_alpha", "1");
        if(saturation) {
            context.put("need_saturation", "1");
        }

        StringWriter stringWriterVertex = new StringWriter();
        StringWriter stringWriterFragment = new StringWriter();
        // The shader templates are rendered from cached sources, so repeated builds reuse the text
        // read on the first call.
        velocityEngine.evaluate(context, stringWriterVertex, "LOGTAG", loadShaderScript("shaders/scene-one.vertex.glsl"));
        velocityEngine.evaluate(context, stringWriterFragment, "LOGTAG", loadShaderScript("shaders/scene-one.fragment.glsl"));

        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) {
            Log.d(TAG, stringWriterVertex.toString());
            Log.d(TAG, stringWriterFragment.toString());
        }

        // The handle fields are shared by the plain and saturation builds, so the next build
        // deletes these shaders; GL defers deleting a shader that is still attached to a program,
        // so the linked program keeps working.
        alphaVertexShaderHandle = createShader(stringWriterVertex.toString(), GLES20.GL_VERTEX_SHADER);
        alphaFragmentShaderHandle = createShader(stringWriterFragment.toString(), GLES20.GL_FRAGMENT_SHADER);

        int programHandle = GLES20.glCreateProgram();
        if (programHandle != 0) {
            // Bind the vertex shader to the program.
            GLES20.glAttachShader(programHandle, alphaVertexShaderHandle);

            // Bind the fragment shader to the program.
            GLES20.glAttachShader(programHandle, alphaFragmentShaderHandle);

            // Bind attributes
            GLES20.glBindAttribLocation(programHandle, 0, "a_Position");
            // These locations take effect only at link time, so both bindings must come before
            // glLinkProgram; fixing them at 0 and 1 gives every program the same attribute layout.
            GLES20.glBindAttribLocation(programHandle, 1, "a_TexCoordinate");

            // Link the two shaders together into a program.
            GLES20.glLinkProgram(programHandle);

            // Get the link status.
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // If the link failed, delete the program.
            if (linkStatus[0] == 0) {
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        // Covers both a failed glCreateProgram and a failed link, so callers either get a usable
        // handle or an exception.
        if (programHandle == 0) {
            throw new RuntimeException("Error creating alpha shader program.");
        }

        return programHandle;
    }

    private int createDefaultShaderProgram() {
        return createDefaultShaderProgram(false);
    }

    /**
     * Same build as createAlphaShaderProgram but without etc1_alpha, so the templates render their
     * default variant.
     */
    private int createDefaultShaderProgram(boolean saturation) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"createDefaultShaderProgram(saturation=" + Boolean.toString(saturation)+")");

        // Deletes the shaders from the previous default build, which are still attached to that
        // earlier program, before replacing the handles.
        if (defaultVertexShaderHandle != 0) GLES20.glDeleteShader(defaultVertexShaderHandle);
        if (defaultFragmentShaderHandle != 0) GLES20.glDeleteShader(defaultFragmentShaderHandle);

        VelocityContext context = new VelocityContext();

        // Without saturation the context is empty and the templates are rendered with no variables
        // set.
        if(saturation) {
            context.put("need_saturation", "1");
        }

        StringWriter stringWriterVertex = new StringWriter();
        StringWriter stringWriterFragment = new StringWriter();
        velocityEngine.evaluate(context, stringWriterVertex, "LOGTAG", loadShaderScript("shaders/scene-one.vertex.glsl"));
        velocityEngine.evaluate(context, stringWriterFragment, "LOGTAG", loadShaderScript("shaders/scene-one.fragment.glsl"));

        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) {
            Log.d(TAG, stringWriterVertex.toString());
            Log.d(TAG, stringWriterFragment.toString());
        }

        defaultVertexShaderHandle = createShader(stringWriterVertex.toString(), GLES20.GL_VERTEX_SHADER);
        defaultFragmentShaderHandle = createShader(stringWriterFragment.toString(), GLES20.GL_FRAGMENT_SHADER);

        int programHandle = GLES20.glCreateProgram();
        if (programHandle != 0) {
            // Bind the vertex shader to the program.
            GLES20.glAttachShader(programHandle, defaultVertexShaderHandle);

            // Bind the fragment shader to the program.
            GLES20.glAttachShader(programHandle, defaultFragmentShaderHandle);

            // Bind attributes
            GLES20.glBindAttribLocation(programHandle, 0, "a_Position");
            GLES20.glBindAttribLocation(programHandle, 1, "a_TexCoordinate");

            // Link the two shaders together into a program.
            GLES20.glLinkProgram(programHandle);

            // Get the link status.
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // If the link failed, delete the program.
            if (linkStatus[0] == 0) {
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        if (programHandle == 0) {
            throw new RuntimeException("Error creating default shader program.");
        }

        return programHandle;
    }

    /**
     * Creates, loads and compiles one shader; returns a nonzero handle or throws.
     */
    private int createShader(String shaderScript, int shaderType) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"createShader(<shaderScript>, shaderType=" + Integer.toString(shaderType)+")");
        int handle = GLES20.glCreateShader(shaderType);

        if (handle != 0) {
            // Pass in the shader source.
            GLES20.glShaderSource(handle, shaderScript);

            // Compile the shader.
            GLES20.glCompileShader(handle);

            // Get the compilation status.
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, report the compiler log.
            if (compileStatus[0] == 0) {
                // Compile errors throw with GL's info log as the message, so a template that
                // renders invalid GLSL fails here rather than at link time.
                throw new RuntimeException("Shader compilation error: " + GLES20.glGetShaderInfoLog(handle));
            }
        }

        if (handle == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return handle;
    }

    /**
     * Returns the asset text decoded as UTF-8, reading it from assets only on the first request
     * for a path and serving later requests from the cache.
     */
    private String loadShaderScript(String file) {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"loadShaderScript(file=" + file+")");
        String script;

        if(shaderScriptCache.containsKey(file)) {
            script = shaderScriptCache.get(file);
        } else {
            try {
                InputStream inputStream = assetManager.open(file);
                // The buffer is sized from available() and filled by a single read call before
                // decoding.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();

                script = new String(buffer, "UTF-8");
                shaderScriptCache.put(file, script);
            }catch (IOException ex) {
                ex.printStackTrace();
                throw new RuntimeException("Can't read shader file" + file, ex);
            }
        }

        return script;
    }

    public int getDefaultShaderProgramHandle() {
        return defaultShaderProgramHandle;
    }

    public int getAlphaShaderProgramHandle() {
        return alphaShaderProgramHandle;
    }

    public int getDefaultSaturationShaderProgramHandle() {
        return defaultSaturationShaderProgramHandle;
    }

    public int getAlphaSaturationShaderProgramHandle() {
        return alphaSaturationShaderProgramHandle;
    }

    /**
     * Marks the scene not ready, unbinds any program and lets each object release its own
     * resources; objects stay in the map.
     */
    public void release()
    {
        if(Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_SCENE) Log.d(TAG,"release()");
        ready = false;

        GLES20.glUseProgram(0);
        GLES20.glDeleteProgram(defaultShaderProgramHandle);
        GLES20.glDeleteProgram(alphaShaderProgramHandle);
        GLES20.glDeleteProgram(defaultSaturationShaderProgramHandle);
        GLES20.glDeleteProgram(alphaSaturationShaderProgramHandle);

        for (Object object : this.objects.values()) {
            object.release();
        }
    }
}
