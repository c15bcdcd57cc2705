package net.syvevo.gofa;

import android.view.MotionEvent;

/**
 * Hands every pointer of a touch event to the engine.
 */
public class TouchHandler
{
	public static void process(MotionEvent event)
	{
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); ++i)
		{
			// A pointer down/up belongs to one pointer only; the others just moved.
			int pointerAction = action;
			if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) && i != event.getActionIndex())
			{
				pointerAction = MotionEvent.ACTION_MOVE;
			}
			touch(pointerAction, event.getPointerId(i), event.getX(i), event.getY(i));
		}
	}

	private static native void touch(int action, int pointerId, float x, float y);
}
