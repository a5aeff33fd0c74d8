/*
 * Compiles a vertex shader and a fragment shader from source and links them into a program,
 * returning the GL program handle or 0 on any failure. Each step checks its status with glGet*iv
 * and logs the GL info log before deleting the failed object. Like every GLES20 call, it must run
 * on a thread with a current OpenGL ES 2.0 context.
 */
package com.veldavio.microshare.util.media;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Builds OpenGL ES 2.0 shader programs.
 */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    /** Compiles and links the two shaders; 0 when either fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // The info log is read before glDeleteProgram, because it can no longer be read once
            // the program is deleted.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A status of 0 (GL_FALSE) means compilation failed; the log is read before the shader
            // is deleted.
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}
