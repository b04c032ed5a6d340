package com.norvotia.truck;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
