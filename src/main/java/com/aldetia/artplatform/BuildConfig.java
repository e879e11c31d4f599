package com.aldetia.artplatform;

public final class BuildConfig {
    public static final boolean IS_DEBUG = false;
    public static final boolean ISCHEAT = false;
}
