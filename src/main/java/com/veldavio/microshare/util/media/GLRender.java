/*
 * Shows planar YUV frames on a GLSurfaceView by uploading the Y, U and V planes as three
 * single-channel textures and drawing one textured quad whose fragment shader turns them into RGB.
 * writeSample copies a frame into three plane buffers. onDrawFrame checks that a complete frame
 * exists and calls Render, which uploads the planes and draws. Both methods lock on the renderer,
 * so a frame is never rewritten while it is being uploaded. onSurfaceCreated must run first,
 * because it builds the program and textures that Render uses. zoomin, zoomout, reset and
 * translate change the quad's size or the model matrix, and the next frame shows the change.
 */
package com.veldavio.microshare.util.media;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRender implements GLSurfaceView.Renderer {
    final String TAG = "GLRender";

    int mProgram;
    int mvPositionHandle;
    int mTextCoordHandle;
    int mtTransHandler;

    FloatBuffer mPositionBuffer;
    FloatBuffer mCoordBuffer;

    String mVertexShader;
    String mFragmentShader;

    /**
     * Texture names for the Y, U and V planes. setupTexture binds them to units 0, 1 and 2 in that
     * order, and Render uploads to whatever each unit has bound, so that order must hold.
     */
    int[] mTexture = new int[3];

    /**
     * Stay 0 until the first writeSample. While either is 0, or a plane buffer is null,
     * onDrawFrame draws nothing.
     */
    int mWidth = 0;
    int mHeight = 0;
    ByteBuffer mYBuffer = null;
    ByteBuffer mUBuffer = null;
    ByteBuffer mVBuffer = null;

    /**
     * Handshake with writeSample, which clears it when a new frame arrives. onDrawFrame sleeps 1
     * ms only when no new frame came since the last draw, then sets it again.
     */
    boolean mbNeedSleep = true;

    /**
     * Half-width of the quad in clip space. At 1.0 the quad fills the viewport, at 0.5 it covers
     * the middle half, and above 1.0 it is cropped.
     */
    public float mPos = 1.0f;

    /**
     * Sent to uMVPMatrix on every draw. It is set to identity only in initShader, so translate()
     * steps add up until the surface is created again.
     */
    private final float[] mModelMatrix = new float[16];

    /**
     * Held softly, so the garbage collector may clear it under memory pressure; callers who need
     * callbacks should keep their own reference.
     */
    private SoftReference<RenderListener> listener;

    public interface RenderListener {
        void initComplete(int size, int width, int height);
    }

    public GLRender(GLSurfaceView surfaceView){

        // GLSurfaceView accepts this only before a renderer is attached, so the view's setRenderer
        // call must come after this constructor.
        surfaceView.setEGLContextClientVersion(2);

        mVertexShader = "uniform mat4 uMVPMatrix;\n";
        mVertexShader += "attribute vec4 vPosition;\n";
        mVertexShader += "attribute vec2 myTexCoord;\n"; 
        mVertexShader += "varying vec2 TexCoordOut;\n";
        mVertexShader += "void main(void)\n";
        mVertexShader += "{\n";
        mVertexShader += "\tgl_Position = uMVPMatrix * vPosition;\n";
        mVertexShader += "\tTexCoordOut = myTexCoord;\n";
        mVertexShader += "}";

        mFragmentShader = "varying mediump vec2 TexCoordOut;\n";
        mFragmentShader += "uniform sampler2D Ytex;\n";
        mFragmentShader += "uniform sampler2D Utex;\n";
        mFragmentShader += "uniform sampler2D Vtex;\n";
        mFragmentShader += "void main(void)\n";
        mFragmentShader += "{\n";
        mFragmentShader += "\tmediump vec3 yuv;\n";
        mFragmentShader += "\tlowp vec3 rgb;\n";
        mFragmentShader += "\tyuv.x = texture2D(Ytex, TexCoordOut).r;\n";
        mFragmentShader += "\tyuv.y = texture2D(Utex, TexCoordOut).r - 0.5;\n";
        mFragmentShader += "\tyuv.z = texture2D(Vtex, TexCoordOut).r - 0.5;\n";
        // GLSL mat3 is column-major, so the first column (1,1,1) adds Y equally to r, g and b. U
        // and V are centered by subtracting 0.5 before they are multiplied.
        mFragmentShader += "\trgb = mat3( 1, 1, 1," +
                "0, -0.39465, 2.03211, " +
                "1.13983, -0.58060, 0) * yuv;\n";

        mFragmentShader += "\tgl_FragColor = vec4(rgb, 1);\n";
        mFragmentShader += "}";



        // Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
        // matching the four texture coordinates below.
        float[] squareVertex = { -1.0f, -1.0f, 0.0f,
                1.0f, -1.0f, 0.0f,  -1.0f, 1.0f, 0.0f,
                1.0f, 1.0f, 0.0f,};
        ByteBuffer vbb = ByteBuffer.allocateDirect(squareVertex.length * 4);
        vbb.order(ByteOrder.nativeOrder());

        mPositionBuffer = vbb.asFloatBuffer();
        mPositionBuffer.put(squareVertex);
        // Rewinds to 0 so glVertexAttribPointer reads from the first vertex, not from past the
        // floats just written.
        mPositionBuffer.position(0);

        // t runs opposite to y. Plane row 0 is uploaded first and lands at t=0, so mapping it to
        // the top vertices keeps the image upright.
        float[] coordVertex = { 0.0f, 1.0f,  // A. bottom left
                1.0f, 1.0f,  // B. bottom right
                0.0f, 0.0f,  // C. top left
                1.0f, 0.0f   // D. top right
        };
        ByteBuffer vbb2 = ByteBuffer.allocateDirect(coordVertex.length * 4);
        vbb2.order(ByteOrder.nativeOrder());

        mCoordBuffer = vbb2.asFloatBuffer();
        mCoordBuffer.put(coordVertex);
        mCoordBuffer.position(0);

    }

    public void setListener(RenderListener listener){
        this.listener = null;

        this.listener = new SoftReference<RenderListener>(listener);
    }

    /**
     * Must run on the GL thread with a current context. The sampler uniforms are set here, while
     * the program is in use, and are never set again.
     */
    public void initShader(){

        Matrix.setIdentityM(mModelMatrix, 0);
        mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
        GLES20.glUseProgram(mProgram);
        mvPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mTextCoordHandle = GLES20.glGetAttribLocation(mProgram, "myTexCoord");

        mtTransHandler = GLES20.glGetUniformLocation(mProgram,"uMVPMatrix");

        int texY = GLES20.glGetUniformLocation(mProgram, "Ytex");
        int texU = GLES20.glGetUniformLocation(mProgram, "Utex");
        int texV = GLES20.glGetUniformLocation(mProgram, "Vtex");


        // Links each sampler to the texture unit that setupTexture and Render use for that plane.
        GLES20.glUniform1i(texY, 0);
        GLES20.glUniform1i(texU, 1);
        GLES20.glUniform1i(texV, 2);

    }

    public void setupTexture() {

        // On failure it logs and returns before binding anything, and Render then uploads to
        // whatever unit bindings exist.
        GLES20.glGenTextures(3, mTexture, 0);
        if(mTexture[0] == 0 || mTexture[1] == 0 || mTexture[2] == 0) {
            Log.e(TAG, "<<<<<<<<<<<<纹理创建失败!>>>>>>>>>>>>");
            return;
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[1]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[2]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

    }

    public void AutoZoomInOut() {
        // Rebuilds the quad with corners at ±mPos in a new direct buffer and replaces the old one,
        // so the next Render draws the new size.
        float[] AaquareVertex = { -mPos, -mPos, 0.0f,
                mPos, -mPos, 0.0f,  -mPos, mPos, 0.0f,
                mPos, mPos, 0.0f,};
        ByteBuffer Avbb = ByteBuffer.allocateDirect(AaquareVertex.length * 4);
        Avbb.order(ByteOrder.nativeOrder());
        mPositionBuffer = Avbb.asFloatBuffer();
        mPositionBuffer.put(AaquareVertex);
        mPositionBuffer.position(0);
    }

    public void zoomin() {
        // The check comes before the step, so mPos can end just above 4.0. From 1.0, each call
        // adds 0.2.
        if(mPos > 4.0f)
            return;
        mPos += 0.2F;
        AutoZoomInOut();
    }

    public void zoomout() {
        // Also checked before stepping. Each call shrinks the half-extent by 0.15, so from 1.0 one
        // call gives 0.85.
        if(mPos - 0.15F < 0.01f)
            return;
        mPos -= 0.15F;
        AutoZoomInOut();
    }

    public void reset() {
        // Restores the quad size only; offsets added by translate stay in mModelMatrix.
        mPos = 1.0f;

        AutoZoomInOut();
    }

    public void translate(){
        // Each call moves the quad a further 0.5 right and 0.5 down in clip space, about a quarter
        // of the viewport's width and height.
        Matrix.translateM(mModelMatrix, 0, 0.5f, -0.5f, 0f);
    }

    public void Render(){
        // Clears to green every frame. The black set in onSurfaceCreated is replaced, so green
        // shows wherever the quad does not cover, such as when mPos < 1.
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Plane rows are tightly packed, so rows must not be padded to 4 bytes on upload.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Re-specifies each texture's full storage on every frame from the current plane buffers,
        // using single-channel luminance data that the shader reads through .r.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mWidth, mHeight, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mYBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Chroma planes are half size on each axis, using integer division. For 640x480 that is
        // 320x240, which matches the w*h/4 bytes that writeSample copies.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mWidth/2, mHeight/2, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mUBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mWidth/2, mHeight/2, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mVBuffer);

        GLES20.glVertexAttribPointer(mvPositionHandle, 3, GLES20.GL_FLOAT, false,
                0, mPositionBuffer);
        GLES20.glEnableVertexAttribArray(mvPositionHandle);
        GLES20.glVertexAttribPointer(mTextCoordHandle, 2, GLES20.GL_FLOAT, false,
                0, mCoordBuffer);
        GLES20.glEnableVertexAttribArray(mTextCoordHandle);

        GLES20.glUniformMatrix4fv(mtTransHandler, 1, false, mModelMatrix, 0);

        // Four vertices as a triangle strip make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    }

    @Override
    public void onDrawFrame(GL10 arg0) {
        // Shares a lock with writeSample, so plane buffers and sizes cannot change during the
        // upload.
        synchronized(this) {
            if(mWidth != 0 && mHeight != 0
                    && mYBuffer != null
                    && mUBuffer != null
                    && mVBuffer != null) {

                if(mbNeedSleep) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mbNeedSleep = true;

                Render();

            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {
        // The quad is stretched to the full surface, so the frame's aspect ratio is not kept.
        GLES20.glViewport(0, 0, arg1, arg2);
    }

    @Override
    public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Runs on each new EGL context, rebuilding the program and textures, because earlier GL
        // objects are lost with the old context.
        initShader();
        setupTexture();
    }

    /**
     * Expects yuv_buf to hold a Y plane of w*h bytes, then U and V of w*h/4 each, so at least
     * w*h*3/2 bytes; a shorter array makes put throw. For 640x480, Y is bytes 0 to 307199, U
     * starts at 307200 and V at 384000, each 76800 long.
     */
    void writeSample(byte[] yuv_buf, int width, int height) {
        synchronized(this) {
            if(width == 0 || height == 0) {
                Log.e(TAG, "invalid param width or height");
                return;
            }

            // Called on every frame, before the size check, with the full array length.
            if (listener != null && listener.get() != null){
                listener.get().initComplete(yuv_buf.length, width, height);
            }

            // Plane buffers are reallocated only when the size changes; same-size frames reuse
            // them.
            if (width != mWidth || height != mHeight){
                mWidth = width;
                mHeight = height;

                mYBuffer = ByteBuffer.allocate(mWidth * mHeight);
                mUBuffer = ByteBuffer.allocate(mWidth * mHeight / 4);
                mVBuffer = ByteBuffer.allocate(mWidth * mHeight / 4);
            }

            if(mYBuffer != null) {
                mYBuffer.position(0);
                mYBuffer.put(yuv_buf, 0, mWidth * mHeight);
                mYBuffer.position(0);
            }

            if(mUBuffer != null) {
                mUBuffer.position(0);
                mUBuffer.put(yuv_buf, mWidth * mHeight, mWidth * mHeight / 4);
                mUBuffer.position(0);
            }

            if(mVBuffer != null) {
                mVBuffer.position(0);
                mVBuffer.put(yuv_buf, (mWidth*mHeight*5/4), mWidth * mHeight / 4);
                mVBuffer.position(0);
            }
            // Tells onDrawFrame that a new frame is ready, so the next draw skips its 1 ms sleep.
            mbNeedSleep = false;
        }
    }
}
