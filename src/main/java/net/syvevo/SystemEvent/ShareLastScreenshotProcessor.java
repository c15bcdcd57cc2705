package net.syvevo.SystemEvent;

import android.content.Intent;
import android.net.Uri;

import net.syvevo.ae3.GLViewRenderer;

/**
 * Opens a system share chooser for the last screenshot. It builds an ACTION_SEND intent of PNG
 * type with a fixed subject and text, and its stream extra is a file URI made from the renderer's
 * last screenshot path. The event's arguments are not used.
 */
public class ShareLastScreenshotProcessor implements SystemEventProcessor {

    public void processEvent(SystemEvent e) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        String shareBody = "Image created with ABYSS Engine 3!";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file://" + GLViewRenderer.GetLastScreenshotFilepath()));

        // createChooser makes the system list the matching apps and let the user pick one.
        e.getActivity().startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
