package net.syvevo.SystemEvent;

/**
 * Handles the achievements event by calling openAchievements on the event's activity.
 */
public class OpenAchievementsProcessor implements SystemEventProcessor {

    public void processEvent(SystemEvent e) throws Exception {

        e.getActivity().openAchievements();
    }
}
