/*
 * Owns the game's textures, regions, font and loading-screen batch. The constructor loads the
 * loading image at once and queues the scenery atlas and two textures on an AssetManager. update
 * is then called every frame. It draws the loading image until the manager finishes, then builds
 * the shared regions and font, sets done and frees the loading image and batch. Screens that come
 * and go load their own textures directly through paired load and dispose methods, and each
 * loadLevel call replaces the previous level's textures.
 */
package com.norvotia.truck;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AssetLoader
{
	public AssetManager manager;
	/**
	 * Becomes true once the queued assets are ready and the regions exist; Game leaves the loading
	 * state when it reads true.
	 */
	public boolean done;
	
	Texture levelCompletedT, levelSelectT, menuT, fontT, levelT, level_T, settingsT, pausedT, howToPlayT, loadingScreenT;
	
	TextureRegion menuR, truckR, wheelR, restartR, settingsCalibrateR, settingsSensR, loadingScreenR, stopR,
	settingsR, pausedR, pausedMenuR, pausedPlayR, completedStar, completedNext, howToPlayR, 
	levelCompletedR, levelSelectR;
	TextureRegion[] tree = new TextureRegion[3];
	
	BitmapFont font;
	Music music;
	SpriteBatch batch = new SpriteBatch();
	
	Sprite level_S, starS, levelS;
	
	BodyEditorLoader levelL, levelL_;
	
	/**
	 * Scale applied to a region's pixel size when drawing in world units; a 50-pixel-wide region
	 * is drawn 0.9 units wide.
	 */
	protected static final float WORLD_SIZE = 0.018f;
	
	public AssetLoader()
	{
		loadingScreenT = new Texture(Gdx.files.internal("loading.png"));
		loadingScreenT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// Only the top-left 800x480 of the loading image is used, stretched to the full screen in
		// renderLoadingScreen.
		loadingScreenR = new TextureRegion(loadingScreenT, 0, 0, 800, 480);
		
		manager = new AssetManager();
		// Linear min and mag filtering that the manager applies to the queued textures as they
		// load.
		TextureParameter param = new TextureParameter();
		param.minFilter = TextureFilter.Linear;
	    param.magFilter = TextureFilter.Linear;

		manager.load("scenery.pack", TextureAtlas.class);
		manager.load("font.png", Texture.class, param);
		manager.load("menu.png", Texture.class, param);
	}
	
	public void update()
	{
		manager.update();
		renderLoadingScreen();
		
		// True once every queued asset is loaded. update must not be called after done is set,
		// since the next call would draw with the batch freed below.
		if(manager.update())
		{
			createTextureRegions();
			done = true;
			disposeLoading();
		}
	}
	
	public void loadLevelCompleted()
	{
		levelCompletedT = new Texture(Gdx.files.internal("levelCompleted.png"));
		levelCompletedT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// The completed panel fills the top 472x263 of the image; the star and next regions are
		// cut from the area below it.
		levelCompletedR = new TextureRegion(levelCompletedT, 0, 0, 472, 263);
		
		completedStar = new TextureRegion(levelCompletedT, 123, 271, 71, 68);
		completedNext = new TextureRegion(levelCompletedT, 19, 281, 86, 57);
	}
	
	public void disposeLevelCompleted()
	{
		// Must follow loadLevelCompleted; the star and next regions become unusable once this
		// texture is freed.
		levelCompletedT.dispose();
	}

	public void loadLevelSelect()
	{
		levelSelectT = new Texture(Gdx.files.internal("levelSelect.png"));
		levelSelectT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		levelSelectR = new TextureRegion(levelSelectT, 0, 0, 800, 480);
	}
	
	public void disposeLevelSelect()
	{
		levelSelectT.dispose();
	}
	
	public void renderLoadingScreen()
	{
		batch.begin();
		
		batch.draw(loadingScreenR, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		batch.end();
	}
	
	public void loadLevel(int level)
	{
		// levelT and level_T are always created together, so a non-null levelT means both previous
		// textures exist and are freed before being replaced.
		if(levelT != null)
		{
			levelT.dispose();
			level_T.dispose();
		}
		
		// For level 3 this reads levels/level3.png and levels/level3_.png, plus the outline files
		// levels/level3 and levels/level3_.
		levelT = new Texture(Gdx.files.internal("levels/level"+level+".png"));
		levelT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// Both halves take a 1024x512 region, which Level later scales to 160 units wide.
		levelS = new Sprite(new TextureRegion(levelT,0,0,1024,512));
		
		level_T = new Texture(Gdx.files.internal("levels/level"+level+"_.png"));
		level_T.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		level_S = new Sprite(new TextureRegion(level_T,0,0,1024,512));
		
		levelL = new BodyEditorLoader(Gdx.files.internal("levels/level"+level)); 
		levelL_ = new BodyEditorLoader(Gdx.files.internal("levels/level"+level+"_")); 
	}
	
	public void createTextureRegions()
	{
		// Must run only after the manager reports loading finished, since get fails for assets not
		// yet loaded.
		menuT = manager.get("menu.png", Texture.class);

		menuR = new TextureRegion(menuT, 0, 0, 800, 480);
		
		Texture t = manager.get("font.png", Texture.class);
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// Glyph data comes from font.fnt, with its page taken from the 512x512 top-left of
		// font.png, unflipped.
		font = new BitmapFont(Gdx.files.internal("font.fnt"), new TextureRegion(t, 0, 0, 512, 512), false);

		TextureAtlas items = manager.get("scenery.pack", TextureAtlas.class);
		
		wheelR = items.findRegion("wheel");
		restartR = items.findRegion("restart");
		stopR = items.findRegion("stop");
        starS = new Sprite(items.findRegion("star"));
        truckR = items.findRegion("truck");
        
        // Fills tree indices 0 to 2 with atlas regions tree1 to tree3.
        for(int i=1;i<4; i++)
        {
        	tree[i-1]= items.findRegion("tree"+i);
        }
	}

	public void dispose() 
	{
		// Unloads only the assets queued on the manager; textures loaded directly are freed by
		// their own dispose methods.
		manager.clear();
	}
	
	public void disposeLoading()
	{
		loadingScreenT.dispose();
		batch.dispose();
	}
	
	public void loadSettingsScreen() 
	{
		settingsT = new Texture(Gdx.files.internal("settings.png"));
		settingsT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		settingsR =  new TextureRegion(settingsT, 0, 0, 800, 480);
		// The calibrate and sensitivity controls sit to the right of the 800x480 background in the
		// same image.
		settingsCalibrateR = new TextureRegion(settingsT, 811, 11, 104, 24);
		settingsSensR = new TextureRegion(settingsT, 815, 58, 23, 54);
	}
	
	public void disposeSettingsScreen() 
	{
		settingsT.dispose();
	}
	
	public void loadHowToPlay()
	{
		howToPlayT = new Texture(Gdx.files.internal("howtoplay.png"));
		howToPlayT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		howToPlayR = new TextureRegion(howToPlayT, 0, 0, 512, 256);
	}

	public void disposeHowToPlay() 
	{
		howToPlayT.dispose();
	}
	
	public void loadPaused()
	{
		pausedT = new Texture(Gdx.files.internal("paused.png"));
		
		pausedR = new TextureRegion(pausedT, 0, 0, 10, 10);
		pausedMenuR = new TextureRegion(pausedT, 61, 5, 126, 122);
		pausedPlayR = new TextureRegion(pausedT, 61, 128, 126, 122);
	}
	
	public void disposePaused()
	{
		pausedT.dispose();
	}
}
