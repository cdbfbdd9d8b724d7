package com.valtalia.mobile.drjob;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
