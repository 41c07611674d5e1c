/*
 * Stand-in for the licence feature check (the product's licence service is not here). It refuses
 * every feature: no key, setting or call makes a feature pass.
 */
package com.raltetor.svassist.common.lfk;

public class FeatureLookup {

	private static final FeatureLookup instance = new FeatureLookup();

	private FeatureLookup() {
	}

	public static FeatureLookup getInstance() {
		return instance;
	}

	/**
	 * @return false: no feature is licensed
	 */
	public boolean checkFeature(String feature) {
		return false;
	}
}
