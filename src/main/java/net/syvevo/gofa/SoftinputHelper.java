/*
 * Detects the soft keyboard being shown or hidden by re-measuring the visible display frame of the
 * activity's root content view on every global layout pass. init attaches the layout listener, and
 * each pass compares the current usable height with the last one recorded. Listeners hear only
 * about changes, and they get the visible height and the keyboard height in pixels. The listener
 * list is static and init clears it, so listeners must be added after init for the current
 * activity.
 */
package net.syvevo.gofa;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;

public enum SoftinputHelper
{
	INSTANCE;

	public void init(final Activity activity)
	{
		setup( activity );
	}

	private void setup( final Activity activity )
	{
		// Listeners of an earlier activity's fields are dropped.
		keyboardVisibilityListeners.clear();
		FrameLayout content = (FrameLayout) activity.findViewById( android.R.id.content );
		// The content view must already be set, because its first child is the view that is
		// measured and observed.
		mChildOfContent = content.getChildAt( 0 );

		// Recording a baseline means a layout pass that leaves the height unchanged notifies
		// nobody.
		usableHeightPrevious = computeUsableHeight();

		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener
		(
			new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					possiblyResizeChildOfContent();
				}
			}
		);
	}

	/**
	 * Synchronized on the enum instance, like addOnKeyboardVisibilityChanged, so adding a listener
	 * never interleaves with this iteration.
	 */
	private synchronized void possiblyResizeChildOfContent()
	{
		int usableHeightNow = computeUsableHeight();

		if (usableHeightNow != usableHeightPrevious)
		{
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// A gap of a quarter of the root height or less counts as no keyboard: with a root of
			// 1920, usable 1800 gives 120 ≤ 480, so listeners get (1920, 0), while usable 1100
			// gives 820 and listeners get (1100, 820).
			if (heightDifference <= (usableHeightSansKeyboard/4))
				heightDifference = 0;

			for (OnKeyboardVisibilityChanged listener : keyboardVisibilityListeners)
			{
				listener.onChange( usableHeightSansKeyboard-heightDifference , heightDifference );
			}

			// The baseline is updated only after notifying, so the next pass compares against this
			// height.
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight()
	{
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame( r );
		return (r.bottom - r.top);
	}

	private View mChildOfContent;
	private int usableHeightPrevious;

	public static interface OnKeyboardVisibilityChanged
	{
		void onChange( int heightVisibleAreaInPixel, int heightKeyboardInPixel );
	}

	/**
	 * Static list shared by all callers; emptied when init runs for a new activity.
	 */
	private static ArrayList<OnKeyboardVisibilityChanged> keyboardVisibilityListeners = new ArrayList<OnKeyboardVisibilityChanged>();

	public synchronized void addOnKeyboardVisibilityChanged( OnKeyboardVisibilityChanged listener )
	{
		keyboardVisibilityListeners.add( listener );
	}
}
