package com.ralsato.recipes;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
