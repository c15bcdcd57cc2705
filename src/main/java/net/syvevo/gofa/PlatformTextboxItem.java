/*
 * Puts a native-driven text input over the game view: a PlatformEditText inside a positioned
 * LinearLayout, inside a full-screen ClipableLinearLayout that is added on top of the activity
 * content. Native code owns a peer object, identified by cClassPointer. Setters post UI-thread
 * runnables, and editing events go back to the peer through native calls that carry that pointer.
 * onCreate must run before any instance is constructed, and constructTextField must run before the
 * other setters, because it creates the views they dereference. updateXYUV and setText count their
 * pending runnables, so getTextHeight can wait until those runnables have updated numberOfLines
 * before it reads it.
 */
package net.syvevo.gofa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.syvevo.ae3.AE3Activity;

public class PlatformTextboxItem {

    /**
     * The inner container, moved to x,y by updateXYUV. All three views are created on the UI
     * thread and may be read by isVisible and getText from other threads.
     */
    private volatile LinearLayout        layout;
    private volatile ClipableLinearLayout mainLayout;
    private volatile PlatformEditText    textField;

    /**
     * Passes each inserted span to native. When native returns true, the input is kept unchanged.
     * When it returns false, the span becomes "", so the whole insertion is dropped; for example,
     * pasting "abc" inserts nothing.
     */
    private final InputFilter    textInputFilter   = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return textFilter(cClassPointer, source.subSequence(start, end).toString()) ? source : "";
        }
    };


    /**
     * setMaxTextLength replaces only this slot, so the native filter at index 1 is kept.
     */
    private static final int                     MAX_LENGTH_IDX  = 0;


    /**
     * Starts with no practical length limit. These filters take effect only when setMaxTextLength
     * calls setFilters.
     */
    private InputFilter[] inputFilters = new InputFilter[] {
            new InputFilter.LengthFilter(Integer.MAX_VALUE),
            textInputFilter
    };

    /**
     * Counts runnables posted by updateXYUV and setText that have not finished yet. It changes
     * only while lock is held.
     */
    private volatile int                         enqueuedCount         = 0;
    private Lock                                 lock                  = new ReentrantLock();
    private Condition                            enqueuedCountIsZero   = lock.newCondition();
    /**
     * Set by showKeyboard and by touching an editable field. Cleared by hideKeyboard, the back
     * key, the keyboard-height listener and the editor actions. Checking it keeps begin and end
     * events paired.
     */
    private volatile boolean                     isKeyboardShowing     = false;
    /**
     * The line count from the last text measurement; getTextHeight multiplies it by the line
     * height.
     */
    private int                                  numberOfLines         = 0;
    /**
     * While true, a touch on the full-screen overlay hides the keyboard.
     */
    private boolean                              shouldConsumeTouches  = true;


    /**
     * Static and shared by all instances; set once by onCreate.
     */
    private static Context context  = null;
    private static AE3Activity activity = null;

    /**
     * The handle of the native peer, passed to every native call. release sets it to 0, and later
     * callbacks pass that 0.
     */
    private long                          cClassPointer;


    /**
     * Needs onCreate to have run first. The assert is checked only when assertions are enabled.
     */
    public PlatformTextboxItem(long cClassPointer_) {
        assert (null != context) && (null != activity);
        cClassPointer = cClassPointer_;
    }


    public static void onCreate(AE3Activity anActivity) {
        // Native init runs before the static context and activity are stored.
        init();
        context = anActivity.getApplicationContext();
        activity = anActivity;
    }

    private void incrementEnqueuedCount() {
        lock.lock();
        try {
            ++enqueuedCount;
        }
        finally {
            lock.unlock();
        }
    }

    private void decrementEnqueuedCount() {
        lock.lock();
        try {
            // Each decrement must follow a matching increment made before the runnable was posted.
            assert(1 <= enqueuedCount);
            --enqueuedCount;
            assert(0 <= enqueuedCount);
            if(0 == enqueuedCount) {
                // Every waiter is woken, and only when the count reaches zero.
                enqueuedCountIsZero.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The flag is set and didBeginEditing is sent whatever showSoftInput returns.
     */
    protected void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager in = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        in.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        isKeyboardShowing = true;
        didBeginEditing(cClassPointer);
    }

    protected void hideKeyboard(View view) {
        // The flag check means a second hide, or a hide after the keyboard already closed, sends
        // no second didEndEditing.
        if(isKeyboardShowing) {
            InputMethodManager in = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            isKeyboardShowing = false;
            didEndEditing(cClassPointer);
        }
    }


    public void constructTextField() {
        assert (null != context) && (null != activity);

        // set keyboard listener for scrollable behaviors
        SoftinputHelper.INSTANCE.addOnKeyboardVisibilityChanged(new SoftinputHelper.OnKeyboardVisibilityChanged() {
            @Override
            public void onChange(int usableHeight, int currKeyboardHeight) {
                // If (after checking) we are still in edit mode and the keyboard is shown everything behaves in the
                // appropriate way.
                if (isVisible() && isKeyboardShowing) {
                    // A positive height tells native how much space the keyboard takes. A height
                    // of 0 means the keyboard has closed without hideKeyboard, so editing ends
                    // here instead.
                    if (currKeyboardHeight > 0) {
                        keyboardWillBeShown(cClassPointer, currKeyboardHeight);
                    } else {
                        isKeyboardShowing = false;
                        didEndEditing(cClassPointer);
                    }
                }
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The views are built inside this runnable, so the setters that dereference them
                // must be posted after it.
                textField  = new PlatformEditText(activity);
                textField.setGravity(Gravity.CENTER_VERTICAL);

                textField.setBackgroundColor(Color.TRANSPARENT);
                textField.setTextColor(Color.WHITE);
                textField.setPadding(4, 0, 4, 0);

                textField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,int count) {
                        // count is the number of new characters and before the number removed, so
                        // inserts and deletes both notify native.
                        if(count > 0 || before > 0) {
                            textChanged(cClassPointer);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                textField.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the first touch while the keyboard is considered hidden begins
                        // editing. Returning false lets the EditText handle the touch itself,
                        // placing the cursor and opening the keyboard.
                        if(textField.isEditable() && !isKeyboardShowing) {
                            didBeginEditing(cClassPointer);
                            isKeyboardShowing = true;
                        }
                        return false;
                    }
                });

                textField.setOnKeyPreImeListener(new PlatformEditText.OnKeyPreImeListener() {
                    @Override
                    public void onKeyPreIme(int keyCode, KeyEvent event) {
                        // Back is seen here before the IME handles it. Ending only on ACTION_UP
                        // sends one didEndEditing per press, not one for down and one for up.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                isKeyboardShowing = false;
                                didEndEditing(cClassPointer);
                            }
                        }
                    }
                });

                textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Any of these actions first confirms the text to native, then hides the
                        // keyboard, which sends didEndEditing. Other action ids are ignored.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_GO:
                            case EditorInfo.IME_ACTION_SEARCH:
                            case EditorInfo.IME_ACTION_SEND:
                            case EditorInfo.IME_ACTION_NEXT:
                            case EditorInfo.IME_ACTION_DONE:
                                editingConfirmed(cClassPointer);
                                hideKeyboard(v);
                                break;
                            default:
                                break;
                        }


                        // Returning false leaves the event unconsumed, so the view's default
                        // handling still runs.
                        return false;
                    }
                });

                // Holds only the text field and starts hidden until setVisible or
                // setLayoutVisibility shows it.
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setBackgroundResource( android.R.color.transparent);
                layout.setVisibility(View.INVISIBLE);
                layout.addView(textField);
                layout.setClickable(false);

                // The full-screen overlay that receives touches outside the field and whose
                // drawing setScissorBorders limits.
                mainLayout = new ClipableLinearLayout(context);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setBackgroundResource( android.R.color.transparent);

                mainLayout.setBackgroundColor(Color.TRANSPARENT);

                mainLayout.setVisibility(View.INVISIBLE);
                mainLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mainLayout.setX(0);
                mainLayout.setY(0);
                mainLayout.setClickable(false);

                // Returning false lets the touch continue past the overlay after the keyboard is
                // hidden.
                mainLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (shouldConsumeTouches) {
                            hideKeyboard(v);
                        }
                        return false;
                    }
                });

                // Added on top of the existing content at full size, so the overlay covers the
                // whole screen.
                activity.addContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Lets the overlay take focus before its children and in touch mode.
                mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mainLayout.setFocusableInTouchMode(true);
            }
        });
    }

	public void updateXYUV(final int x, final int y, final int w, final int h) {
        assert (null != context) && (null != activity);

        incrementEnqueuedCount();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Compared before setWidth changes the width, so lines are measured again only
                // when the width really changes.
                boolean recalculateLineCount = textField.getWidth() != w;
                textField .setWidth (w);
                textField .setHeight(h);
                layout    .setX     (x);
                layout    .setY     (y);

                // Update background to match current resolution to avoid issues when background is far smaller than the actual values given
                mainLayout.getLayoutParams().height = Math.max(context.getResources().getDisplayMetrics().heightPixels, h);
                mainLayout.getLayoutParams().width = Math.max(context.getResources().getDisplayMetrics().widthPixels, w);
                mainLayout.requestLayout();

                if(recalculateLineCount) {
                    // Measures the wrapped line count of the current text at the field's max
                    // width, with spacing multiplier 1 and extra spacing 1, using the field's
                    // paint.
                    StaticLayout l = new StaticLayout(textField.getText(), textField.getPaint(),
                            textField.getMaxWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
                    numberOfLines = l.getLineCount();
                }
                // Decremented last, so getTextHeight cannot read numberOfLines before it is
                // updated.
                decrementEnqueuedCount();
			}
		} );
	}

    public void setWidth(final int w) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textField.setWidth (w);
            }
        });
    }

    public void setPlaceholderText(final String text) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textField.setHint(text);
            }
        });
    }

    public void setText(final String text) {
        assert (null != context) && (null != activity);
        incrementEnqueuedCount();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setText fires the TextWatcher above, so native gets textChanged for this change
                // too.
                textField.setText(text);

                if (!textField.isEditable()) {
                    // Only read-only text gets links, for matches of LINK_PATTERN, with an empty
                    // scheme prefix.
                    Linkify.addLinks(textField, GofaLinkHandler.LINK_PATTERN, "");
                }

                // Measured every time, because the new text can have a different line count even
                // when the width is unchanged.
                StaticLayout l = new StaticLayout(textField.getText(), textField.getPaint(),
                        textField.getMaxWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
                numberOfLines = l.getLineCount();
                decrementEnqueuedCount();
            }
        });
    }

	public void setVisible( final boolean set ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            layout   .setVisibility( set ? View.VISIBLE : View.INVISIBLE );
            mainLayout.setVisibility( set ? View.VISIBLE : View.INVISIBLE );
            // The field becomes GONE while the layouts become INVISIBLE, so isVisible is false
            // after hiding.
            textField.setVisibility(   set ? View.VISIBLE : View.GONE     );
        } } );
	}
	
    /**
     * True only when all three views exist and each is VISIBLE. Before constructTextField's
     * runnable has run, it returns false.
     */
    public boolean isVisible() {
        return null != layout                           &&
                View.VISIBLE == layout.getVisibility()  &&
               null != mainLayout                       &&
                View.VISIBLE == mainLayout.getVisibility() &&
               null != textField                        &&
                View.VISIBLE == textField.getVisibility();
    }

    public void setLayoutVisibility( final boolean set ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            // Does the same as setVisible.
            layout   .setVisibility( set ? View.VISIBLE : View.INVISIBLE );
            mainLayout.setVisibility( set ? View.VISIBLE : View.INVISIBLE );
            textField.setVisibility(   set ? View.VISIBLE : View.GONE     );
        } } );
	}

    public void setEditable( final boolean set ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            textField.setEditable( set );

            // Do not offer spell checking
            if ( ! set ) {
                // Turning editing off also turns off suggestions; turning it back on does not
                // remove the flag.
                textField.setInputType(textField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        } } );
	}
	
    public void setMultiLine( final boolean set ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            textField.setMultiline( set );
            // Single-line mode caps the field at one line, centred vertically. Multiline mode
            // allows unlimited lines, starts at the top and wraps instead of scrolling
            // horizontally.
            textField.setMaxLines( set ? Integer.MAX_VALUE : 1 );
            textField.setGravity( set ? Gravity.TOP : Gravity.CENTER_VERTICAL );
            if ( set ) {
                textField.setHorizontallyScrolling( false );
                textField.setLines( Integer.MAX_VALUE );
                textField.setImeOptions( textField.getImeOptions() | ( EditorInfo.IME_ACTION_UNSPECIFIED ) );
            }
        } } );
	}
	
    public void setUppercaseAllCharacters( final boolean set ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            // Adds or clears only the all-caps flag; the other input-type bits stay.
            textField.setInputType( set ? textField.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : textField.getInputType() & ~InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS );            
        } } );
	}
	
    public void setSpellChecking( final boolean set ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            // The flag is inverted relative to the argument: enabling spell checking clears
            // NO_SUGGESTIONS, and disabling it sets that flag.
            textField.setInputType( set ? textField.getInputType() & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : textField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );            
        } } );
	}
	
    public void setMaskPassword( final boolean set ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            // Masking adds the text class and the password variation. Unmasking clears only the variation.
            textField.setInputType( set ? textField.getInputType() | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : textField.getInputType() & ~InputType.TYPE_TEXT_VARIATION_PASSWORD );
        } } );
	}
	
	// Always uses the bundled font; the requested font name is ignored
    public void setFont( String font ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
        	// Loaded from the app's assets on each call.
        	final String fontPath = "KLAVIKRP.TTF";
        	Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        	textField.setTypeface(tf);
        } } );
	}
	
    public void setFontSize( final float fontSize ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            // The size is taken in raw pixels, not scaled units.
            textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
        } } );
	}

    public void setDoneButtonStyle( final int style ) {
        assert (null != context) && (null != activity);
        // Values outside the EditorInfo IME_ACTION_* range are ignored.
        if ( style >= EditorInfo.IME_ACTION_UNSPECIFIED && style <= EditorInfo.IME_ACTION_PREVIOUS ) {
            activity.runOnUiThread( new Runnable() { @Override public void run() {
                // On a multiline field, this call does nothing.
                if ( !textField.isMultiLine() ) { //cant mix this settings on multiline edittext
                    // The style replaces the earlier action; the other option flags stay.
                    textField.setImeOptions( ( textField.getImeOptions() & ~EditorInfo.IME_MASK_ACTION ) | style );
                }
            } } );
        }
    }

	public void setMaxTextLength( final int length ) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            // A length of 0 or less keeps the current limit. setFilters still runs, so even then
            // the native filter is installed; on a new field the length limit stays unbounded.
            if ( length > 0 ) { //length is optional
                inputFilters[ MAX_LENGTH_IDX ] = new InputFilter.LengthFilter(length);
            }
            
            textField.setFilters(inputFilters);
        } } );
    }
     
    public void setScrollable( final boolean scrollable ) {
    	assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
        	textField .setVerticalScrollBarEnabled( scrollable );
        } } );
    }

    public void setConsumeTouches( boolean consumeTouches ) {
        // A plain field; the overlay's touch listener reads it on the UI thread.
        this.shouldConsumeTouches = consumeTouches;
    }


    public float getTextHeight() {
        float retval = 0.0f;
        assert(null != context && null != activity);
        lock.lock();
        try {
            // The loop waits again after any wakeup while work is still pending, and proceeds only
            // once the count is 0.
            while(0 < enqueuedCount) {
                enqueuedCountIsZero.await();
            }
            // For example, 3 lines with a line height of 40 px gives 120.
            retval = numberOfLines * textField.getLineHeight();
        }
        catch(InterruptedException e) {
        }
        finally {
        	lock.unlock();
        }
        return retval;
    }


    public String getText() {
        // Returns an empty string before the field exists.
        return textField != null ? textField.getText().toString() : "";
    }

    public void setScissorBorders(final float x, final float y, final float w, final float h) {
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            // Converts the screen rectangle to overlay-relative left, top, right and bottom. For
            // example, x=100, y=50, w=200, h=30 with the overlay at 0,0 gives 100, 50, 300, 80.
            mainLayout.setScissorBounds(Math.round(x - mainLayout.getX()), Math.round(y - mainLayout.getY()), Math.round(x + w - mainLayout.getX()), Math.round(y + h - mainLayout.getY()));
        } } );
    }

    public void beginEditing(){
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            // Runs on the UI thread because focus and the input method need the view's thread.
            showKeyboard(textField);
        }
        } );
    }

    public void endEditing(){
        assert (null != context) && (null != activity);
        activity.runOnUiThread( new Runnable() { @Override public void run() {
            hideKeyboard(textField);
        }
        } );
    }

    public void release() {
        // Only the handle is cleared; the views and listeners stay registered.
        cClassPointer = 0;
    }

    /**
     * Runs once from onCreate, before any instance is created.
     */
    private static native void init();

    private native boolean textFilter(long cClassPointer, String newText);
    private native void textChanged(long cClassPointer);
	private native void didBeginEditing(long cClassPointer);
	private native void didEndEditing(long cClassPointer);
    private native void editingConfirmed(long cClassPointer);
    private native void keyboardWillBeShown(long cClassPointer, float keyboardHeight);
}
