/*
 * Runs one play session of a physics side-scroller. A Box2D world with gravity and walls at x = 0
 * and x = 320 holds the player and the level objects, and this class is that world's contact
 * listener. update handles touch and key input for the how-to-play overlay, the level-completed
 * panel, pause and play, then steps the world and makes the camera follow the player. draw renders
 * the world and then a HUD in a fixed 800 by 480 space. Contact callbacks fired inside world.step
 * set the crash, star and on-ground state that update and draw read, and newLevel resets that
 * state.
 */
package com.norvotia.truck;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the world, camera, object list and round state (paused, levelCompleted, crashed, timedOut,
 * stars); update picks the screen state by priority: howToPlay, then levelCompleted, then paused
 * or playing.
 */
public class RenderGame implements ContactListener {
	/**
	 * Seconds put back into adTimer after an interstitial is requested, so the next one waits
	 * until adTimer is below zero again.
	 */
	protected static final int THREE_MINS = 180;
	protected static final int TYPE_STAR = 1;

	protected static final int TYPE_GROUND = 2;
	/**
	 * Width of the camera view in world units, and also the start value of time_remaining, so each
	 * round starts with 40 seconds.
	 */
	protected static final int VIEWPORT_WIDTH = 40;


	public boolean paused;
	public boolean howToPlay;
	public float flipT;
	String flipString;
	public boolean goToMenu;
	public boolean crashed;
	public boolean timedOut;
	public int stars;

	//how long between ads
	public float adTimer = 120;
	
	private float time_remaining = VIEWPORT_WIDTH;
	public boolean paused_menu;
	public boolean levelCompleted;
	float w = Gdx.graphics.getWidth();
	float h = Gdx.graphics.getHeight();

	/**
	 * Keeps the screen aspect ratio: on an 800 by 480 screen this is 480 * 40 / 800 = 24 world
	 * units.
	 */
	public float VIEWPORT_HEIGHT = h * VIEWPORT_WIDTH / w;
	private float gameOver_t;
	private float delta;

	
	Communicator communicator;
	Preferences prefs;
	
	Vector3 lerpTarget = new Vector3();
	Vector3 mouse = new Vector3();
	
	
	WorldManifold manifold;
	
	
	//UI objects
	Circle pausedMenuRect = new Circle(258, 262, 70);
	/**
	 * Hit areas are in the 800 by 480 HUD space used by update; the paused circles sit on the 126
	 * by 122 buttons drawn at (200, 200) and (480, 200), e.g. 480 + 63 = 543 against 541, and
	 * restartRect covers the restart icon drawn at (5, 400).
	 */
	Circle pausedResumeRect = new Circle(541, 262, 70);
	Rectangle restartRect = new Rectangle(0,400, 80, 80);
	Rectangle menuRect = new Rectangle(217, 150, 113, 94);
	Rectangle completedRestartRect = new Rectangle(357, 150, 113, 94);
	Rectangle nextLevelRect = new Rectangle(493, 150, 123, 94);
	
	
	
	public ArrayList<Objects> objects = new ArrayList<Objects>();
	Random gen = new Random();
	
	
	/**
	 * Box2D filter bits: two fixtures collide only when each one's mask shares a bit with the
	 * other's category, so with MASK_GROUND = 0x0001 the walls built in the constructor collide
	 * only with fixtures whose category has the CATEGORY_PLAYER bit.
	 */
	final static short CATEGORY_PLAYER = 0x0001; 
	final static short CATEGORY_GROUND = 0x0002;
	final static short CATEGORY_OBSTACLE = 0x0004;
	final static short CATEGORY_SENSOR = 0x0016;
	final static short DEFAULT_INDEX = 0;
	final static short MASK_PLAYER = CATEGORY_SENSOR; 
	final static short MASK_GROUND = 0x0001;

	final static short MASK_SENSOR = 0x0001;
	final static short MASK_OBSTACLE = 0x0001;
	
	OrthographicCamera cam;
	SpriteBatch batch;
	AssetLoader assets;
	private Box2DDebugRenderer renderer;
	public World world;
	
	Player player;
	Objects objA;
	Objects objB;
	
	Particles particle;
	private float space_delay;
	
	//some objects
	Star star1;
	Star star2;
	Star star3;
	Level level;
	
	LevelLoader levelLoader;
	RenderMenu menu;
	
	
	public RenderGame(AssetLoader assets, SpriteBatch batch, Preferences prefs, Communicator comm) {
		communicator = comm;
		this.prefs = prefs;
		this.batch = batch;
		this.assets = assets;
		particle = new Particles();
		cam = new OrthographicCamera(VIEWPORT_WIDTH, VIEWPORT_HEIGHT);
		cam.position.set(20, 16.51f, 0);
		renderer = new Box2DDebugRenderer();

		
		// Gravity of -30 on y; true lets resting bodies sleep, and registering this as the
		// listener routes the contact callbacks of every world.step here.
		world = new World(new Vector2(0f, -30f), true);
		world.setContactListener(this);
		
		levelLoader = new LevelLoader(this, assets);

		
		//static walls at both ends of the level
		FixtureDef fd = new FixtureDef();
		fd.density = 0f;
		fd.friction = 1f;
		//collide with
		fd.filter.categoryBits = CATEGORY_GROUND;
		fd.filter.maskBits = MASK_GROUND;
		
		
		BodyDef bd = new BodyDef();
		
		PolygonShape rect = new PolygonShape();
		// setAsBox takes half extents, so each wall is 0.2 wide and 80 tall, centred on y = 0.
		rect.setAsBox(0.1f, VIEWPORT_WIDTH);
		bd.position.set(0, 0);
		
		bd.type = BodyType.StaticBody;
		fd.friction = 1f;
		fd.shape = rect;
		
		Body body = world.createBody(bd);
		body.createFixture(fd);
		
		//far edge
		bd.position.set(320, 0);
		body = world.createBody(bd);
		body.createFixture(fd);
		// Disposed only after both fixtures exist; Box2D copies the shape into each fixture.
		rect.dispose();
		
		// The player goes into objects, so the update loop and removeNonActive treat it like any
		// object, while draw handles it on its own.
		player = new Player(this, DEFAULT_INDEX);
		objects.add(player);

	}
	
	public void update(float delta) {
		this.delta = delta;
		// Maps the touch into the 800 by 480 HUD space with y pointing up; the division is on
		// ints, so a touch at (401, 100) on a 1600 by 960 screen gives x = 200 and y = 860 * 480 /
		// 960 = 430.
		float x = Gdx.input.getX()*800/Gdx.graphics.getWidth();
		float y = (Gdx.graphics.getHeight() - Gdx.input.getY())*480/Gdx.graphics.getHeight();
		
		boolean justTouched = Gdx.input.justTouched();
		
		
		// The overlay takes every touch until dismissed; no input, timer or physics runs while it
		// is shown.
		if(howToPlay) {
			if(justTouched) {
				assets.disposeHowToPlay();
				howToPlay = false;

			}
		} else
		
		if(levelCompleted) {
			
			// Desktop only: prints the touch position in HUD space to the console.
			if(justTouched && (Gdx.app.getType() == ApplicationType.Desktop)) {
				System.out.println("x: " + x + " y:" + y );
			}
			
			
			//level completed
			if(justTouched) {			
					//player touched the menu button
					if(menuRect.contains(x, y)) {
						goToMenu = true;
						assets.disposeLevelCompleted();
						
						//attempt to show interstitial
						showInterstitial();
					
					} else
					if(completedRestartRect.contains(x, y)) {
						communicator.showAds(false);
						newLevel();
						assets.disposeLevelCompleted();
						
						//attempt to show interstitial
						showInterstitial();
					} else
					if(stars > 0 && (nextLevelRect.contains(x, y) && levelLoader.currentLevel < 24)) {
						// Reached only with at least one star and a level below 24; crashes and
						// time-outs set stars to 0, so they cannot advance, and level 24 is where
						// draw shows The End.
						communicator.showAds(false);
						levelLoader.currentLevel++;
						
						levelLoader.load(levelLoader.currentLevel);
						assets.disposeLevelCompleted();
						
						//attempt to show interstitial
						showInterstitial();

					}
					
					
				
			}
		} else {
			
		
		if(Gdx.input.isKeyPressed(Input.Keys.BACK) || (Gdx.input.isKeyPressed(Input.Keys.MENU))
				|| (Gdx.input.isKeyPressed(Input.Keys.B))) {
			assets.loadPaused();
			paused = true;
			communicator.showAds(true);
		}
		
		
		if(Gdx.app.getType() == ApplicationType.Desktop && paused == true && Gdx.input.isKeyPressed(Input.Keys.V)) {
				paused = false;
		}
		
		
		//player touches restart
		if(justTouched) {			
			// Restart works while playing and while paused; when paused it also drops the paused
			// assets and hides ads, and newLevel clears paused.
			if(restartRect.contains(x, y)) {
				if(paused) {
					assets.disposePaused();
					communicator.showAds(false);
				}
				newLevel();
			}
		}
		
		//press space
		if(space_delay >= 0) {
			space_delay -= delta;
		}
		
		// By Java precedence this fires on any desktop touch, or on space once space_delay is
		// below zero; the 0.1 delay limits a held space bar to about ten prints a second, and
		// mouse ends in world coordinates.
		if(Gdx.app.getType() == ApplicationType.Desktop && (justTouched || 
				Gdx.input.isKeyPressed(Input.Keys.SPACE) && space_delay < 0)) {
			space_delay = 0.1f;
			mouse.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			cam.unproject(mouse);
			System.out.println("Player X: " + Math.round(player.body.getPosition().x) + 
					" Y: " + Math.round(player.body.getPosition().y));


		}
		
		
		// Objects update before world.step, so what they apply to their bodies counts in this
		// step; the contact callbacks run inside the step.
		if(paused == false) {
			//update every object in level
			for(int i = 0; i < objects.size(); i++)
				objects.get(i).update(delta);
			
			if(time_remaining > 0) time_remaining -= delta;
			
			//overload on time reached
			if(time_remaining <= 0) {
				// Once set, levelCompleted sends later frames to the levelCompleted branch, so
				// this block runs once per time-out; stars is zeroed so Next stays locked.
				levelCompleted = true;
				timedOut = true;
				communicator.showAds(true);
				
				stars = 0;
				assets.loadLevelCompleted();
			}
			
			// 6 velocity and 3 position iterations, with the raw frame delta as the step length.
			world.step(delta, 6, 3);
			
			//Lerp camera with player
			cam.position.lerp(lerpTarget.set(player.body.getPosition().x + 13, player.body.getPosition().y, 0), 0.2f);
			// With a 40-unit view, clamping x to 20..300 keeps the view between the walls at 0 and
			// 320; the y clamp keeps the bottom edge at or above y = 0.
			if(cam.position.x < 20) cam.position.x = 20;
			else if(cam.position.x > 300) cam.position.x = 300;
			if(cam.position.y < VIEWPORT_HEIGHT / 2) cam.position.y = VIEWPORT_HEIGHT / 2;
				
		} else {
			
			//game paused
			if(Gdx.input.justTouched()) {
				
				//resume button
				if(pausedResumeRect.contains(x, y)) {
					paused = false;
					assets.disposePaused();
					communicator.showAds(false);

				} else
				
				//menu button
				if(pausedMenuRect.contains(x, y)) {
					goToMenu = true;
					assets.disposePaused();
				} 
			}
		}
		
		// Runs after world.step, so bodies are never destroyed while the world is stepping, which
		// Box2D does not allow.
		removeNonActive();
		}
	}
	
	public void draw(float delta) {
		cam.update();

		
		 if (!Gdx.graphics.isGL11Available() && !Gdx.graphics.isGL20Available())
           cam.apply(Gdx.graphics.getGL10());

		 batch.setProjectionMatrix(cam.combined);
		  batch.begin();
		// Every object but the player is drawn first, then the player over them, then particles
		// over both.
		for(Objects o : objects) {
			if(o != player) o.draw(batch);

		}
		player.draw(batch);
		
		particle.drawParticles(batch, delta);
		
		batch.end();
		
		// Switches the batch to the fixed 800 by 480 HUD space that the touch mapping in update
		// uses; it is set between end and begin so the next begin applies it.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		batch.begin();
		
		if(levelCompleted == false) {
		
		//draw time remaining
			String tr;
			// The thresholds are offset by 0.5 to agree with Math.round. For example, 9.5 rounds
			// to 10 and reaches 9.5, so it shows "0:10" rather than "0:010", and 59.5 shows
			// "1:00".
			if(time_remaining >= 60-0.5) tr = "1:00";
			else if(time_remaining >= 10-0.5) tr = "0:" + Integer.toString(Math.round(time_remaining));
			else tr = "0:0" + Integer.toString(Math.round(time_remaining));
		assets.font.drawWrapped(batch, tr, 540, 480, 250, HAlignment.RIGHT);
		
		//number of stars collected
		assets.font.draw(batch, Integer.toString(stars) + "/3", 390, 480);		
		batch.draw(assets.starS, 335, 433, 
				assets.starS.getRegionWidth() * 0.6f, assets.starS.getRegionHeight() * 0.6f);
		
		//restart button
		batch.draw(assets.restartR, 5, 400, assets.restartR.getRegionWidth(), assets.restartR.getRegionHeight());

		} else {
			
			//Draw level completed portion
			batch.draw(assets.levelCompletedR, 175, 130, assets.levelCompletedR.getRegionWidth(),
					assets.levelCompletedR.getRegionHeight());
			
			
	
			// The title goes by priority: time-out, crash, no stars, last level, then Level
			// Complete; every case but Level Complete leaves the batch tint at 30% alpha, so the
			// completedNext button is faded exactly when update refuses Next.
			assets.font.setColor(0.2f,0.2f,0.2f,1f);
			if(timedOut) {
				batch.setColor(1f, 1f, 1f, 0.3f);
				assets.font.draw(batch, "Time's Up", 274, 380);
			} else 
			if(crashed) {
				batch.setColor(1f, 1f, 1f, 0.3f);
				assets.font.draw(batch, "Crashed", 300, 380);
			} else
			if(stars <= 0) {
				batch.setColor(1f, 1f, 1f, 0.3f);
				assets.font.draw(batch, "Get a Star", 273, 380);
			} else
			if(levelLoader.currentLevel == 24) {
				batch.setColor(1f, 1f, 1f, 0.3f);
				assets.font.draw(batch, "The End", 300, 380);


			} else {
				assets.font.draw(batch, "Level Complete", 210, 380);

			}
			
			assets.font.setColor(1f, 1f, 1f, 1f);
			
			batch.draw(assets.completedNext, 510, 171, 
					assets.completedNext.getRegionWidth(), assets.completedNext.getRegionHeight() );
			
			batch.setColor(1f, 1f, 1f, 1f);

			//print out collected stars
			for(int i = 0; i < 3; i++) {
				if(i < stars)
					batch.draw(assets.starS, 285.6f + i*89.5f, 258.6f, 63.2f, 60);
				else {
					batch.setColor(0f, 0f, 0f, 1f);
					batch.draw(assets.starS, 285.6f + i*89.5f, 258.6f, 63.2f, 60);
					batch.setColor(1f, 1f, 1f, 1f);
				}
			}
		}
		
		
		//flip text
		if(flipT > 0) {
			// flipT counts down in draw, so it also runs while paused; in its last second it is
			// the font alpha, so at flipT = 0.5 the text is half transparent.
			flipT -= delta;
			if(flipT < 0) flipT = 0;
			
			if(flipT < 1) assets.font.setColor(1, 1, 1, flipT);
			
			assets.font.drawWrapped(batch, flipString, 0, 400f, 800, HAlignment.CENTER);
			assets.font.setColor(1, 1, 1, 1);

		}
		
		
		if(paused) {
			
			batch.draw(assets.pausedR, 0, 0, 800, 480);
			
			batch.draw(assets.pausedMenuR, 200, 200, 126, 122);
			
			batch.draw(assets.pausedPlayR, 480, 200, 126, 122);
		}
		
		if(this.howToPlay) {
			batch.draw(assets.howToPlayR, 150, 140, 512, 256);
			
		}
		
		
		batch.end();

	}
	
	/**
	 * Resets the round in place without reloading the level: it removes inactive objects, shows
	 * star1 to star3 again, clears the end-of-round flags and stars, sets 40 seconds and resets
	 * the player and camera. star1, star2 and star3 must already be set, since they are
	 * dereferenced.
	 */
	public void newLevel() {
	removeNonActive();
	
	
	timedOut = false;
	crashed = false;
		
	flipT = 0;
	
	star1.visible = true;
	star2.visible = true;
	star3.visible = true;
	
	paused = false;
	goToMenu = false;
	time_remaining = VIEWPORT_WIDTH;

	levelCompleted = false;
	
	player.reset();
	
	stars = 0;
	
	cam.position.set(20, 16.51f, 0);

	
	}
	
	/**
	 * Steps i back after each removal so the element shifted into slot i is still checked; each
	 * removed object's body, and body2 if present, is destroyed.
	 */
	public void removeNonActive() {
		for(int i = 0; i < objects.size(); i++) {
			if(objects.get(i).active == false) {
				world.destroyBody(objects.get(i).body);
				if(objects.get(i).body2 != null) world.destroyBody(objects.get(i).body2);
					
				objects.remove(i);
				i--;
			}
		}
	}
	

	
	public void starCollected(float x, float y) {
		particle.createParticles(x, y);
		stars +=  1;
	}
	

	/**
	 * Box2D gives the two fixtures in no set order, so each rule is checked both ways; bodies
	 * without user data, such as the walls, are skipped. A crash is an object's sensorFixture
	 * meeting a ground object and ends the round like a time-out, with crashed set.
	 */
	@Override
	public void beginContact(Contact contact) {
		
		if(contact.getFixtureA().getBody().getUserData() != null &&
				contact.getFixtureB().getBody().getUserData() != null) {
		objA = (Objects) contact.getFixtureA().getBody().getUserData();
		objB = (Objects) contact.getFixtureB().getBody().getUserData();
		
		
		//level over and retry
		if(contact.getFixtureA() == objA.sensorFixture && objB.type == TYPE_GROUND) {
			
			assets.loadLevelCompleted();
			stars = 0;
			crashed = true;
			
			levelCompleted = true;
			communicator.showAds(true);
			
			
		}
		
		if(contact.getFixtureB() == objB.sensorFixture && objA.type == TYPE_GROUND) {
				assets.loadLevelCompleted();
				stars = 0;
				crashed = true;
				levelCompleted = true;
				communicator.showAds(true);


			}
		
		//star was collected
		if(contact.getFixtureA().getBody() == player.body &&
				objB.type == TYPE_STAR && objB.visible) {
			// visible is checked and cleared so each star counts once even if the player makes new
			// contacts with it; newLevel makes it visible again.
			starCollected(objB.body.getPosition().x, objB.body.getPosition().y);
			objB.visible = false;
		}
		
		if(contact.getFixtureB().getBody() == player.body &&
				objA.type == TYPE_STAR && objA.visible) {
			starCollected(objA.body.getPosition().x, objA.body.getPosition().y);
			objA.visible = false; 
			}

		
		
		//if player gains touch on ground
		if(contact.getFixtureA() == player.groundSensor &&
				objB.type == TYPE_GROUND && !player.onGround) 
		player.setOnGround(true);

		// onGround is set when the ground sensor first touches a ground object and cleared by
		// endContact when it leaves one.
		if(contact.getFixtureB() == player.groundSensor &&
				objA.type == TYPE_GROUND && !player.onGround)
			player.setOnGround(true);
		}
	}

	/**
	 * Mirror of the ground rule in beginContact, with both fixtures checked for null before their
	 * bodies are read.
	 */
	@Override
	public void endContact(Contact contact)  {
		if(contact.getFixtureA() != null) {
		if(contact.getFixtureB() != null) {
		if(contact.getFixtureA().getBody().getUserData() != null &&
				contact.getFixtureB().getBody().getUserData() != null) {
		
		
		objA = (Objects) contact.getFixtureA().getBody().getUserData();
		objB = (Objects) contact.getFixtureB().getBody().getUserData();
		


		//if player loses touch on ground
		if(contact.getFixtureA() == player.groundSensor &&
				objB.type == TYPE_GROUND && player.onGround) 
		player.setOnGround(false);

		if(contact.getFixtureB() == player.groundSensor &&
				objA.type == TYPE_GROUND && player.onGround)
			player.setOnGround(false);
		}}}
	}

	@Override
	public void preSolve(Contact contact,  Manifold oldManifold) {
	}

	/**
	 * Only loads objA and objB for the contact; the impulse is not read.
	 */
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		
		if(contact.getFixtureA().getBody().getUserData() != null &&
				contact.getFixtureB().getBody().getUserData() != null) {
		objA = (Objects) contact.getFixtureA().getBody().getUserData();
		objB = (Objects) contact.getFixtureB().getBody().getUserData();
	
		
		}
		
		
	}
	
	
	/**
	 * Requests an interstitial only when adTimer is below zero, then sets it back to THREE_MINS.
	 */
	public void showInterstitial() {
		//attempt to show interstitial
		if(adTimer < 0  ) {
			communicator.showInterstitial();
			adTimer = THREE_MINS;
		}

	}


}
