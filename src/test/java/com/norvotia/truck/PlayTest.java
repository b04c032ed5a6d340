/*
 * Plays levels through the harness and checks the rules of driving: how to play holding the truck
 * still, key and touch steering, star pickup, flip naming and its fading message, crashes, the 40
 * s clock, level completion, saved records, the completed and pause screens, and ad timing. Text
 * on screen is checked by swapping a Mockito spy into assets.font and verifying its draw calls.
 * Positions come from the truck's Box2D body.
 */
package com.norvotia.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.floatThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.lang.reflect.Field;

import org.junit.Test;

public class PlayTest extends GameHarness
{
	float x() { return game.rendergame.player.body.getPosition().x; }
	
	/** Replaces the font with a spy, to see the texts the game draws. */
	BitmapFont font()
	{
		// Works only for frames drawn after the swap, since the game takes the font from assets
		// each time it draws.
		game.assets.font = spy(game.assets.font);
		return game.assets.font;
	}
	
	void drew(BitmapFont font, String text) throws Exception
	{
		// Draws one frame before verifying, so the text must be on screen now; atLeastOnce also
		// accepts frames drawn earlier.
		onGame(() -> game.rendergame.draw(DT));
		verify(font, atLeastOnce()).draw(any(SpriteBatch.class), eq(text), anyFloat(), anyFloat());
	}
	
	@Test
	public void howToPlayShowsOnAFirstGameUntilATouch() throws Exception
	{
		openLevel(1);
		assertTrue(game.rendergame.howToPlay);
		SpriteBatch batch = spy(game.rendergame.batch);
		game.rendergame.batch = batch;
		play(1);
		verify(batch, atLeastOnce()).draw(game.assets.howToPlayR, 150, 140, 512, 256);
		// While how to play is up, the truck stays at the spawn height of 20.
		assertEquals(20, game.rendergame.player.body.getPosition().y, 0.01);
		
		touch(400, 240);
		assertFalse(game.rendergame.howToPlay);
		play(1);
		// Once the panel is dismissed the truck falls, below 18 within a second.
		assertTrue(game.rendergame.player.body.getPosition().y < 18);
		
		// The relaunch keeps the preferences, and how to play is not shown again.
		launch();
		assertFalse(game.rendergame.howToPlay);
	}
	
	@Test
	public void keysDriveReverseAndSpinTheTruckAndTheCameraFollows() throws Exception
	{
		startLevel(1);
		play(1);
		RenderGame g = game.rendergame;
		// After a second the truck rests on the level 1 ground at 15.5, with its body 1.75 above
		// it, within 0.2.
		assertEquals(15.5f + 1.75f, g.player.body.getPosition().y, 0.2);
		float start = x();
		hold(Keys.DOWN);
		play(0.5f);
		assertTrue(x() < start - 1);
		hold(Keys.UP);
		play(1.5f);
		assertTrue(x() > start + 15);
		// The camera leads the truck by about 13 units, within 3.
		assertEquals(x() + 13, g.cam.position.x, 3);
		
		// Restart drops the truck from the spawn, so it spins in the air.
		touch(40, 440);
		hold(Keys.LEFT);
		play(0.3f);
		// Left spins the truck counter-clockwise, a positive Box2D angle, and right spins it the
		// other way.
		assertTrue(g.player.body.getAngle() > 0.1f);
		touch(40, 440);
		hold(Keys.RIGHT);
		play(0.3f);
		assertTrue(g.player.body.getAngle() < -0.1f);
	}
	
	/** Frames of the game as a phone runs them. */
	void asPhone(int frames) throws Exception
	{
		// getType reporting Android switches update to the phone controls, touch zones and the
		// accelerometer, instead of keys.
		Application phone = mock(Application.class);
		when(phone.getType()).thenReturn(ApplicationType.Android);
		onPlatform(phone, () -> { for(int i = 0; i < frames; i++) game.rendergame.update(DT); });
	}
	
	@Test
	public void touchZonesDriveAndTiltSpinsOnAPhone() throws Exception
	{
		startLevel(1);
		play(1);
		float start = x();
		// Holding pointer 0 at x 700, on the right of the 800-wide layout, drives forward more
		// than 5 units in 60 frames.
		when(input.isTouched(0)).thenReturn(true);
		when(input.getX(0)).thenReturn(700);
		when(input.getY(0)).thenReturn(240);
		asPhone(60);
		assertTrue(x() > start + 5);
		
		touch(40, 440);
		// After the restart drop, an accelerometer y of -4 tilts the airborne truck to a positive
		// angle within 20 frames.
		when(input.getAccelerometerY()).thenReturn(-4f);
		asPhone(20);
		assertTrue(game.rendergame.player.body.getAngle() > 0.1f);
	}
	
	@Test
	public void starsAreCollectedOnceWithABurst() throws Exception
	{
		startLevel(1);
		BitmapFont font = font();
		drew(font, "0/3");
		hold(Keys.UP);
		// Steps until the first star is taken: star1, at x 80 in level 1, is then hidden and one
		// burst is running.
		onGame(() -> { RenderGame g = game.rendergame; while(g.stars == 0) { g.update(DT); g.draw(DT); } });
		assertFalse(game.rendergame.star1.visible);
		assertEquals(1, game.rendergame.particle.effects.size);
		drew(font, "1/3");
		play(40);
		assertEquals(3, game.rendergame.stars);
		// By the end of the level every burst has finished and been freed.
		assertEquals(0, game.rendergame.particle.effects.size);
	}
	
	@Test
	public void landingAfterSpinningInTheAirShowsTheFlipThenFades() throws Exception
	{
		startLevel(1);
		play(1);
		hold(Keys.UP);
		play(1.5f);
		hold(Keys.DOWN, Keys.RIGHT);
		// Reversing with right held after a jump spins the truck until landing names the flip; the
		// loop also stops if the level ends first.
		onGame(() -> { RenderGame g = game.rendergame; while(g.flipT == 0 && !g.levelCompleted) { g.update(DT); g.draw(DT); } });
		assertEquals("Triple Front Flip!", game.rendergame.flipString);
		BitmapFont font = font();
		// 150 frames of draw alone, 2.5 s, let the message fade: its alpha passes between 0 and 1,
		// and flipT is back at 0 by the end.
		onGame(() -> { for(int i = 0; i < 150; i++) game.rendergame.draw(DT); });
		verify(font, atLeastOnce()).drawWrapped(any(SpriteBatch.class), eq("Triple Front Flip!"), anyFloat(), anyFloat(), anyFloat(), eq(HAlignment.CENTER));
		verify(font, atLeastOnce()).setColor(eq(1f), eq(1f), eq(1f), floatThat(alpha -> alpha > 0 && alpha < 1));
		assertEquals(0, game.rendergame.flipT, 0);
	}
	
	@Test
	public void flipNamesFollowTheSpinCount() throws Exception
	{
		startLevel(1);
		Player p = game.rendergame.player;
		float[] spins = {-1000, -600, -200, 1000, 600, 200, 150};
		// Negative, clockwise, spins name front flips and positive ones back flips: 1000 gives a
		// triple, 600 a double, 200 a single, and 150 names none.
		String[] names = {"Triple Front Flip!", "Double Front Flip!", "Front Flip!", "Triple Back Flip!", "Double Back Flip!", "Back Flip!", null};
		for(int i = 0; i < spins.length; i++)
		{
			float spin = spins[i];
			onGame(() -> {
				// Cleared first so the check sees only this landing. One airborne update with the
				// spin set, then landing, is all the name needs.
				game.rendergame.flipString = null;
				p.setOnGround(false);
				p.body.setAngularVelocity(spin);
				p.update(DT);
				p.setOnGround(true);
			});
			assertEquals(names[i], game.rendergame.flipString);
		}
	}
	
	@Test
	public void roofOnTheGroundCrashesWithNoStars() throws Exception
	{
		startLevel(1);
		BitmapFont font = font();
		play(1);
		hold(Keys.UP);
		play(0.5f);
		// Reversing hard from speed tips the truck onto its roof. Within 4 s this counts as a
		// crash, which ends the level with no stars and shows the banner again.
		hold(Keys.DOWN);
		play(4);
		assertTrue(game.rendergame.crashed);
		assertTrue(game.rendergame.levelCompleted);
		assertEquals(0, game.rendergame.stars);
		verify(comm).showAds(true);
		drew(font, "Crashed");
	}
	
	@Test
	public void clockCountsDownFortySecondsThenTimesUp() throws Exception
	{
		startLevel(1);
		BitmapFont font = font();
		onGame(() -> game.rendergame.draw(DT));
		verify(font).drawWrapped(any(SpriteBatch.class), eq("0:40"), anyFloat(), anyFloat(), anyFloat(), eq(HAlignment.RIGHT));
		play(39);
		assertFalse(game.rendergame.levelCompleted);
		// 39 s do not end the level and 2 more pass the 40 s mark; with no key held, the truck
		// takes no star.
		play(2);
		assertTrue(game.rendergame.timedOut);
		assertEquals(0, game.rendergame.stars);
		drew(font, "Time's Up");
	}
	
	@Test
	public void clockTextAgreesWithRoundingAtItsEdges() throws Exception
	{
		startLevel(1);
		BitmapFont font = font();
		// time_remaining is private, so it is set through reflection to test the text at exact
		// values.
		Field remaining = RenderGame.class.getDeclaredField("time_remaining");
		remaining.setAccessible(true);
		// The text rounds to the nearest second: 59.5 gives 1:00 while 59.49 gives 0:59, 9.5 gives
		// 0:10 while 9.49 gives 0:09, and 0.4 gives 0:00. Each draw has delta 0, so the value set
		// is the one shown.
		float[] times = {59.5f, 59.49f, 9.5f, 9.49f, 0.4f};
		String[] texts = {"1:00", "0:59", "0:10", "0:09", "0:00"};
		for(int i = 0; i < times.length; i++)
		{
			remaining.setFloat(game.rendergame, times[i]);
			onGame(() -> game.rendergame.draw(0));
			verify(font).drawWrapped(any(SpriteBatch.class), eq(texts[i]), anyFloat(), anyFloat(), anyFloat(), eq(HAlignment.RIGHT));
		}
	}
	
	@Test
	public void everyLevelIsFinishedInTurnUntilTheEnd() throws Exception
	{
		startLevel(1);
		BitmapFont font = font();
		// Each pass drives one level to the end with all three stars, then touches (550, 200), the
		// next button, to load the following level. After level 24 the screen shows The End and
		// the last touch leaves level 24 in place.
		for(int level = 1; level <= 24; level++)
		{
			hold(Keys.UP);
			play(40);
			RenderGame g = game.rendergame;
			assertEquals(level, g.levelLoader.currentLevel);
			assertTrue(g.levelCompleted && !g.crashed && !g.timedOut);
			assertEquals(3, g.stars);
			// The finished level's digit is 4 for three stars, and the following level becomes 1,
			// open with none.
			assertEquals(4, game.rendermenu.unlockedLevels[level - 1]);
			if(level < 24) assertEquals(1, game.rendermenu.unlockedLevels[level]);
			drew(font, level < 24 ? "Level Complete" : "The End");
			touch(550, 200);
		}
		assertTrue(game.rendergame.levelCompleted);
		assertEquals(24, game.rendergame.levelLoader.currentLevel);
		assertEquals("444444444444444444444444", game.prefs.getString("levelsUnlocked"));
	}
	
	@Test
	public void recordIsOnlyRaisedAndANextLevelKeepsItsStars() throws Exception
	{
		// Level 1 is stored with one star and level 2 with two. Three stars on level 1 raise its
		// digit to 4, but level 2 keeps its 3 rather than being reset to 1.
		game.prefs.putString("levelsUnlocked", "230000000000000000000000");
		launch();
		startLevel(1);
		hold(Keys.UP);
		play(40);
		assertEquals(4, game.rendermenu.unlockedLevels[0]);
		assertEquals(3, game.rendermenu.unlockedLevels[1]);
		
		// (400, 200) restarts the level from the completed screen.
		touch(400, 200);
		BitmapFont font = font();
		for(Star star : new Star[] {game.rendergame.star1, game.rendergame.star2, game.rendergame.star3})
			star.setPosition(star.body.getPosition().x, 70);
		hold(Keys.UP);
		play(40);
		assertEquals(0, game.rendergame.stars);
		assertEquals(4, game.rendermenu.unlockedLevels[0]);
		// A run with no stars keeps the earlier record of 4 and shows Get a Star, and the next
		// button then leaves level 1 in place.
		drew(font, "Get a Star");
		touch(550, 200);
		assertEquals(1, game.rendergame.levelLoader.currentLevel);
		assertTrue(game.rendergame.levelCompleted);
	}
	
	@Test
	public void completedScreenRestartsGoesNextAndBackToTheMenu() throws Exception
	{
		startLevel(1);
		hold(Keys.UP);
		play(40);
		touch(400, 200);
		assertFalse(game.rendergame.levelCompleted);
		assertEquals(1, game.rendergame.levelLoader.currentLevel);
		// Restarting puts the truck back at x 5.
		assertEquals(5, x(), 0.5);
		
		hold(Keys.UP);
		play(40);
		touch(550, 200);
		assertFalse(game.rendergame.levelCompleted);
		assertEquals(2, game.rendergame.levelLoader.currentLevel);
		
		hold(Keys.UP);
		play(40);
		// (270, 200) is the menu button; the next Game.render acts on goToMenu.
		touch(270, 200);
		assertTrue(game.rendergame.goToMenu);
		onGame(() -> game.render());
		assertEquals(Game.STATE_MENU, game.state);
	}
	
	@Test
	public void restartButtonResetsTruckClockAndStars() throws Exception
	{
		startLevel(1);
		hold(Keys.UP);
		play(3.5f);
		assertEquals(1, game.rendergame.stars);
		touch(40, 440);
		RenderGame g = game.rendergame;
		assertEquals(0, g.stars);
		assertTrue(g.star1.visible);
		assertEquals(5, x(), 0.1);
		assertEquals(20, g.player.body.getPosition().y, 0.1);
		BitmapFont font = font();
		onGame(() -> g.draw(DT));
		verify(font).drawWrapped(any(SpriteBatch.class), eq("0:40"), anyFloat(), anyFloat(), anyFloat(), eq(HAlignment.RIGHT));
	}
	
	@Test
	public void pauseStopsPlayUntilResumedOrLeft() throws Exception
	{
		startLevel(1);
		play(1);
		RenderGame g = game.rendergame;
		hold(Keys.B);
		// B pauses and V resumes within one frame. While paused, a full second with up held leaves
		// the truck exactly where it was.
		play(DT);
		assertTrue(g.paused);
		float at = x();
		hold(Keys.UP);
		play(1);
		assertEquals(at, x(), 0);
		hold(Keys.V);
		play(DT);
		assertFalse(g.paused);
		
		hold(Keys.B);
		play(DT);
		// (541, 262) is the resume button of the pause screen, and (258, 262) below is its menu
		// button.
		touch(541, 262);
		assertFalse(g.paused);
		verify(comm, times(2)).showAds(false);
		
		// Going to the background and back destroys and then resumes the ads, and leaves the game
		// paused until a touch.
		onGame(() -> { game.pause(); game.resume(); });
		verify(comm).destroyAds();
		verify(comm).resumeAds();
		assertTrue(g.paused);
		touch(258, 262);
		assertTrue(g.goToMenu);
		onGame(() -> game.render());
		assertEquals(Game.STATE_MENU, game.state);
	}
	
	@Test
	public void bannerHidesInPlayAndInterstitialsWaitThreeMinutes() throws Exception
	{
		startLevel(1);
		verify(comm).showAds(false);
		verify(comm, never()).showAds(true);
		hold(Keys.UP);
		play(40);
		verify(comm).showAds(true);
		touch(270, 200);
		verify(comm, never()).showInterstitial();
		
		// Time on the menu counts toward the wait as well as play: the two runs and these 120 s
		// together pass THREE_MINS, which one run alone did not.
		renderFor(120);
		startLevel(1);
		hold(Keys.UP);
		play(40);
		touch(270, 200);
		verify(comm).showInterstitial();
		assertEquals(RenderGame.THREE_MINS, game.rendergame.adTimer, 1);
		
		clearInvocations(comm);
		startLevel(1);
		hold(Keys.UP);
		play(40);
		touch(400, 200);
		// adTimer was just set back to three minutes, so this completion and restart show no
		// interstitial.
		verify(comm, never()).showInterstitial();
	}
	
	@Test
	public void spacePrintsTheTrucksPosition() throws Exception
	{
		startLevel(1);
		hold(Keys.SPACE);
		// Space prints the truck's position as whole numbers, 5 and 20 at the spawn.
		assertTrue(printedBy(() -> play(DT)).contains("Player X: 5 Y: 20"));
	}
}
