package net.syvevo.SystemEvent;

import net.syvevo.ae3.GLViewRenderer;

/**
 * Handles the screenshot event by calling GLViewRenderer.StoreScreenshot; the event's arguments
 * are not used.
 */
public class TakeScreenshotProcessor implements SystemEventProcessor {

    public void processEvent(SystemEvent e) throws Exception {
        GLViewRenderer.StoreScreenshot();
    }

}
