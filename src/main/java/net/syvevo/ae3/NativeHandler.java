package net.syvevo.ae3;

/**
 * Entry points of the native engine that the activity and the renderer call.
 */
public class NativeHandler
{
	public static native void onKeyDown(int keyCode);
	public static native void onKeyUp(int keyCode);
	public static native void SetAssetFileName(String assetFileName);
	public static native void SetDirectories(String filesDir, String externalFilesDir, String cacheDir);

	// Renderer
	public static native void onSurfaceCreated();
	public static native void onSurfaceChanged(int width, int height);
	public static native void onDrawFrame();

	// Google Play Games runs inside the engine
	public static native void openAchievements();
	public static native void showAllLeaderboards();
	public static native void beginGooglePlusLogin();
}
