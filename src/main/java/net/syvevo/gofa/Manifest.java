/*
 * Names the permission MainActivity requires of notification broadcast senders.
 */
package net.syvevo.gofa;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "net.syvevo.gofa.permission.C2D_MESSAGE";
    }
}
