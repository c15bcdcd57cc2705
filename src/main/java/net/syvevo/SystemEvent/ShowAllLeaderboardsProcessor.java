package net.syvevo.SystemEvent;

/**
 * Handles the leaderboards event by calling showAllLeaderboards on the event's activity.
 */
public class ShowAllLeaderboardsProcessor implements SystemEventProcessor {

    public void processEvent(SystemEvent e) throws Exception {

        e.getActivity().showAllLeaderboards();
    }
}
