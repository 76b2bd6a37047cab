/*
 * Represents one textured rectangle in an OpenGL ES 2.0 scene that can scroll sideways with
 * parallax. The constructor accepts either a standalone texture or an atlas region. It builds
 * native-order direct buffers, picks one of the scene's shader programs and looks up its attribute
 * and uniform locations, so it must run while a GL context is current. Callers set corners or size
 * and then call calculateGeometry, which fills in the missing edges and writes the vertex buffer.
 * Offset and touch handlers move posX relative to the leftTop corner, clamp it, notify the scene
 * and rewrite the vertices. The draw methods avoid redundant program and texture switches by
 * asking the scene what is currently bound.
 */
package tech.torvotix.catmania.core;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import tech.torvotix.catmania.Debug;

public class Object {
    private static String TAG = "Object";

    private String name;
    private Scene scene;
    // Геометрия объекта.
    private float posX, posY,
            width, height,       // ширина и высота
            parallaxX, parallaxY,
            alpha,
            animationParallaxSpeed,
            rotation;
    /**
     * When true, onOffsetsChanged and onTouchMovePositionChange leave the object where it is.
     */
    private boolean skipOffsetCalc;
    /**
     * Each corner is [x, y]; null means not set yet. calculateGeometry fills all four, and leftTop
     * then serves as the home position that scrolling is measured from.
     */
    private Float leftTop[], leftBottom[], rightTop[], rightBottom[]; // координаты вершин в пространстве
    /**
     * Holds 8 floats in the order left top, left bottom, right bottom, right top, as written by
     * makeCoordinates; onDrawFrameVisible reads indices 0, 1, 3 and 4.
     */
    private float coordinates[]; // координаты вершин в пространстве (массив)
    /**
     * Both limits are measured from leftTop x: posX is kept within [leftTop - limitLeftX, leftTop
     * + limitRightX].
     */
    private Float limitLeftX, limitRightX; // лимиты перелистывания сцены, null - не установлено
    // Данные для работы с шейдером
    private FloatBuffer vertexBuffer, mTextureCoordinates;
    private ShortBuffer drawListBuffer;
    /**
     * mSaturationUniformHandle and mTextureAlphaUniformHandle are looked up only when
     * initShaderProgram picks a program that has those uniforms.
     */
    private int mTextureUniformHandle, mTextureAlphaUniformHandle, mTextureCoordinateHandle, mPositionHandle, mMVPMatrixHandle, mSaturationUniformHandle;
    private int shaderProgram;
    /**
     * Cached in initObject so drawing does not have to query the image every frame.
     */
    private int textureHandle, textureAlphaHandle;
    private float[] objectTextureCoordinateData;

    /**
     * The constructor guarantees that exactly one of texture and atlasRegion is non-null.
     */
    private ITexture texture; // Текстура объекта
    private AtlasRegion atlasRegion;// регион в атласе
    /**
     * Set by initShaderProgram when the alpha program is chosen; makes onDrawFrame also bind the
     * alpha texture on unit 1.
     */
    private boolean hasAlphaEtc1Texture;
    private float saturation;
    /**
     * True only if saturation differed from 1 by at least 0.001 at the last initShaderProgram
     * call.
     */
    private boolean hasSaturation;

    // number of coordinates per vertex in this array
    private final int COORDS_PER_VERTEX = 2;

    /**
     * Two triangles, 0-1-2 and 0-2-3, cover the quad by sharing the left-top to right-bottom
     * diagonal, using the vertex order from makeCoordinates.
     */
    private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices
    /**
     * 2 floats of 4 bytes each give 8 bytes per vertex.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per coordinate
    private final int mTextureCoordinateDataSize = 2;

    /**
     * Any image type other than ITexture or AtlasRegion throws a RuntimeException before any
     * buffers are built.
     */
    public Object(String name, Scene scene, IObjectImage objectImage) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "Object(name=" + name + ", <Scene>, <IObjectImage>)");

        // -1 means "unknown"; calculateGeometry compares against exactly -1 to decide whether to
        // derive the value from the texture aspect ratio.
        width = -1;
        height = -1;
        // The offset and touch handlers use only parallaxX; parallaxY is stored but nothing in
        // this class reads it for movement.
        parallaxX = 1;
        parallaxY = 0;
        alpha = 1;
        animationParallaxSpeed = 1;
        rotation = 0;
        skipOffsetCalc = false;
        leftTop = new Float[]{null, null};
        leftBottom = new Float[]{null, null};
        rightTop = new Float[]{null, null};
        rightBottom = new Float[]{null, null};
        coordinates = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        hasAlphaEtc1Texture = false;
        saturation = 1;
        hasSaturation = false;

        // The scene has to be set before initObject, because initShaderProgram takes its program
        // handles from it.
        this.setScene(scene);
        if (objectImage instanceof ITexture) {
            this.texture = (ITexture)objectImage;
        } else if (objectImage instanceof AtlasRegion) {
            this.atlasRegion = (AtlasRegion)objectImage;
        } else {
            throw new RuntimeException("Wrong IObjectImage instance");
        }

        this.name = name;
        // prepare must run first: it creates vertexBuffer, which every position setter writes
        // through makeCoordinates. saturation is still 1 here, so the plain programs are chosen; a
        // later setSaturation only matters once initShaderProgram runs again.
        this.prepare();
        this.initObject();
    }

    /**
     * Builds the three direct buffers. Only the texture-coordinate and index buffers are filled
     * here; vertex positions wait for makeCoordinates.
     */
    private void prepare()
    {
        if(atlasRegion instanceof AtlasRegion){
            objectTextureCoordinateData = atlasRegion.getTextureCoordinateData();
        }else {
            // The full-texture UVs follow the vertex order: left top (0,0), left bottom (0,1),
            // right bottom (1,1), right top (1,0).
            objectTextureCoordinateData = new float[] {
                // Эти данные (в нужном порядке) передадутся во входной параметр vertex-шейдера (a_TexCoordinate)
                    0.f, 0.f,
                    0.f, 1.f,
                    1.f, 1.f,
                    1.f, 0.f
            };
        }

        // Передача в шейдер координат вершин изображения на поверхности
        mTextureCoordinates = ByteBuffer
                .allocateDirect(objectTextureCoordinateData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinding to 0 makes glVertexAttribPointer read from the start of the buffer.
        mTextureCoordinates.put(objectTextureCoordinateData).position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(coordinates.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(coordinates.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
    }

    public void setScene(Scene scene){
        this.scene = scene;
    }

    /**
     * Chooses among four scene programs: alpha or default, depending on whether the image is ETC1
     * with a separate alpha texture, and each with or without saturation. For example, saturation
     * 0.9995 falls inside the 0.001 tolerance and gets the plain program.
     */
    public void initShaderProgram(){
        // ETC1-текстура с отдельной альфа-текстурой требует шейдер с альфа-каналом
        if(
            (
                (texture instanceof TextureETC1) && ((TextureETC1)texture).hasAlpha()
            ) ||
            (
                (atlasRegion instanceof AtlasRegion) && (atlasRegion.getAtlas().getTexture() instanceof TextureETC1) && (atlasRegion.hasAlpha())
            )
        ){
            if(Math.abs(1f - saturation) < 0.001f){
                hasSaturation = false;
                shaderProgram = scene.getAlphaShaderProgramHandle();
            }else {
                hasSaturation = true;
                shaderProgram = scene.getAlphaSaturationShaderProgramHandle();
                mSaturationUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "u_saturation");
            }
            mTextureAlphaUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "u_TextureAlpha");
            hasAlphaEtc1Texture = true;
            // In the standalone-texture case this branch is reached only when texture is a
            // TextureETC1, so the cast in getTextureAlphaHandle holds.
            this.textureAlphaHandle = this.getTextureAlphaHandle();
        }else {
            if(Math.abs(1f - saturation) < 0.001f){
                hasSaturation = false;
                shaderProgram = scene.getDefaultShaderProgramHandle();
            }else{
                hasSaturation = true;
                shaderProgram = scene.getDefaultSaturationShaderProgramHandle();
                mSaturationUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "u_saturation");
            }
        }
    }

    /**
     * Caches the texture handle, selects the program and looks up all locations. Attribute arrays
     * are enabled once here; onDrawFrame only sets their pointers.
     */
    public void initObject() {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "initObject()");

        this.textureHandle = this.getTextureHandle();
        this.initShaderProgram();

        // get handle to vertex shader's a_Position member
        mPositionHandle = GLES20.glGetAttribLocation(shaderProgram, "a_Position");

        // Get the uniform location to hold the texture.
        mTextureUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "u_Texture");
            // Get the texture coordinate attribute location
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(shaderProgram, "a_TexCoordinate");

        mMVPMatrixHandle = GLES20.glGetUniformLocation(shaderProgram, "u_MVPMatrix");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Enable a handle to the texture coordinates
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
    }

    /**
     * An atlas region takes precedence and yields its atlas's shared texture.
     */
    public ITexture getTexture(){
        return (atlasRegion instanceof AtlasRegion) ? atlasRegion.getAtlas().getTexture() : texture;
    }

    /**
     * Only stores the value; vertices change at the next calculateGeometry or position setter.
     */
    public Object setHeight(float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setHeight(" + Float.toString(value) + ")");
        this.height = value;
        return this;
    }

    public Object skipOffsetCalc(boolean value) {
        this.skipOffsetCalc = value;
        return this;
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Only stores the value; vertices change at the next calculateGeometry or position setter.
     */
    public Object setWidth(float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setWidth(" + Float.toString(value) + ")");
        this.width = value;
        return this;
    }

    /**
     * Rebuilds the vertices at once but does not move leftTop, so the scroll handlers still
     * measure from the old home position.
     */
    public Object setPosX(float value) {
        this.posX = value;
        this.makeCoordinates();
        return this;
    }

    public Object setPosY(float value) {
        this.posY = value;
        this.makeCoordinates();
        return this;
    }

    public Object setPosXY(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
        this.makeCoordinates();
        return this;
    }

    /**
     * Gives both sides the same limit.
     */
    public Object setLimitX(Float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setLimitX(" + Float.toString(value) + ")");
        this.setLimitLeftX(value);
        this.setLimitRightX(value);
        return this;
    }

    public Object setLimitLeftX(Float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setLimitLeftX(" + Float.toString(value) + ")");
        this.limitLeftX = value;
        return this;
    }

    public Float getLimitLeftX() {
        return this.limitLeftX;
    }

    public Float getLimitRightX() {
        return this.limitRightX;
    }

    public Object setLimitRightX(Float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setLimitRightX(" + Float.toString(value) + ")");
        this.limitRightX = value;
        return this;
    }

    /**
     * Call this only after calculateGeometry: it unboxes leftBottom[0] and rightBottom[0], which
     * are null before that.
     */
    public Object setAutoLimitX() {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setAutoLimitX()");
        this.setAutoLimitLeftX();
        this.setAutoLimitRightX();
        return this;
    }

    public void setAnimationParallaxSpeed(float value){
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setAnimationParallaxSpeed(" + Float.toString(value) + ")");
        this.animationParallaxSpeed = value;
    }

    /**
     * Example: screen width 1080 and left edge -1000 give 1000 - 540 = 460. A left edge at or
     * right of -540 gives 0, so the object cannot move right.
     */
    public Object setAutoLimitRightX() {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setAutoLimitRightX()");
        if(-leftBottom[0] - (scene.getScreenWidth()/2) > 0){
            this.setLimitRightX(-leftBottom[0] - (scene.getScreenWidth()/2));
        }else{
            this.setLimitRightX(0f);
        }
        return this;
    }

    /**
     * Example: screen width 1080 and right edge 1500 give 1500 - 540 = 960. A right edge at or
     * below 540 gives 0.
     */
    public Object setAutoLimitLeftX() {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setAutoLimitLeftX()");
        if(rightBottom[0] - (scene.getScreenWidth()/2) > 0){
            this.setLimitLeftX(rightBottom[0] - (scene.getScreenWidth()/2));
        }else{
            this.setLimitLeftX(0f);
        }
        return this;
    }

    public Object setParallax(float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setParallax(" + Float.toString(value) + ")");
        this.parallaxX = value;
        this.parallaxY = value;
        return this;
    }

    public Object setParallaxX(Float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setParallaxX(" + Float.toString(value) + ")");
        this.parallaxX = value;
        return this;
    }

    public Object setParallaxY(Float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setParallaxY(" + Float.toString(value) + ")");
        this.parallaxY = value;
        return this;
    }

    public Object setRotation(Float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setRotation(" + Float.toString(value) + ")");
        this.rotation = value;
        return this;
    }

    public Object setAlpha(Float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setAlpha(" + Float.toString(value) + ")");
        this.alpha = value;
        return this;
    }

    /**
     * An atlas region supplies its own handle instead of asking the texture.
     */
    public int getTextureHandle(){
        return (atlasRegion instanceof AtlasRegion) ? atlasRegion.getTextureHandle() : getTexture().getHandle();
    }

    /**
     * In the standalone-texture case this casts to TextureETC1; initShaderProgram calls it only
     * when that type was already checked.
     */
    public int getTextureAlphaHandle(){
        return (atlasRegion instanceof AtlasRegion) ? atlasRegion.getTextureAlphaHandle() : ((TextureETC1)getTexture()).getAlphaHandle();
    }

    public int getTextureWidth(){
        return (atlasRegion instanceof AtlasRegion) ? atlasRegion.getWidth() : getTexture().getWidth();
    }

    public int getTextureHeight(){
        return (atlasRegion instanceof AtlasRegion) ? atlasRegion.getHeight() : getTexture().getHeight();
    }

    public float getParallaxX() {
        return this.parallaxX;
    }

    public float getParallaxY() {
        return this.parallaxY;
    }

    public float getSaturation(){
        return saturation;
    }

    /**
     * The shader choice depends on this value but is made only inside initShaderProgram.
     */
    public void setSaturation(float value) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setSaturation(" + Float.toString(value) + ")");
        this.saturation = value;
    }

    public float getHeight(){
        return height;
    }

    /**
     * setLeftTop and setRightBottom only record corners; calculateGeometry must run afterwards to
     * complete the rectangle.
     */
    public Object setLeftTop(Float x, Float y) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setLeftTop(x=" + Float.toString(x) + ", y=" + Float.toString(y) + ")");
        this.leftTop[0] = x;
        this.leftTop[1] = y;
        return this;
    }

    public Object setRightBottom(Float x, Float y) {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "setRightBottom(x=" + Float.toString(x) + ", y=" + Float.toString(y) + ")");
        this.rightBottom[0] = x;
        this.rightBottom[1] = y;
        return this;
    }

    /**
     * Each edge comes from the first non-null matching corner; size comes from the edges, or else
     * from the texture aspect ratio. Example: only setHeight(500), texture 200×100, screen height
     * 1920 give width 500*200/100 = 1000, left -500, right 500, bottom (1920-500)/2 = 710, top
     * 1210. Missing edges are placed relative to the known one, or centred when both are missing.
     */
    public Object calculateGeometry() {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "calculateGeometry()");

        Float leftEdge, rightEdge, topEdge, bottomEdge;
        if (this.leftTop[0] != null) {
            leftEdge = this.leftTop[0];
        } else if (this.leftBottom[0] != null) {
            leftEdge = this.leftBottom[0];
        } else {
            leftEdge = null;
        }

        if (this.rightTop[0] != null) {
            rightEdge = this.rightTop[0];
        } else if (this.rightBottom[0] != null) {
            rightEdge = this.rightBottom[0];
        } else {
            rightEdge = null;
        }

        if (this.leftTop[1] != null) {
            topEdge = this.leftTop[1];
        } else if (this.rightTop[1] != null) {
            topEdge = this.rightTop[1];
        } else {
            topEdge = null;
        }

        if (this.leftBottom[1] != null) {
            bottomEdge = this.leftBottom[1];
        } else if (this.rightBottom[1] != null) {
            bottomEdge = this.rightBottom[1];
        } else {
            bottomEdge = null;
        }

        if ((leftEdge != null) && (rightEdge != null)) {
            width = Math.abs(rightEdge - leftEdge);
        }

        if ((topEdge != null) && (bottomEdge != null)) {
            height = Math.abs(topEdge - bottomEdge);
        }

        // Width is still -1 only when the two horizontal edges were not both given and no setWidth
        // was called.
        if (width == -1) {
            width = height * this.getTextureWidth() / this.getTextureHeight();
        }

        // When both vertical edges exist, height was already computed from them above.
        if ((height == -1) && ((topEdge == null) || (bottomEdge == null))) {
            height = width * this.getTextureHeight() / this.getTextureWidth();
        }

        if ((leftEdge == null) && (rightEdge == null)) {
            leftEdge = (width / -2);
            rightEdge = leftEdge + width;
        } else {
            leftEdge = (leftEdge == null) ? (rightEdge - width) : leftEdge;
            rightEdge = (rightEdge == null) ? (leftEdge + width) : rightEdge;
        }

        if ((topEdge == null) && (bottomEdge == null)) {
            bottomEdge = ((this.scene.getScreenHeight() - height) / 2);
            topEdge = bottomEdge + height;
        } else {
            topEdge = (topEdge == null) ? (bottomEdge + height) : topEdge;
            bottomEdge = (bottomEdge == null) ? (topEdge - height) : bottomEdge;
        }

        // Writes the final values back so all four corners describe the same axis-aligned
        // rectangle.
        this.leftBottom[0] = this.leftTop[0] = leftEdge;
        this.rightBottom[0] = this.rightTop[0] = rightEdge;
        this.rightTop[1] = this.leftTop[1] = topEdge;
        this.leftBottom[1] = this.rightBottom[1] = bottomEdge;

        // posX/posY start at the home corner; the scroll handlers later offset posX from
        // leftTop[0].
        posX = this.leftTop[0];
        posY = this.leftTop[1];

        this.makeCoordinates();

        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "coords: leftTop=[" + Float.toString(this.leftTop[0]) + ", " + Float.toString(this.leftTop[1]) + "], rightBottom=[" + Float.toString(this.rightBottom[0]) + ", " + Float.toString(this.rightBottom[1]) + "]");

        return this;
    }

    /**
     * Top y is posY and bottom y is posY - height. Example: posX 100, posY 800, width 200, height
     * 300 give (100,800), (100,500), (300,500), (300,800). The put starts at position 0 because
     * each call rewinds afterwards.
     */
    private void makeCoordinates() {
        // Get our new points for the quad.
        coordinates = new float[] {
                posX,      posY,           // Left top
                posX,      posY - height, // Left bottom
                posX + width, posY - height, // Right bottom
                posX + width, posY            // Right top
        };

        // Put this data into the FloatBuffer.
        vertexBuffer.put(coordinates);
        vertexBuffer.position(0);
    }

    /**
     * Subtracting 0.5 makes an offset of 0.5 leave the object at its home position. Example:
     * screen 1080, xOffset 1.0, step 0.25, parallax and speed 1 give a shift of 0.5*1080/0.25 =
     * 2160 to the left. With a step of 0, parallax and speed are ignored.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

        if (!this.skipOffsetCalc) {
            xOffset = xOffset - 0.5f;

            float posXold = posX;

            if (xOffsetStep == 0) {
                this.posX = this.leftTop[0] - this.scene.getScreenWidth() * xOffset;
            } else {
                this.posX = this.leftTop[0] - this.scene.getScreenWidth() * xOffset / xOffsetStep * parallaxX * animationParallaxSpeed;
            }

            // Since rightBottom - width equals leftTop, this tests posX < leftTop - limitLeftX and
            // clamps to that bound.
            if (this.limitLeftX != null && this.rightBottom[0] - this.limitLeftX > this.posX + this.width) {
                this.posX = this.leftTop[0] - this.limitLeftX;
            }

            // Keeps posX at most limitRightX to the right of home.
            if (this.limitRightX != null && this.leftTop[0] + this.limitRightX < this.posX) {
                this.posX = this.leftTop[0] + this.limitRightX;
            }

            // The scene gets the actual shift after clamping, before the vertices are rewritten.
            this.scene.onOffsetsChangedPostprocess(this, posX - posXold);

            this.makeCoordinates();
        }
    }

    /**
     * Unlike the offset handler, this adds to the current posX rather than recomputing it from
     * leftTop. Example: xMove 0.01, screen 1080, parallax 0.5, speed 1 move 0.01*1080*0.5*3 =
     * 16.2.
     */
    public void onTouchMovePositionChange(float xMove, float yMove) {
        if (!this.skipOffsetCalc) {
            float posXold = posX;
            this.posX += xMove * this.scene.getScreenWidth() * parallaxX * animationParallaxSpeed * 3;

            if (this.limitLeftX != null && this.rightBottom[0] - this.limitLeftX > this.posX + this.width) {
                this.posX = this.leftTop[0] - this.limitLeftX;
            }

            if (this.limitRightX != null && this.leftTop[0] + this.limitRightX < this.posX) {
                this.posX = this.leftTop[0] + this.limitRightX;
            }

            this.scene.onTouchMovePositionChangePostprocess(this, posX - posXold);
            this.makeCoordinates();
        }
    }

    /**
     * Draws unless the quad lies wholly outside the window: its left x is past x2, its right x is
     * before x1, its top y is below y1, or its bottom y is above y2. Rotation is not considered.
     */
    public void onDrawFrameVisible(GL10 gl, float x1, float x2, float y1, float y2) {
        if (!(coordinates[0] > x2) && !(coordinates[4] < x1) && !(coordinates[1] < y1) && !(coordinates[3] > y2)) {
            this.onDrawFrame(gl);
        }
    }

    public void onDrawFrame(GL10 gl) {
        // The scene tracks the active program, so consecutive objects that share a program skip
        // the switch.
        if(this.scene.getCurrentShaderProgramHandle() != this.shaderProgram){
            this.scene.setCurrentShaderProgramHandle(this.shaderProgram);
        }

        // Prepare the triangle data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

        // Texture binding and the sampler uniforms are set only when the scene reports a different
        // bound texture.
        if(this.scene.getCurrentBoundTextureHandle() != this.textureHandle){
            // Set the active texture unit to texture unit 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bind the texture to this unit.
            this.scene.bindTexture(this.textureHandle);
            // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
            GLES20.glUniform1i(mTextureUniformHandle, 0);

            if(hasAlphaEtc1Texture){
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureAlphaHandle);
                GLES20.glUniform1i(mTextureAlphaUniformHandle, 1);
                // Leaves unit 0 active so that later binds through the scene go to the main
                // texture unit.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        }

        // Pass in the texture coordinate information
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize,
                GLES20.GL_FLOAT, false,
                0, mTextureCoordinates);

        // The rotation is in degrees about the z axis, pivoting on the middle of the top edge at
        // the leftTop home position. The clone only provides a separate output array, because
        // multiplyMM's result must not overlap its inputs.
        if(rotation != 0) {
            float[] mMVPMatrixActual = scene.getMVPMatrix().clone();
            // rotation around the middle of the top edge
            float[] mRotationMatrix = new float[16];

            Matrix.setIdentityM(mRotationMatrix, 0);
            Matrix.translateM(mRotationMatrix, 0, leftTop[0] + (width / 2), leftTop[1], 0);
            Matrix.rotateM(mRotationMatrix, 0, rotation, 0, 0, 1);
            Matrix.translateM(mRotationMatrix, 0, -(leftTop[0] + (width / 2)), -leftTop[1], 0);

            // Combine the rotation matrix with the projection and camera view
            // Note that the mMVPMatrix factor *must be first* in order
            // for the matrix multiplication product to be correct.
            Matrix.multiplyMM(mMVPMatrixActual, 0, scene.getMVPMatrix(), 0, mRotationMatrix, 0);

            // Pass the MVP matrix to the shader
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrixActual, 0);
        }else{
            // Pass the MVP matrix to the shader
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, scene.getMVPMatrix(), 0);
        }

        if(hasSaturation){
            // The shader receives the inverse amount: saturation 0.3 sends 0.7.
            GLES20.glUniform1f(mSaturationUniformHandle, 1f - saturation);
        }

        // Draws the 6 indices, i.e. the two triangles, from the index buffer.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    /**
     * Buffer.clear only resets position and limit; it does not free the direct memory. The image
     * this object was built with is then released.
     */
    public void release() {
        if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_OBJECT) Log.d(TAG, "release()");
        vertexBuffer.clear();
        drawListBuffer.clear();
        mTextureCoordinates.clear();
        if(texture instanceof ITexture){
            texture.release();
        }
        if(atlasRegion instanceof AtlasRegion){
            atlasRegion.release();
        }
    }
}
