package net.syvevo.downloader;

/**
 * Strategy for producing the destination asset file from its source. The activity chooses OBB
 * extraction or APK asset copying.
 */
public interface ExtractionHandler {
	public interface OnProgressChangedListener {
		/**
		 * The activity multiplies this by the bar maximum of 10000, so it is read as a fraction
		 * where 1 means done.
		 */
		void onProgressChanged(float progress);
	}
	
	/**
	 * Generic extraction interface (self-extract from apk, obb files or copy).
	 */
	void extractFiles() throws Exception;
		
	/**
	 * Generic extraction interface (self-extract from apk, obb files or copy).
	 * 
	 * @param srcFileName 					name of source file(s) to unpack.
	 * @param fileName 						name of the destination asset file
	 * @throws Exception 					IOException for any file problem..
	 */	
	void extractFiles(String srcFileName, String fileName) throws Exception;
	
	/**
	 * When true, the activity starts the game instead of extracting.
	 */
	boolean filesAlreadyExtracted();
	void setOnProgressChangedListener(OnProgressChangedListener progressChangedListener);
}
