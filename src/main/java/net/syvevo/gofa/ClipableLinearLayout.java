/*
 * A LinearLayout that clips its own drawing to a scissor rectangle. The rectangle defaults to 0,0
 * to Integer.MAX_VALUE, which effectively has no bounds.
 */
package net.syvevo.gofa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.widget.LinearLayout;

public class ClipableLinearLayout extends LinearLayout {
	
	private Rect bounds = new Rect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
	
    public ClipableLinearLayout(Context context) {
        super(context);
    }
    
    /**
     * Keeps the given Rect object itself, so later changes to that Rect change the clip. This
     * overload does not invalidate, so the new bounds show at the next draw.
     */
    public void setScissorBounds(Rect bounds) {
        this.bounds = bounds;
    }
    
    public void setScissorBounds(int left, int top, int right, int bottom) {
    	setScissorBounds(new Rect(left, top, right, bottom));
    	invalidate();
    }
    
    public Rect getScissorBounds() {
    	return this.bounds;
    }
    
	@Override
    protected void onDraw (Canvas canvas)
    {
    	// INTERSECT narrows the canvas's existing clip, so the scissor can only shrink the drawn
    	// area and never grow it.
    	canvas.clipRect(this.bounds, Region.Op.INTERSECT);
    	super.onDraw(canvas);
    }
    
    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert){
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
    }
}
