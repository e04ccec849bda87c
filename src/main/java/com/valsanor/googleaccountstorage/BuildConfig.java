package com.valsanor.googleaccountstorage;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
