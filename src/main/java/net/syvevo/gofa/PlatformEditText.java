/*
 * A text field that can switch to read-only mode, in which a touch either acts as a tap or is
 * released once the finger travels too far vertically. Down events turn focus off and store the
 * start y, move events track y, and up events restore focus only for a short tap. The field also
 * passes key events to an optional listener before the input method sees them.
 */
package net.syvevo.gofa;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class PlatformEditText extends EditText
{
	private boolean isEditable = true;
	private boolean isMultiLine = false;

	public PlatformEditText(Context context)
	{
		super(context);
		setLinksClickable(false);
		setLinkTextColor(Color.rgb(0x1, 0xd4, 0xfd));
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	public boolean isEditable()
	{
		return isEditable;
	}

	/**
	 * While read-only, the cursor is hidden and links are clickable. Either way the field can take
	 * focus again, which a read-only touch turns off.
	 */
	public void setEditable(boolean set)
	{
		isEditable = set;
		setCursorVisible(set);
		setLinksClickable(!set);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (onKeyPreImeListener != null)
			onKeyPreImeListener.onKeyPreIme(keyCode, event);
		
		return super.onKeyPreIme(keyCode, event);
	}
	
	/**
	 * Both sides of each comparison go through pxToDp, so the limit is in effect 32 pixels of raw
	 * travel. The density is read when the class loads, so MainActivity's display metrics must be
	 * ready by then.
	 */
	private static final float MAX_CLICK_DISTANCE = pxToDp(32); 
	private float startedY;
	private float movedY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEditable)
		{
			switch(event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					
					setLinksClickable(true);
					// Turning focus off at touch-down keeps the touch from giving the read-only
					// field focus.
					setFocusable(false);
					startedY = event.getY();
					movedY = startedY;
					
					break;
					
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					
					setSelection(0);

					// A short tap restores focus, while a longer drag returns false without
					// passing the up event to EditText.
					if (distance(0, startedY, 0, movedY) < MAX_CLICK_DISTANCE)
					{
						setLinksClickable(true);
						setFocusable(true);
					}
					else
					{
						return false;
					}
					
					break;
					
					
				case MotionEvent.ACTION_MOVE:
					
					// movedY follows the finger, so the distance is measured from the start point.
					movedY = event.getY();
					
					if (distance(0, startedY, 0, movedY) > MAX_CLICK_DISTANCE)
					{
						// Once the drag passes the limit, the selection resets and links stop
						// reacting, so lifting the finger does not open one.
						setSelection(0);
						setLinksClickable(false);
						return false;
					}
					
					break;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	private static float distance(float x1, float y1, float x2, float y2) 
	{
		float distanceInPx = (float) Math.sqrt((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2));
		return pxToDp(distanceInPx);
	}
	
	private static float pxToDp(float px)
	{
		return (px / MainActivity.getDisplayMetrics().density);
	}
	
	private OnKeyPreImeListener onKeyPreImeListener = null;
	
	public void setOnKeyPreImeListener(OnKeyPreImeListener listener){
		onKeyPreImeListener = listener;
	}

	public interface OnKeyPreImeListener {
		public abstract void onKeyPreIme(int keyCode, KeyEvent event);
	}

	public void setMultiline(boolean set){
		isMultiLine = set;
		setSingleLine(!set);
	}
	
	public boolean isMultiLine(){
		return isMultiLine;
	}
}
