/*
 * Picks the EGL frame buffer configuration for a GLSurfaceView by asking EGL for configs that
 * match a fixed attribute list and returning the first one. A failed query or zero matches throws
 * IllegalStateException instead of returning null.
 */
package net.syvevo.gofa;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class AlliancesEglConfigChooser implements GLSurfaceView.EGLConfigChooser {
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// RGB565 colour, 16 bit depth, 8 bit stencil, OpenGL ES 2.0, no config caveat
		int[] attributes = new int[] {
			EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 6,
			EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_DEPTH_SIZE, 16, 
			EGL10.EGL_STENCIL_SIZE, 8,
			EGL10.EGL_RENDERABLE_TYPE, 4, /* EGL_OPENGL_ES2_BIT */
			EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
			EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE,
			EGL10.EGL_NONE
		};
		int[] result = new int[1];
		// The first call passes a null array and only fills result[0] with the number of matching
		// configs. That number then sizes the array for the second call, which fetches them.
		if (!egl.eglChooseConfig(display, attributes, null, 0, result)) {
			throw new IllegalStateException("eglChooseConfig failed");
		}
		int numConfigs = result[0];
		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, attributes, configs, numConfigs, result)) {
			throw new IllegalStateException("eglChooseConfig failed");
		}
		if (numConfigs == 0) {
			throw new IllegalStateException("No suitable egl config found");
		}
		// EGL returns matching configs in its own sort order, so index 0 is its top-ranked match.
		return configs[0];
	}
}
