/*
 * Drives the application. Each frame it clears to the sky colour, advances timers and runs one of
 * three states: loading, menu or running. Loading polls AssetLoader until done. The menu hands
 * over to RenderGame when play is chosen, and RenderGame hands back when it asks for the menu; the
 * platform is told to show or hide ads on each switch. create builds the shared batch, assets and
 * preferences and passes them to both renderers. About 1.5 seconds in, it may show a one-time
 * prompt offering another app and store the answer in preferences.
 */
package com.norvotia.truck;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.Random;

public class Game implements ApplicationListener, Communicator 
{	
	protected static final int STATE_LOADING = 0, STATE_MENU = 1, STATE_HIGHSCORE = 2, STATE_RUNNING = 3;
	protected static final boolean GOOGLE_PLAY = true;

	protected static final float[] SKY_COLOR = {0.509803f, 0.831372f, 0.898039f}, SKY_COLOR_NEW = { 0.7411765f, 0.933333f, 0.8941176f};
	
	SpriteBatch batch;
	AssetLoader assets;

	Preferences prefs;
	
	RenderGame rendergame;
	RenderMenu rendermenu;

	Random gen = new Random();

	/**
	 * Seconds before the one-time prompt check; once it drops below zero the check never runs
	 * again.
	 */
	private float promptTimer = 1.5f;
	
	/**
	 * Cooldown of 0.2 seconds set on every state switch; the menu can start play only after it
	 * falls below zero.
	 */
	private float delay;
	
	int state = STATE_LOADING;
	
	private Communicator communicator;

	private String packageName;
	
	Game(Communicator c)
	{
		communicator = c;
	}

	@Override
	public void create()  
	{		
		batch = new SpriteBatch();
		assets = new AssetLoader();
		
		prefs = Gdx.app.getPreferences("truck");
		
		rendergame = new RenderGame(assets, batch, prefs, communicator);
		rendermenu = new RenderMenu(assets, batch, communicator,rendergame, prefs);
		
		// Set after both renderers exist, because the menu's constructor needs rendergame first.
		rendergame.menu = rendermenu;
		
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}

	@Override
	public void dispose() 
	{
		// Menu data is saved before the batch and assets are freed.
		rendermenu.saveData();
		
		batch.dispose();
		assets.dispose();
	}

	@Override
	public void render()
	{		
		// Delta is capped at 0.04 seconds, so a long frame steps the game by at most that much.
		float delta = Math.min(0.04f, Gdx.graphics.getDeltaTime());
			
		// Clears with the best GL version available, trying GL20, then GL11, then GL10.
		if(Gdx.graphics.isGL20Available())
		{
			Gdx.graphics.getGL20().glClearColor(SKY_COLOR_NEW[0], SKY_COLOR_NEW[1], SKY_COLOR_NEW[2], 1);
			Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
		}
		else if(Gdx.graphics.isGL11Available())
		{
			Gdx.graphics.getGL11().glClearColor(SKY_COLOR_NEW[0], SKY_COLOR_NEW[1], SKY_COLOR_NEW[2], 1);
			Gdx.graphics.getGL11().glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
		else
		{
			Gdx.graphics.getGL10().glClearColor(SKY_COLOR_NEW[0], SKY_COLOR_NEW[1], SKY_COLOR_NEW[2], 1);
			Gdx.graphics.getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
			
		if(delay >= 0)
		{
			delay-= delta;
		}
				
		if(state != STATE_LOADING)
		{
			if(rendergame.adTimer >= 0)
				rendergame.adTimer -= delta;
		}
		
		//Only check if the application should prompt after the timer is finished
		if(promptTimer >= 0)
		{
			promptTimer -= delta;
			
			// Runs only on the frame the timer crosses zero. A null package name falls back to a
			// fixed one. The prompt appears when no answer is stored for that name or when the
			// stored answer is true.
			if(promptTimer < 0)
			{
				packageName = communicator.getPackage();
				
				if(packageName == null)
					packageName = "com.example.candyjewels";
				
				if(!prefs.contains(packageName) || prefs.getBoolean(packageName))
					showConfirmDialog();
			}
		}
		
		if(state == STATE_RUNNING)
		{
			rendergame.update(delta);
			rendergame.draw(delta);

			if(rendergame.goToMenu)
				{ communicator.showAds(true); delay = 0.2f; state = STATE_MENU; }
		}
		else if(state == STATE_MENU)
		{
			rendermenu.update(delta);
			rendermenu.draw();	

			if(rendermenu.goToPlay && delay < 0)
				{ communicator.showAds(false); delay = 0.2f; rendermenu.dispose(); state = STATE_RUNNING; }
		}
		else if(state == STATE_LOADING)
		{
			assets.update();

			if(assets.done)
				state = STATE_MENU;
		}
	}
	
	private void showConfirmDialog()
	{
		// no and download store false, so the prompt does not return for that package; later
		// stores true, so it shows again on the next launch. download first opens the store page
		// for the package.
		communicator.confirm(new ConfirmInterface()
		{
			@Override
			public void no() 
			{
				prefs.putBoolean(packageName, false);
				prefs.flush();
			}
			
			@Override
			public void later() 
			{
				prefs.putBoolean(packageName, true);
				prefs.flush();
			}

			@Override
			public void download()
			{
				communicator.openURL("market://details?id="+packageName);
				
				prefs.putBoolean(packageName, false);
				prefs.flush();
			}
		});
	}
		
	@Override
	public void resize(int width, int height)
	{

	}

	@Override
	public void pause() 
	{
		rendermenu.saveData();
		
		communicator.destroyAds();
	}

	@Override
	public void resume() 
	{
		communicator.resumeAds();

		// Coming back mid-level loads the pause textures and pauses the game, unless the level is
		// finished or already paused.
		if(state == STATE_RUNNING && !rendergame.levelCompleted && !rendergame.paused)
		{
			assets.loadPaused();
			communicator.showAds(true); 
			rendergame.paused = true;
		}
		
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}

	/**
	 * Game's own Communicator methods do nothing and getPackage returns null. render and the
	 * dialog call the communicator passed to the constructor instead.
	 */
	@Override
	public void showAds(boolean show) {
	}

	@Override
	public void openURL(String url) {
		
	}

	@Override
	public void showAppWall() {	
	}

	@Override
	public void destroyAds() {
	}

	@Override
	public void resumeAds() {
	}

	@Override
	public void showInterstitial() {
	}

	@Override
	public void calibration() {
	}

	@Override
	public void confirm(ConfirmInterface c) {
	}

	@Override
	public String getPackage() {
		return null;
	}
}
