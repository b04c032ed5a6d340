/*
 * Platform callbacks the game uses for links, ads, calibration, confirmation prompts and the
 * package name.
 */
package com.norvotia.truck;

public interface Communicator
{
	public void openURL(String url);
	
	public void showInterstitial();
	
	public void destroyAds();
	
	public void resumeAds();
	
	public void showAppWall();
	
	public void calibration();
	
	public void confirm(ConfirmInterface c); 
	
	public String getPackage();
	
	public void showAds(boolean bool);
}
