package net.syvevo.SystemEvent;

import android.content.Intent;
import android.net.Uri;

public class OpenBrowserProcessor implements SystemEventProcessor {

    /**
     * Opens the event's string argument, a URL, in the browser; argInt is ignored.
     */
    public void processEvent(SystemEvent e) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(e.getArgString()));
        e.getActivity().startActivity(intent);
    }
}
