package com.evradex.oposita;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
