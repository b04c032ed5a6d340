/*
 * Drives the real game from JUnit. startGame opens one LWJGL window for the whole JVM. launch then
 * builds and creates a Game on the game's thread and renders until loading ends. Every helper that
 * touches game state goes through onGame, which posts a step to that thread, blocks until it
 * finishes and rethrows its failure on the test thread. Input is a shared Mockito mock that touch,
 * hold and release reprogram between frames. play steps RenderGame directly with a fixed 1/60 s,
 * while renderUntil and renderFor go through Game.render.
 */
package com.norvotia.truck;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * Runs a real Game in the one LwjglApplication of the test JVM, built as DesktopLauncher builds
 * it. Each test gets a new Game with empty preferences, a recording Communicator and a scripted
 * Input; every step runs on the game's thread.
 */
public abstract class GameHarness
{
	static final float DT = 1 / 60f;
	/**
	 * Created by the first test only; later tests skip creation while it is set and share its
	 * window and thread.
	 */
	static LwjglApplication app;
	static final Input input = mock(Input.class);
	
	Game game;
	Communicator comm;
	
	interface Step { void run() throws Exception; }
	
	@Before
	public void startGame() throws Exception
	{
		if(app == null)
		{
			LwjglApplicationConfiguration cfg = DesktopLauncher.config();
			// With forceExit off, the JVM running the tests is not ended when the application
			// exits.
			cfg.forceExit = false;
			LwjglApplicationConfiguration.disableAudio = true;
			final CountDownLatch ready = new CountDownLatch(1);
			// The adapter does nothing but count down, so the wait below ends once the LWJGL
			// thread has run create.
			app = new LwjglApplication(new ApplicationAdapter()
			{
				@Override
				public void create() { ready.countDown(); }
			}, cfg);
			ready.await(30, TimeUnit.SECONDS);
		}
		release();
		// LwjglApplication puts its own Input into Gdx.input when it is built, so the mock is
		// installed after that.
		Gdx.input = input;
		launch();
	}
	
	@After
	public void stopGame() throws Exception
	{
		onGame(() -> game.dispose());
	}
	
	/** A launch on a fresh install; a second launch keeps the preferences. */
	void launch() throws Exception
	{
		launch(null);
	}
	
	void launch(String packageName) throws Exception
	{
		comm = mock(Communicator.class);
		when(comm.getPackage()).thenReturn(packageName);
		onGame(() -> {
			// JUnit makes a new test object for each test, so game is null only on a test's first
			// launch; a later launch in the same test reads what the game saved.
			if(game == null) Gdx.app.getPreferences("truck").clear();
			game = new Game(comm);
			game.create();
		});
		// At most 600 frames; if loading has still not ended by then, the harness goes on without
		// failing.
		for(int i = 0; i < 600 && game.state == Game.STATE_LOADING; i++)
			onGame(() -> game.render());
	}
	
	static void onGame(Step step) throws Exception
	{
		// The step's failure is handed back through this array. Errors such as failed assertions
		// are wrapped in a RuntimeException so they can be rethrown as an Exception.
		final Exception[] error = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try { step.run(); }
			catch(Exception | Error e) { error[0] = e instanceof Exception ? (Exception) e : new RuntimeException(e); }
			done.countDown();
		});
		if(!done.await(120, TimeUnit.SECONDS)) throw new AssertionError("the game thread did not answer");
		if(error[0] != null) throw error[0];
	}
	
	/** Runs a step on the game's thread with another platform in place of the desktop. */
	static void onPlatform(Application platform, Step step) throws Exception
	{
		onGame(() -> {
			// Restored in finally, so a failing step does not leave the mock platform in Gdx.app
			// for later tests.
			Application real = Gdx.app;
			Gdx.app = platform;
			try { step.run(); } finally { Gdx.app = real; }
		});
	}
	
	/** What the game prints to the console during the steps. */
	static String printedBy(Step step) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try { step.run(); } finally { System.setOut(out); }
		return printed.toString();
	}
	
	/** One frame of the game with a touch at (x, y) in the 800x480 layout, y up. */
	void touch(float x, float y) throws Exception
	{
		when(input.justTouched()).thenReturn(true);
		when(input.getX()).thenReturn((int) x);
		// The game reads y down from the top, as screen coordinates go, so a touch at layout y 400
		// is reported as 80.
		when(input.getY()).thenReturn(480 - (int) y);
		onGame(() -> game.render());
		release();
	}
	
	void release()
	{
		// reset drops every stub, and -1 puts the pointer off the 800x480 layout so that stale
		// coordinates from the last touch are not read again.
		reset(input);
		when(input.getX()).thenReturn(-1);
		when(input.getY()).thenReturn(-1);
	}
	
	void hold(int... keys)
	{
		release();
		// Each named key reads as pressed until the next release; every other key, and
		// justTouched, answer false, as Mockito's defaults do.
		for(int key : keys) when(input.isKeyPressed(key)).thenReturn(true);
	}
	
	/** Plays frames of 1/60 s through the running game, at most the given seconds. */
	void play(float seconds) throws Exception
	{
		onGame(() -> {
			RenderGame g = game.rendergame;
			// Skips Game.render, so no input handling outside RenderGame and no frame-time cap.
			// The loop stops early once the level is completed; play(40), for example, runs at
			// most 2400 frames.
			for(int i = 0; i < seconds / DT && !g.levelCompleted; i++) { g.update(DT); g.draw(DT); }
		});
	}
	
	/** Renders frames of the game until the condition holds. */
	void renderUntil(BooleanSupplier condition) throws Exception
	{
		// Capped at 100000 frames, after which it returns even if the condition never held.
		onGame(() -> { for(int i = 0; i < 100000 && !condition.getAsBoolean(); i++) game.render(); });
	}
	
	/** Renders frames for the given seconds of game time, the frame time capped as render caps it. */
	void renderFor(float seconds) throws Exception
	{
		// Time advances by the frame time LWJGL measured, capped at 0.04 s; renderFor(1.6f) at 60
		// frames a second runs about 96 renders.
		onGame(() -> { for(float t = 0; t < seconds; t += Math.min(0.04f, Gdx.graphics.getDeltaTime())) game.render(); });
	}
	
	/** Opens a level from the main menu, the way a player does. */
	void openLevel(int level) throws Exception
	{
		// Each menu touch is given only once the menu's delay has run below zero, both on the main
		// menu and on the level grid.
		renderUntil(() -> game.rendermenu.delay < 0);
		touch(600, 400);
		renderUntil(() -> game.rendermenu.delay < 0);
		int i = level - 1;
		// The level buttons form a grid of 8 per row, 88 apart, with rows 120 apart going down
		// from y 403. Level 10 gives i 9, so the touch lands at x 104 + 88 = 192 and y 403 - 120 =
		// 283.
		touch(104 + 88 * (i % 8), 403 - 120 * (i / 8));
	}
	
	/** Opens a level and dismisses how to play. */
	void startLevel(int level) throws Exception
	{
		openLevel(level);
		// The extra touch is sent only when the how to play panel is showing.
		if(game.rendergame.howToPlay) touch(400, 240);
	}
}
