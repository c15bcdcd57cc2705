package net.syvevo.gofa;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
