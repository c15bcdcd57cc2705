/*
 * Prepares the game's asset data and then hands off to MainActivity, choosing one of three sources
 * with the static flags: a plain HTTP download of a zip, a copy from the APK's bundled assets, or
 * Play expansion (OBB) files fetched by SyvevoDownloaderService unless dev OBB files are already
 * present. Service callbacks arrive in onDownloadStateChanged and onDownloadProgress, and every
 * route that ends with data on disk goes through onDownloadComplete. That method runs
 * ExtractionTask in the background with the chosen ExtractionHandler and scales its progress to
 * the bar. When extraction ends, startGame is called only if the activity is still between onStart
 * and onStop. The fields extractionHandler, backgroundTaskRunning and extractionErrorText carry
 * state between the lifecycle callbacks, the service callbacks and the two AsyncTasks.
 */
package net.syvevo.downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Constants;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.syvevo.gofa.GofaLinkHandler;
import net.syvevo.gofa.MainActivity;
import net.syvevo.gofa.R;

/**
 * Acts as the service's IDownloaderClient, so download state and progress reach this activity
 * through the stub created in onCreate.
 */
public class DownloaderActivity extends Activity implements IDownloaderClient
{
	private static final String LOG_TAG = "SyvevoDownloader";
	/**
	 * Passed to extractFiles as the destination name and forwarded to MainActivity under the
	 * INTENT_ASSET_FILE_NAME extra key.
	 */
	public static String DST_ASSET_FILE_NAME = "assets.ae3";
	public static String SRC_ASSET_FILE_NAME = "src_gofa_assets.ae3";
	/**
	 * onCreate tests NON_GOOGLE_ASSET_DOWNLOAD before this flag, so if both are true the HTTP
	 * route wins and this one is ignored.
	 */
	private static boolean ALL_IN_ONE_APK = false;
	private static boolean NON_GOOGLE_ASSET_DOWNLOAD = false;
	/**
	 * Base name for the dev expansion files; devExpansionFilesAvailable appends ".lo", ".mid" or
	 * ".hi" to it.
	 */
	public static String DEV_OBB_FILENAME = "main." +
			"dev" + // <-- comment this out for every release/beta release!
			"." +
			"net.syvevo.gofa" + // <-- change this
			".obb";
	private static String NON_GOOGLE_ASSET_FILE = "gofa.zip";
	/**
	 * Fetched with a single GET by NonGoogleDownloadTask and saved under NON_GOOGLE_ASSET_FILE in
	 * the external files directory.
	 */
	private static String NON_GOOGLE_ASSET_URL = "http://10.0.21.68:8000//" + NON_GOOGLE_ASSET_FILE;

	public static String INTENT_ASSET_FILE_NAME = "INTENT_ASSET_FILE_NAME";

	private ProgressBar mProgressBar;
	private TextView mStatusText;
	private TextView mStatusText2;
	private TextView mProgressPercent;
	private TextView remainingInfo;
	private TextView introText;
	private Button mPauseButton;
	/**
	 * Last state reported by the service; setState compares against it so the status text changes
	 * only on a real transition.
	 */
	private int mState;
	/**
	 * Mirrors the action button label; the click handler reads it to decide between resume and
	 * pause.
	 */
	private boolean mStatePaused;
	protected ProgressDialog mLoadingDialog = null;
	protected ProgressDialog mStartingDialog = null;
	protected ProgressDialog mDownloadingDialog = null;
	/**
	 * Set by setPaths; false when getExternalFilesDir returned null, which routes onCreate
	 * straight to the error display.
	 */
	private boolean isExternalStorageValid = false;
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted by the
	 * download task run on the UI thread.
	 */
	private Handler progressBarHandler = new Handler();
	/**
	 * Stays null until a source branch picks a handler; while it is null, onDownloadComplete
	 * neither extracts nor starts the game.
	 */
	private ExtractionHandler extractionHandler = null;

	protected File externalStorageDir;
	protected String externalFilesDir;
	protected String obbDirectory;
	protected String packageName;
	/**
	 * True between onStart and onStop; an extraction that finishes while the activity is stopped
	 * does not launch the game.
	 */
	private boolean startGameAfterExtraction;

	private IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;
	/**
	 * Keeps onDownloadComplete from starting a second ExtractionTask when completion is reported
	 * again before the first one ends.
	 */
	private boolean backgroundTaskRunning;
	/**
	 * Null means success; both tasks set it in their catch blocks, and their onPostExecute methods
	 * test it to decide what happens next.
	 */
	private String extractionErrorText;
	/**
	 * Extraction progress on a 0 to 10000 scale, written by the progress listener and read by the
	 * UI runnable it posts.
	 */
	private int extractionProgress;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		log("onCreate START");		

		hideStatusBar();
		
		// Keeps the screen on so a long download or extraction is not interrupted by the device
		// sleeping.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// store paths in variables
		setPaths();

		// Make sure that the loading dialog is in the initial state
		initProgressDialogs();
				
		// create layout for user feedback
		initializeDownloadUI();

		if (!isExternalStorageValid)
		{
			// With no usable external storage, onDownloadComplete only shows the storage error;
			// nothing is downloaded or extracted.
			onDownloadComplete(); //easy way out
		}
		else
		{
			File externalFilesDirectory = getExternalFilesDir(null);
			// Ensures the directory exists before the HTTP download or the asset copy writes into
			// it.
			externalFilesDirectory.mkdirs();
			
			if (NON_GOOGLE_ASSET_DOWNLOAD)
			{
				File assetFile = new File(externalFilesDirectory.getAbsolutePath() + "/" + DST_ASSET_FILE_NAME);
				
				// An existing destination file means an earlier run already downloaded and
				// extracted, so the game starts at once.
				if (assetFile.exists() )
				{
					startGame();
				}
				else
				{
					mLoadingDialog.show();
					new NonGoogleDownloadTask().execute();		
				}
			}
			else if (ALL_IN_ONE_APK)
			{
				String assetCopyToPath = externalFilesDirectory.getAbsolutePath();
				extractionHandler = new Ae3AssetFileCopyHandler(getAssets(), assetCopyToPath);
				// The handler copies from the APK's assets, so there is nothing to download and
				// extraction can start right away.
				onDownloadComplete();
			}
			else
			{
			
				// Dev expansion files already on the device bypass the downloader service and go
				// straight to OBB extraction.
				if (!devExpansionFilesAvailable())
				{
					// 1st: check for release expansion files (main)
					log("no dev exp-files available!");
					try
					{
						Intent intent = getIntent();
						// Rebuilds an intent for this activity with the same action and
						// categories; CLEAR_TOP with SINGLE_TOP reuses a running instance, whose
						// onNewIntent then receives it.
						Intent resultIntent = new Intent(this, this.getClass());
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
						resultIntent.setAction(intent.getAction());
	
						if (intent.getCategories() != null)
						{
							for (String category : intent.getCategories())
								resultIntent.addCategory(category);
						}
						PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
	
						// Start the download service (if required)
						int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
								pendingIntent, SyvevoDownloaderService.class);
	
						// If download has started, initialize this activity to show download progress
						if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
						{
							// The stub is only created here; onStart and onResume connect it and
							// onStop disconnects it, which drives onServiceConnected.
							mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
									SyvevoDownloaderService.class);
						}
						else
						{							
							log("startResult == No Download required");
							mStatusText.setText("No Download required");

							// The expansion files are already present, so they are extracted from
							// the OBB directory without a download.
							extractionHandler = new ObbExtractionHandler(externalFilesDir, obbDirectory);
							onDownloadComplete(); //easy way out
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						// Only logged; the activity stays on the download layout with no handler
						// set.
						Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
						e.printStackTrace();
					}
				}
				else
				{
					extractionHandler = new ObbExtractionHandler(externalFilesDir, obbDirectory);
					onDownloadComplete();
				}
			}
			log("onCreate FINISH");
		}
	}



	@Override
	protected void onDestroy()
	{
		if (mStartingDialog != null)
			mStartingDialog.dismiss();
		log("onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		log("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		log("onServiceConnected");
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Registers this client's messenger with the service so that state and progress callbacks
		// start arriving here.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	protected void onStart()
	{
		log("onStart");
		startGameAfterExtraction = true;
		if (null != mDownloaderClientStub)
		{
			mDownloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		if (null != mDownloaderClientStub)
		{
			mDownloaderClientStub.connect(this);
		}
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		log("onStop");
		startGameAfterExtraction = false;
		if (null != mDownloaderClientStub)
		{
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		remainingInfo.setText(getString(R.string.kilobytes_per_second,
				Helpers.getSpeedString(progress.mCurrentSpeed)));
		
		// Shifting both byte counts right by 8 keeps them inside int range; for example 629145600
		// total bytes become a maximum of 2457600.
		mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
		mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));
		
		introText.setText("Downloading additional files... Stay tuned!");
		
		// The percentage comes from the unshifted longs, so 150 MB of 600 MB gives 25%.
		mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		mStatusText.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			// Back sends the task to the background instead of finishing, so the download and
			// extraction continue.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		log("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}


	/* (non-Javadoc)
	 * @see com.google.android.vending.expansion.downloader.IDownloaderClient#onDownloadStateChanged(int)
	 * called from Service -> container Downloader/GooglePlay-Helpers
	 * state: new current state
	 */
	@Override
	public void onDownloadStateChanged(int state)
	{
		log("onDownloadStateChanged");
		
		boolean failState = false;
		boolean paused = true;
		boolean indeterminate = false;
		// Updates the main status text before the switch picks how the bar and button should look.
		setState(state);
		
		switch (state)
		{
		// These phases have no byte counts yet, so the bar spins indeterminately.
		case STATE_IDLE:
		case STATE_FETCHING_URL:
		case STATE_CONNECTING:
			indeterminate = true;
			paused = false;
			break;

		case STATE_DOWNLOADING:
			indeterminate = false;
			paused = false;
			break;

		// Returns early after starting the completion path, so statusText2 keeps its last text
		// instead of the completed-state string.
		case STATE_COMPLETED:
			indeterminate = false;
			paused = false;
			
			if (extractionHandler == null)
			{
				extractionHandler = new ObbExtractionHandler(externalFilesDir, obbDirectory);
			}
			
			mProgressBar.setIndeterminate(indeterminate);
			setButtonPausedState(paused);

			onDownloadComplete();
			return;

		// Failures and pauses share one look: the button offers resume and the per-download texts
		// are cleared.
		case STATE_FAILED_CANCELED:
		case STATE_FAILED:
		case STATE_FAILED_FETCHING_URL:
		case STATE_FAILED_UNLICENSED:
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_BY_REQUEST:
		case STATE_PAUSED_ROAMING:
		case STATE_PAUSED_SDCARD_UNAVAILABLE:
			indeterminate = false;
			paused = true;
			failState = true;
			break;
		default:
			paused = true;
			indeterminate = true;
			break;

		}

		if (failState)
		{
			mStatusText2.setText("");
			mProgressPercent.setText("");
			remainingInfo.setText("");
		}
		else
		{
			int stringResourceID = Helpers.getDownloaderStringResourceIDFromState(state);
			mStatusText2.setText(getString(stringResourceID));
		}

		mProgressBar.setIndeterminate(indeterminate);
		setButtonPausedState(paused);
	}

	private void onDownloadComplete()
	{
		remainingInfo.setText("");
		// The error display runs through runOnUiThread because this method is reached from several
		// callbacks.
		if (!isExternalStorageValid)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String storageState = Environment.getExternalStorageState();
					mLoadingDialog.dismiss();
					mProgressBar.setVisibility(View.INVISIBLE);					
					mStatusText.setTextColor(Color.RED);
					mStatusText.setText("Could not access external data: " + storageState);
					introText.setVisibility(View.INVISIBLE);
					mPauseButton.setVisibility(View.INVISIBLE);
				}
			});
		}
		else if (extractionHandler != null && !extractionHandler.filesAlreadyExtracted() && !backgroundTaskRunning)
		{
			log("Download: completed! Extracting...");
			mProgressBar.setIndeterminate(false);
			mProgressBar.setVisibility(View.VISIBLE);
			// Progress arrives as a float from 0 to 1; for example 0.4567 times 10000 gives 4567,
			// which shows as 45%.
			mProgressBar.setMax(10000);		//Extraction pourcentage granularity (100%->10000)
			extractionHandler.setOnProgressChangedListener(new ExtractionHandler.OnProgressChangedListener()
			{
				@Override
				public void onProgressChanged(float progress)
				{
					mProgressBar.setVisibility(View.VISIBLE);
					// Computed on the caller's thread; only the view updates are posted to the UI
					// thread.
					extractionProgress = (int) (mProgressBar.getMax() * progress);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mProgressBar.setProgress(extractionProgress);
							mProgressPercent.setText(Long.toString(extractionProgress / 100) + "%");
							// Intro texts switch every 20 percent; at or below 2000 the text set
							// by onPreExecute stays.
							if  (extractionProgress > 8000)
							{
								introText.setText(getString(R.string.intro_text_4));
							}
							else if (extractionProgress > 6000)
							{
								introText.setText(getString(R.string.intro_text_3));
							}
							else if (extractionProgress > 4000)
							{
								introText.setText(getString(R.string.intro_text_2));
							}
							else if (extractionProgress > 2000)
							{
								introText.setText(getString(R.string.intro_text_1));
							}
						}
					});
				}
			});
			// Both flags are set on the UI thread before onPostExecute can run, so it always sees
			// them.
			new ExtractionTask().execute();
			startGameAfterExtraction = true;
			backgroundTaskRunning = true;
		}
		else if (extractionHandler != null && extractionHandler.filesAlreadyExtracted())
		{
			log("Download: completed and extracted! Starting game...");
			startGame();
		}
	}

	private void hideStatusBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	private void initProgressDialogs()
	{	
		mDownloadingDialog = new ProgressDialog(this);
		mDownloadingDialog.setTitle(getString(R.string.download_files));
		mDownloadingDialog.setMessage(getString(R.string.be_patient));
		mDownloadingDialog.setCancelable(false);
		
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setTitle(getString(R.string.preparing_for_first_start));
		mLoadingDialog.setMessage(getString(R.string.extracting_files));
		mLoadingDialog.setCancelable(false);
		
		mStartingDialog = new ProgressDialog(this);
		mStartingDialog.setTitle(getString(R.string.extraction_finish));
		mStartingDialog.setMessage(getString(R.string.game_should_start));
		mStartingDialog.setCancelable(false);
	}

	boolean devExpansionFilesAvailable()
	{
		boolean lo, mid, hi;
		// Returns true as soon as any of the three dev variants exists, checking lo, then mid,
		// then hi.
		File loFile = new File(Helpers.generateSaveFileName(this, DEV_OBB_FILENAME + ".lo"));
		lo = loFile.exists();
		if (!lo)
		{
			File midFile = new File(Helpers.generateSaveFileName(this, DEV_OBB_FILENAME + ".mid"));
			mid = midFile.exists();
			if (!mid)
			{
				File hiFile = new File(Helpers.generateSaveFileName(this, DEV_OBB_FILENAME + ".hi"));
				hi = hiFile.exists();
				if (!hi)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sets up the download layout, looks up its views and registers the
	 * action button handler.
	 */
	private void initializeDownloadUI()
	{
		//import "downloader.xml" layout file
		setContentView(R.layout.downloader);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mStatusText = (TextView) findViewById(R.id.statusText);
		mStatusText2 = (TextView) findViewById(R.id.statusText2);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		introText = (TextView) findViewById(R.id.introText);
		remainingInfo = (TextView) findViewById(R.id.remainingInfo);
		mPauseButton = (Button) findViewById(R.id.actionButton);
		extractionProgress = 0;
		
		mPauseButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A paused download is resumed; otherwise the button either launches the game,
				// when extraction is done, or pauses the download.
				if (mStatePaused)
				{
					mRemoteService.requestContinueDownload();
				}
				else
				{
					if (extractionHandler != null && extractionHandler.filesAlreadyExtracted())
					{
						startGame();
					}
					else
					{
						mRemoteService.requestPauseDownload();
					}
				}
				// Flips the label to match the request that was just sent.
				setButtonPausedState(!mStatePaused);
			}
		});
	}
	
	private void setButtonPausedState(boolean paused)
	{
		mStatePaused = paused;
		int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
		mPauseButton.setText(stringResourceID);
	}

	private void setState(int newState)
	{
		log("set state " + newState);
		if (mState != newState)
		{
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	private void startGame()
	{
		log("starting game... START");
		
		Intent mainIntent = new Intent(DownloaderActivity.this, MainActivity.class);
		// Forwards the launching intent's data and extras so MainActivity receives whatever this
		// activity was opened with.
		if (getIntent() != null)
		{
			if (getIntent().getData() != null)
			{
				mainIntent.setData(getIntent().getData());
			}
			if (getIntent().getExtras() != null)
			{
				mainIntent.putExtras(getIntent().getExtras());
			}
		}
		//pass the asset assetFileName in the intent
		mainIntent.putExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME, DownloaderActivity.DST_ASSET_FILE_NAME);
		DownloaderActivity.this.startActivity(mainIntent);

		// Finishing removes the downloader from the back stack, so Back in the game does not
		// return here.
		DownloaderActivity.this.finish();
		
		log("starting game... END");
		
	}
	
	private void log(String msg)
	{
		Log.i(LOG_TAG, msg);
	}

	private void setPaths()
	{
		externalStorageDir = Environment.getExternalStorageDirectory();
		packageName = getApplicationContext().getPackageName();
		log("PackageName: " + packageName);
		
		// On failure externalFilesDir stays null and the flag set here sends onCreate down the
		// storage-error path.
		File externalFilesDirectory = getExternalFilesDir(null);
		if (externalFilesDirectory != null)
		{
			externalFilesDir = externalFilesDirectory.getAbsolutePath();
			isExternalStorageValid = true;
		}
		else
		{
			isExternalStorageValid = false;
		}
		
		// Expansion file location: the storage root, then Constants.EXP_PATH, then the package
		// name and a trailing separator.
		obbDirectory = externalStorageDir.toString() + Constants.EXP_PATH + packageName + File.separator;
		if (ALL_IN_ONE_APK)
		{
			obbDirectory = "";
		}
		
		log("setPaths: externalFilesDir = " + externalFilesDir);
		log("setPaths: obbDirectory     = " + obbDirectory);
	}

	private class ExtractionTask extends AsyncTask<Void, Void, Void>
	{
		
		
		@Override
		protected void onPreExecute()
		{
			log("ExtractionTask: onPre");
			
			mStatusText2.setText("");
			mProgressPercent.setText("");
			mStatusText.setText(getString(R.string.extraction_start));
			introText.setText(getString(R.string.intro_text_0));			
			mPauseButton.setVisibility(View.INVISIBLE);
			log("ExtractionTask: onPre finished");
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			log("ExtractionTask: doInBackground...");
			try
			{
				//run this in the background
			extractionHandler.extractFiles(SRC_ASSET_FILE_NAME, DST_ASSET_FILE_NAME);
			extractionErrorText = null;
			}
			catch (Exception e)
			{
				extractionErrorText = "IOError during Extraction: " + e.toString();
				Log.e(LOG_TAG, extractionErrorText);
				// Shows the error immediately; onPostExecute shows it again in red once the task
				// returns.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mLoadingDialog.dismiss();
						mStatusText.setText(extractionErrorText);						
					}
				});
			}
			log("ExtractionTask: doInBackground finished!");
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			log("ExtractionTask: onPost");
			// Cleared before the game may start, so a later completion report can run extraction
			// again.
			backgroundTaskRunning = false;
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mLoadingDialog.dismiss();
					if (extractionErrorText != null)
					{
						mStatusText.setTextColor(Color.RED);
						mStatusText.setText(extractionErrorText);
						introText.setVisibility(View.INVISIBLE);
					} else {					
						mStatusText.setText(getString(R.string.extraction_finish));
					}
					mPauseButton.setText(android.R.string.ok);
					mPauseButton.setVisibility(View.INVISIBLE);
				}
			});
			// The game starts only if the activity is still started and extraction succeeded.
			if (startGameAfterExtraction && extractionErrorText == null)
			{
				startGame();
			}
			log("ExtractionTask: onPost finished!");
		}
	}

	private class NonGoogleDownloadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			log("DownloadTask: onPre");
			
			mStatusText2.setText("Please wait...");
			mProgressPercent.setText("");
			mStatusText.setText("Downloading assets files...");
			mPauseButton.setVisibility(View.INVISIBLE);
			log("DownloadTask: onPre finished");
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			log("DownloadTask: doInBackground...");
			try
			{
				URL url = new URL(NON_GOOGLE_ASSET_URL);
				// setDoOutput must stay false here because enabling output would turn this GET
				// into a POST.
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				// Output stays off, as it would turn this GET into a POST.
				connection.setDoOutput(false);
				connection.connect();
				
				File outputFile = new File(externalFilesDir, NON_GOOGLE_ASSET_FILE);
				FileOutputStream fileOutput = new FileOutputStream(outputFile);
				InputStream inputStream = connection.getInputStream();
				// getContentLength returns -1 when the size is unknown, and integer division by
				// 1024 twice then gives a bar maximum of 0.
				int totalSize = connection.getContentLength();
				int downloadedSize = 0;
				mProgressBar.setProgress(0);
				// The bar counts whole megabytes; a 52428800-byte file gives a maximum of 50.
				mProgressBar.setMax(totalSize / 1024 / 1024);
				
				// create a buffer...
		        byte[] buffer = new byte[1024];
				
				int bufferLength = 0;
				// read returns -1 at end of stream, which ends the loop.
				while((bufferLength = inputStream.read(buffer)) > 0 )
				{
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
		            // A final copy lets the posted runnable read this iteration's total.
		            final int pbValue = downloadedSize;
		            
		            // Bar updates go through the handler created on the UI thread.
		            progressBarHandler.post(new Runnable() {
						public void run() {
							mProgressBar.setProgress(pbValue / 1024 / 1024);
						}
					});

				}
				fileOutput.close();
				extractionErrorText = null;				
			}
			catch (Exception e)
			{
				// Reuses the extraction error field, so onPostExecute sees a download failure the
				// same way it sees an extraction failure.
				extractionErrorText = "IOError during Extraction: " + e.toString();
				Log.e(LOG_TAG, extractionErrorText);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mDownloadingDialog.dismiss();
						mStatusText.setText(extractionErrorText);
					}
				});
			}
			
			log("DownloadTask: doInBackground finished!");
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			log("DownloadTask: onPost");
			backgroundTaskRunning = false;
			
			mDownloadingDialog.dismiss();
			// A failed download keeps its error text and is not extracted.
			if (extractionErrorText != null)
			{
				mLoadingDialog.dismiss();
				return;
			}
			mStatusText.setText("..download finished! Extraction starting!!");
			mPauseButton.setText(android.R.string.ok);
			mPauseButton.setVisibility(View.INVISIBLE);
			// The loading dialog stays up until ExtractionTask's onPostExecute dismisses it.
			mLoadingDialog.show();
			
			new ExtractionTask().execute();
			log("DownloadTask: onPost finished!");
		}
	}



	@Override
	protected void onNewIntent(Intent intent)
	{
		//for an already running instance of this activity - process links here!
		if (intent != null && intent.getData() != null && GofaLinkHandler.isValidGofaLink(intent.getData()))
		{
			String[] uriTokens = GofaLinkHandler.getUriTokens(intent.getData());
			GofaLinkHandler.processLink(uriTokens);
		}
		
	}
}
