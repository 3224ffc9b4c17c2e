package com.rentato.jaemijaemi.gundam2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
