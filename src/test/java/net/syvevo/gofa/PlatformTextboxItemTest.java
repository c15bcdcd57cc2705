/*
 * Robolectric tests that drive a PlatformTextboxItem the way the game engine does, then check the
 * Android views it builds and the engine callbacks it makes. Engine-side calls run on their own
 * thread through engine(), which keeps idling the main looper so that work the item posts to the
 * UI thread gets done while that thread waits. setUp starts a focused game screen, builds item 7's
 * field and finds the overlay and edit text it adds. Tests compare Engine's recorded
 * "PlatformTextboxItem." calls with expected lists, clearing them between steps so each list holds
 * one step's calls.
 */
package net.syvevo.gofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.text.LineBreaker;
import android.os.Looper;
import android.text.InputType;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLineBreaker;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class PlatformTextboxItemTest
{
	private MainActivity game;
	private PlatformTextboxItem item;
	private ClipableLinearLayout overlay;
	private PlatformEditText field;

	/** Runs on the engine's thread while the UI thread runs what it posts. */
	private static void engine(Runnable calls) throws Exception
	{
		Thread engine = new Thread(calls);
		engine.start();
		// Robolectric's main looper runs posted tasks only when the test idles it, so an engine
		// call that waits for the UI thread would never return without this loop; join(5) lets the
		// loop see the thread end within 5 ms.
		while (engine.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			engine.join(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception
	{
		// The window has focus, as a shown game screen has.
		game = Game.start().windowFocusChanged(true).get();
		FrameLayout content = game.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		engine(() -> {
			item = new PlatformTextboxItem(7);
			item.constructTextField();
		});
		overlay = (ClipableLinearLayout) content.getChildAt(1);
		field = (PlatformEditText) ((LinearLayout) overlay.getChildAt(0)).getChildAt(0);
		Engine.clear();
	}

	private boolean keyboardShown()
	{
		return shadowOf((InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	@Test
	public void engineEditsAFieldOverTheGame() throws Exception
	{
		engine(() -> {
			// As the asserts below show, the first two values place the box holding the field and
			// the last two size the field itself.
			item.updateXYUV(10, 20, 300, 50);
			item.setVisible(true);
			item.setMaxTextLength(0);
			item.setText("one");
		});
		View box = (View) field.getParent();
		assertEquals(10f, box.getX(), 0);
		assertEquals(20f, box.getY(), 0);
		assertEquals(300, field.getWidth());
		assertEquals(50, field.getHeight());
		assertEquals("one", item.getText());
		Engine.clear();

		engine(item::beginEditing);
		assertTrue(keyboardShown());
		// With the cursor at the start, committing xy gives xyone, and deleting one letter before
		// the cursor removes y, leaving xone; each edit shows up as a textFilter call with the
		// inserted text (empty for the deletion), followed by textChanged.
		field.onCreateInputConnection(new EditorInfo()).commitText("xy", 1);
		field.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
		assertEquals("xone", item.getText());
		// The done action hides the keyboard and is reported as editingConfirmed, ahead of
		// didEndEditing in the list below.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(keyboardShown());
		engine(item::endEditing);
		assertEquals(Arrays.asList("PlatformTextboxItem.didBeginEditing(7)", "PlatformTextboxItem.textFilter(7, xy)",
				"PlatformTextboxItem.textChanged(7)", "PlatformTextboxItem.textFilter(7, )", "PlatformTextboxItem.textChanged(7)",
				"PlatformTextboxItem.editingConfirmed(7)", "PlatformTextboxItem.didEndEditing(7)"), Engine.calls("PlatformTextboxItem."));
	}

	@Test
	public void settingsChangeTheField() throws Exception
	{
		engine(() -> {
			item.setMaxTextLength(3);
			item.setMaskPassword(true);
			item.setUppercaseAllCharacters(true);
			item.setSpellChecking(false);
			item.setDoneButtonStyle(EditorInfo.IME_ACTION_DONE);
			// The value 8 does not replace the done action set just before, as the check on the
			// IME options shows.
			item.setDoneButtonStyle(8);
			item.setFont("any");
		});
		field.onCreateInputConnection(new EditorInfo()).commitText("abcdef", 1);
		assertEquals("abc", item.getText());
		int set = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		assertEquals(set, field.getInputType() & set);
		assertEquals(EditorInfo.IME_ACTION_DONE, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		assertEquals("KLAVIKRP.TTF", shadowOf(field.getTypeface()).getFontDescription().getFamilyName());

		engine(() -> {
			item.setMaskPassword(false);
			item.setUppercaseAllCharacters(false);
			item.setSpellChecking(true);
			item.setMultiLine(true);
			item.setDoneButtonStyle(EditorInfo.IME_ACTION_SEARCH);
		});
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, field.getInputType() & (set | InputType.TYPE_TEXT_FLAG_MULTI_LINE));
		assertTrue(field.onCheckIsTextEditor());
		assertEquals(Integer.MAX_VALUE, field.getMaxLines());
		assertEquals(Gravity.TOP, field.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(EditorInfo.IME_ACTION_DONE, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
	}

	/** Breaks lines as a device does, at a width where each letter is 10 px wide. */
	@Implements(value = LineBreaker.class, isInAndroidSdk = false)
	public static class TenPixelLetters extends ShadowLineBreaker
	{
		/**
		 * Each computed break is stored as total length and letters per line under a 1-based key,
		 * which is returned as the native result pointer; the map only grows, so keys are never
		 * reused.
		 */
		private static final Map<Long, int[]> results = new HashMap<>();

		@Implementation
		protected static long nComputeLineBreaks(long nativePtr, char[] text, long measuredTextPtr, int length, float firstWidth,
				int firstWidthLineCount, float restWidth, float[] variableTabStops, float defaultTabStop, int indentsOffset)
		{
			// Letters per line is the wrap width divided by 10, at least 1: 200 px gives 20 and
			// 600 px gives 60.
			results.put((long) results.size() + 1, new int[] {length, Math.max(1, (int) restWidth / 10)});
			return results.size();
		}

		@Implementation
		protected static int nGetLineCount(long ptr)
		{
			int[] r = results.get(ptr);
			// Ceiling division, at least one line: 45 letters at 20 per line give (45 + 19) / 20 =
			// 3, and at 60 per line (45 + 59) / 60 = 1.
			return Math.max(1, (r[0] + r[1] - 1) / r[1]);
		}

		@Implementation
		protected static int nGetLineBreakOffset(long ptr, int line)
		{
			int[] r = results.get(ptr);
			// Each line ends after a full line of letters, and the last one is cut at the text's
			// end: 20 per line over 45 letters gives 20, 40 and 45.
			return Math.min(r[0], (line + 1) * r[1]);
		}
	}

	@Test
	@Config(shadows = TenPixelLetters.class)
	public void textHeightWaitsForQueuedUpdatesAndWrapsAtTheNewWidth() throws Exception
	{
		float[] height = new float[2];
		engine(() -> {
			item.setMultiLine(true);
			item.setFontSize(24);
			item.updateXYUV(0, 0, 200, 50);
			item.setText("Your fleet reached Kaamo and waits for orders");
			height[0] = item.getTextHeight();
			// Because the width changes right after the first read, the second height must come
			// from the queued new width and not from the 200 px layout.
			item.updateXYUV(0, 0, 600, 50);
			height[1] = item.getTextHeight();
		});
		// 45 letters make 3 lines at 200 px and one at 600 px.
		assertEquals(3 * field.getLineHeight(), height[0], 0);
		assertEquals(field.getLineHeight(), height[1], 0);
	}

	@Test
	public void everyThreadWaitingForTheHeightGetsIt() throws Exception
	{
		// The update stays queued until the UI thread runs.
		Thread engine = new Thread(() -> item.setText("fleet"));
		engine.start();
		engine.join();
		float[] heights = new float[2];
		Thread[] waiters = {new Thread(() -> heights[0] = item.getTextHeight()), new Thread(() -> heights[1] = item.getTextHeight())};
		for (Thread waiter : waiters)
		{
			waiter.setDaemon(true);
			waiter.start();
			// Waits until each thread is parked, so both are waiting before the UI thread gets to
			// run.
			while (waiter.getState() != Thread.State.WAITING)
			{
				Thread.sleep(1);
			}
		}
		Thread.sleep(100);
		// A single idle runs the queued update; it must release both waiters, or the one left
		// would still be alive after its 2 s join.
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread waiter : waiters)
		{
			waiter.join(2000);
			assertFalse(waiter.isAlive());
		}
		assertEquals(field.getLineHeight(), heights[0], 0);
		assertEquals(field.getLineHeight(), heights[1], 0);
	}

	private void touch(int action, float y)
	{
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void aReadOnlyDragLeavesTheFieldEditableAgainAndBeginEditingKeepsTheKeyboard() throws Exception
	{
		engine(() -> {
			item.updateXYUV(0, 0, 300, 100);
			item.setVisible(true);
			item.setEditable(false);
			item.setText("see gofa://fleet/42");
		});
		// A 50 px drag down the read-only field; once it is editable again, the field must still
		// take focus and show the keyboard.
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 60);
		touch(MotionEvent.ACTION_UP, 60);
		engine(() -> {
			item.setEditable(true);
			item.beginEditing();
			item.beginEditing();
		});
		assertTrue(field.isFocused());
		assertTrue(keyboardShown());
	}

	@Test
	public void readOnlyTextLinksGofaLinksAndScissorClips() throws Exception
	{
		engine(() -> item.setText("see gofa://fleet/42"));
		assertEquals(0, field.getText().getSpans(0, field.length(), URLSpan.class).length);

		engine(() -> {
			item.setEditable(false);
			item.setText("see gofa://fleet/42 now");
			item.setScissorBorders(100, 50, 200, 80);
		});
		URLSpan[] links = field.getText().getSpans(0, field.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("gofa://fleet/42", links[0].getURL());
		// The four values read as left, top, width and height: right is 100 + 200 = 300 and bottom
		// is 50 + 80 = 130.
		assertEquals(new Rect(100, 50, 300, 130), overlay.getScissorBounds());
	}

	@Test
	public void keyboardCountsOnlyAboveAQuarterOfTheHeight() throws Exception
	{
		engine(() -> {
			item.setVisible(true);
			item.beginEditing();
		});
		View view = game.getGlView();
		int full = view.getRootView().getHeight();
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setHeight(full - 200);
		view.getViewTreeObserver().dispatchOnGlobalLayout();
		display.setHeight(full - full / 4);
		// A shrink of exactly a quarter does not count as a keyboard, so this layout ends editing;
		// the height restored next is never dispatched, so the didEndEditing in the list comes
		// from here.
		view.getViewTreeObserver().dispatchOnGlobalLayout();
		display.setHeight(full);

		assertEquals(Arrays.asList("PlatformTextboxItem.didBeginEditing(7)", "PlatformTextboxItem.keyboardWillBeShown(7, 200.0)",
				"PlatformTextboxItem.didEndEditing(7)"), Engine.calls("PlatformTextboxItem."));
	}

	@Test
	public void aNewGameScreenDropsTheOldFieldsKeyboardListener() throws Exception
	{
		engine(() -> {
			item.setVisible(true);
			item.beginEditing();
		});
		// Starting a second game screen; the 200 px shrink dispatched on its view must produce no
		// call from item 7, even though item 7 was still editing.
		View view = Game.start().get().getGlView();
		Engine.clear();
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(view.getRootView().getHeight() - 200);
		view.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(Arrays.asList(), Engine.calls("PlatformTextboxItem."));
	}
}
