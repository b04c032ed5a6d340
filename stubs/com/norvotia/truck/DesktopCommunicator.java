/*
 * Stand-in, not the original: the desktop has none of the phone's ad network, app store or system
 * dialog. Ads, the app wall and calibration are logged, the store link is logged, and the rating
 * prompt is a plain Swing dialog.
 */
package com.norvotia.truck;

import com.badlogic.gdx.Gdx;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DesktopCommunicator implements Communicator
{
	private static final String TAG = "Communicator";
	
	@Override
	public void openURL(String url)
	{
		Gdx.app.log(TAG, "no store here, link: " + url);
	}
	
	@Override
	public void showInterstitial()
	{
		Gdx.app.log(TAG, "interstitial ad shown");
	}
	
	@Override
	public void destroyAds()
	{
		Gdx.app.log(TAG, "ads destroyed");
	}
	
	@Override
	public void resumeAds()
	{
		Gdx.app.log(TAG, "ads resumed");
	}
	
	@Override
	public void showAppWall()
	{
		Gdx.app.log(TAG, "app wall shown");
	}
	
	@Override
	public void calibration()
	{
		Gdx.app.log(TAG, "tilt calibrated");
	}
	
	@Override
	public void confirm(final ConfirmInterface c)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final int answer = JOptionPane.showOptionDialog(null, "Enjoying the game? Rate it!", "Rate",
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						new String[] {"No", "Later", "Download"}, "Download");
				
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						if(answer == 0)
							c.no();
						else if(answer == 2)
							c.download();
						else
							c.later();
					}
				});
			}
		});
	}
	
	/**
	 * The desktop has no package name, so the game falls back to its fixed key.
	 */
	@Override
	public String getPackage()
	{
		return null;
	}
	
	@Override
	public void showAds(boolean show)
	{
		Gdx.app.log(TAG, show ? "banner shown" : "banner hidden");
	}
}
