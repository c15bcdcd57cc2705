package net.syvevo.SystemEvent;

import net.syvevo.ae3.AE3Activity;

public class QuitGameProcessor implements SystemEventProcessor {

    @Override
    public void processEvent(SystemEvent e) throws Exception {
        AE3Activity activity = e.getActivity();
        activity.askQuit();
    }
}
