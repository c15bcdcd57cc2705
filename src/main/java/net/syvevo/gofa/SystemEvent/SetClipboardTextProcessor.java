/*
 * Copies the string argument of a system event to the device clipboard through
 * DeviceInfo.setClipboardText.
 */
package net.syvevo.gofa.SystemEvent;

import net.syvevo.SystemEvent.SystemEvent;
import net.syvevo.SystemEvent.SystemEventProcessor;
import net.syvevo.gofa.DeviceInfo;

public class SetClipboardTextProcessor implements SystemEventProcessor
{
	public void processEvent( SystemEvent e ) throws Exception
	{
		DeviceInfo.setClipboardText( e.getArgString() );
	}
}
