/*
 * Checks the menu screens through the harness: that loading ends on the main menu, that buttons
 * lead between the main menu, the level grid and settings and back, that the grid shows stored
 * stars and locks, that settings stay in bounds and are saved, that progress survives a relaunch,
 * and that the rating prompt keeps to its answers. Each test touches points of the 800x480 layout,
 * waits out rendermenu.delay between screens, and inspects game fields or spies swapped into the
 * menu's batch.
 */
package com.norvotia.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class MenuTest extends GameHarness
{
	/**
	 * The store id and preference key the game uses when the Communicator gives no package name;
	 * launch() makes getPackage return null, so most tests use this key.
	 */
	static final String RATING_KEY = "com.example.candyjewels";
	
	@Test
	public void startLoadsTheAssetsThenShowsTheMenu() throws Exception
	{
		assertEquals(Game.STATE_MENU, game.state);
		assertTrue(game.assets.done);
		for(String file : new String[] {"scenery.pack", "font.png", "menu.png"})
			assertTrue(file, game.assets.manager.isLoaded(file));
		assertNotNull(game.assets.truckR);
		assertNotNull(game.assets.tree[2]);
		assertEquals(RenderMenu.SCREEN_MENU, game.rendermenu.screen);
	}
	
	@Test
	public void mainMenuOpensLevelsAndSettingsAndBackExits() throws Exception
	{
		touch(600, 400);
		assertEquals(RenderMenu.SCREEN_LEVELS, game.rendermenu.screen);
		renderUntil(() -> game.rendermenu.delay < 0);
		// Back on the level grid returns to the main menu within the same frame.
		hold(Keys.BACK);
		onGame(() -> game.render());
		assertEquals(RenderMenu.SCREEN_MENU, game.rendermenu.screen);
		release();
		renderUntil(() -> game.rendermenu.delay < 0);
		touch(600, 250);
		assertEquals(RenderMenu.SCREEN_SETTINGS, game.rendermenu.screen);
		renderUntil(() -> game.rendermenu.delay < 0);
		// (26, 451) is the back button at the top left, used both on settings and on the level
		// grid.
		touch(26, 451);
		assertEquals(RenderMenu.SCREEN_MENU, game.rendermenu.screen);
		
		renderUntil(() -> game.rendermenu.delay < 0);
		hold(Keys.BACK);
		// Back on the main menu exits the app and offers the app wall on the way out. The exit
		// goes to a mock platform, so the test window stays open.
		Application platform = mock(Application.class);
		onPlatform(platform, () -> game.render());
		verify(platform).exit();
		verify(comm).showAppWall();
	}
	
	@Test
	public void levelSelectShowsEarnedStarsAndStartsUnlockedLevels() throws Exception
	{
		// Level 1 holds three stars, level 2 one; level 3 is locked, so the grid stops there.
		game.prefs.putString("levelsUnlocked", "420100000000000000000000");
		launch();
		touch(600, 400);
		SpriteBatch batch = spy(game.rendermenu.batch);
		game.rendermenu.batch = batch;
		onGame(() -> game.rendermenu.draw());
		// Each open level draws three star sprites, 6 for the two open levels, and the two calls
		// that set the colour to black match the two stars level 2 has not earned.
		verify(batch, times(6)).draw(eq(game.assets.starS), anyFloat(), anyFloat(), anyFloat(), anyFloat());
		verify(batch, times(2)).setColor(0, 0, 0, 1);
		
		renderUntil(() -> game.rendermenu.delay < 0);
		// Level 3's button, third in the top row, is locked, so the touch starts nothing.
		touch(104 + 2 * 88, 403);
		assertFalse(game.rendermenu.goToPlay);
		touch(26, 451);
		assertEquals(RenderMenu.SCREEN_MENU, game.rendermenu.screen);
		
		openLevel(2);
		assertEquals(Game.STATE_RUNNING, game.state);
		assertEquals(2, game.rendergame.levelLoader.currentLevel);
		// Starting a level leaves the menu on its main screen, ready for the return.
		assertEquals(RenderMenu.SCREEN_MENU, game.rendermenu.screen);
	}
	
	@Test
	public void settingsKeepSensitivityInBoundsCalibrateAndSave() throws Exception
	{
		touch(600, 250);
		renderUntil(() -> game.rendermenu.delay < 0);
		// Seven presses of (570, 170) must end on the upper bound 10, drawn as ten bar sprites,
		// and twelve presses of (220, 170) on the lower bound 1.
		for(int i = 0; i < 7; i++) touch(570, 170);
		assertEquals(10, game.rendermenu.sensitivity, 0);
		SpriteBatch batch = spy(game.rendermenu.batch);
		game.rendermenu.batch = batch;
		onGame(() -> game.rendermenu.draw());
		verify(batch, times(10)).draw(eq(game.assets.settingsSensR), anyFloat(), anyFloat(), anyFloat(), anyFloat());
		for(int i = 0; i < 12; i++) touch(220, 170);
		assertEquals(1, game.rendermenu.sensitivity, 0);
		
		// The calibrate button at (400, 300) stores the current accelerometer y, here 3, as the
		// offset and tells the Communicator.
		when(input.getAccelerometerY()).thenReturn(3f);
		touch(400, 300);
		verify(comm).calibration();
		assertEquals(3, game.rendermenu.offset, 0);
		
		// Leaving settings with Back writes both values to the preferences.
		hold(Keys.BACK);
		onGame(() -> game.render());
		assertEquals(RenderMenu.SCREEN_MENU, game.rendermenu.screen);
		assertEquals(1, game.prefs.getFloat("sensitivity"), 0);
		assertEquals(3, game.prefs.getFloat("offset"), 0);
	}
	
	@Test
	public void progressIsKeptAcrossLaunches() throws Exception
	{
		game.rendermenu.sensitivity = 8;
		game.rendermenu.offset = 1.5f;
		startLevel(1);
		// Holding up for the full 40 s finishes level 1 with three stars, which the relaunch shows
		// as digit 4 for level 1 and 1 for the newly opened level 2.
		hold(Keys.UP);
		play(40);
		// pause, as when the app goes to the background, is what puts the sensitivity and offset
		// set directly on the fields into the preferences the relaunch reads.
		onGame(() -> game.pause());
		
		launch();
		assertEquals(4, game.rendermenu.unlockedLevels[0]);
		assertEquals(1, game.rendermenu.unlockedLevels[1]);
		assertEquals(0, game.rendermenu.unlockedLevels[2]);
		assertEquals(8, game.rendermenu.sensitivity, 0);
		assertEquals(1.5f, game.rendermenu.offset, 0);
	}
	
	@Test
	public void ratingPromptAsksAgainAfterLaterAndStopsAfterDownload() throws Exception
	{
		// About 1.6 s on the main menu brings up the rating prompt through Communicator.confirm,
		// and the captor gets the callbacks a player's answer would call.
		renderFor(1.6f);
		ArgumentCaptor<ConfirmInterface> answer = ArgumentCaptor.forClass(ConfirmInterface.class);
		verify(comm).confirm(answer.capture());
		answer.getValue().later();
		
		// After later the prompt comes back at the next launch; after download the store page is
		// opened and the third launch shows no prompt.
		launch();
		renderFor(1.6f);
		verify(comm).confirm(answer.capture());
		answer.getValue().download();
		verify(comm).openURL("market://details?id=" + RATING_KEY);
		
		launch();
		renderFor(1.6f);
		verify(comm, never()).confirm(any());
	}
	
	@Test
	public void ratingAnswersAreKeptUnderThePackageName() throws Exception
	{
		// With a package name given, the answer is stored under that name instead of RATING_KEY,
		// and no stores false.
		launch("com.norvotia.truck");
		renderFor(1.6f);
		ArgumentCaptor<ConfirmInterface> answer = ArgumentCaptor.forClass(ConfirmInterface.class);
		verify(comm).confirm(answer.capture());
		answer.getValue().no();
		assertFalse(game.prefs.getBoolean("com.norvotia.truck", true));
		assertFalse(game.prefs.contains(RATING_KEY));
		
		launch("com.norvotia.truck");
		renderFor(1.6f);
		verify(comm, never()).confirm(any());
	}
	
	@Test
	public void clickInTheMenuPrintsItsCoordinates() throws Exception
	{
		// The menu prints each touch in layout units, so the y of 45 comes back as 45.0 once touch
		// has flipped it and the game has flipped it back.
		assertTrue(printedBy(() -> touch(123, 45)).contains("x: 123.0 y:45.0"));
	}
}
