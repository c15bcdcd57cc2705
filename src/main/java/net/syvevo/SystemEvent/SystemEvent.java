package net.syvevo.SystemEvent;

import net.syvevo.ae3.AE3Activity;

/**
 * Carries one queued event to its processor: the activity that processors act on, plus the integer
 * and string arguments read from the native queue. The fields are set only in the constructor and
 * have no setters.
 */
public class SystemEvent {

    private AE3Activity ae3Activity;
    private int argInt;
    private String argString;

    public SystemEvent(AE3Activity ae3Activity, int argInt, String argString) {
        this.ae3Activity = ae3Activity;
        this.argInt = argInt;
        this.argString = argString;
    }

    public AE3Activity getActivity() {
        return ae3Activity;
    }

    public String getArgString() {
        return argString;
    }

    public int getArgInt() {
        return argInt;
    }
}
