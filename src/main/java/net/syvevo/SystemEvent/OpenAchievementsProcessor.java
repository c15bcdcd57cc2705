package net.syvevo.SystemEvent;

import net.syvevo.ae3.AE3Activity;

public class OpenAchievementsProcessor implements SystemEventProcessor {

    /**
     * Opens achievements on the event's activity; the event arguments are ignored.
     */
    public void processEvent(SystemEvent e) throws Exception {

        AE3Activity activity = e.getActivity();
        activity.openAchievements();
    }
}
