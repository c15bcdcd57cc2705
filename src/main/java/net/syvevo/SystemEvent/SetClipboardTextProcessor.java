package net.syvevo.SystemEvent;

import net.syvevo.gofa.DeviceInfo;

/**
 * Copies the event's string argument to the clipboard through DeviceInfo; the integer argument
 * goes unused.
 */
public class SetClipboardTextProcessor implements SystemEventProcessor
{

    public void processEvent(SystemEvent e) throws Exception {

            DeviceInfo.setClipboardText(e.getArgString());
    }
}
