package com.pelvatix.android.videocallingportal;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
