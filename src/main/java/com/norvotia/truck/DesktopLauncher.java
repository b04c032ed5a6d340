/*
 * Builds the desktop game: main wraps a Game around the desktop Communicator and hands it to LWJGL
 * with the window settings from config, which the test harness also reuses for its own window.
 */
package com.norvotia.truck;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/**
 * Starts the game on the desktop.
 */
public class DesktopLauncher
{
	public static void main(String[] args)
	{
		new LwjglApplication(new Game(new DesktopCommunicator()), config());
	}
	
	/**
	 * The window is 800x480, the layout every touch rectangle is written for.
	 */
	static LwjglApplicationConfiguration config()
	{
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		cfg.title = "Truck";
		cfg.width = 800;
		cfg.height = 480;
		cfg.useGL20 = true;
		return cfg;
	}
}
