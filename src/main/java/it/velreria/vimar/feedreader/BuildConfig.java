package it.velreria.vimar.feedreader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
