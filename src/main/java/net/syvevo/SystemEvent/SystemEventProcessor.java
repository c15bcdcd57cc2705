package net.syvevo.SystemEvent;

/**
 * Implemented once per event type; NativeSystemEventHandler catches and logs whatever processEvent
 * throws.
 */
public interface SystemEventProcessor {

    public void processEvent(SystemEvent e) throws Exception;
}
