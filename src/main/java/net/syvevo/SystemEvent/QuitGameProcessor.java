package net.syvevo.SystemEvent;

/**
 * Handles the quit event by calling askQuit on the activity; event arguments are ignored.
 */
public class QuitGameProcessor implements SystemEventProcessor {

    @Override
    public void processEvent(SystemEvent e) throws Exception {
        e.getActivity().askQuit();
    }
}
