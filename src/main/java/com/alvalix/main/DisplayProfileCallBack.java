package com.alvalix.main;

/**
 * Called with the profile id of a tapped picture.
 */
public interface DisplayProfileCallBack {

	void process(String profileId);
}
