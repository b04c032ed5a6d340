/*
 * Switches play to another level. It records the number, has the asset loader load that level's
 * sprites and outlines, and retires the old terrain. It then builds a new Level from the freshly
 * loaded assets and moves the three stars to their heights for that level. The stars are created
 * on the first load only and reused after that. The asset load must come first, since the Level
 * constructor reads the fields it fills, and game.newLevel runs last, once terrain and stars are
 * in place.
 */
package com.norvotia.truck;

/**
 * Swaps the level being played: its textures and outlines, its terrain and its three stars.
 */
public class LevelLoader
{
	RenderGame game;
	AssetLoader assets;
	
	// 1-based, the level being played.
	int currentLevel;
	
	public LevelLoader(RenderGame game, AssetLoader assets)
	{
		this.game = game;
		this.assets = assets;
	}
	
	public void load(int level)
	{
		currentLevel = level;
		assets.loadLevel(level);
		
		// The previous terrain is only marked here. newLevel runs removeNonActive, which destroys
		// its bodies.
		if(game.level != null)
			game.level.active = false;
		
		// Built from the four outline and sprite fields that assets.loadLevel has just set for
		// this level, so this must follow that call.
		game.level = new Level(game, assets, level, RenderGame.TYPE_GROUND, assets.levelS, assets.levelL, assets.level_S, assets.levelL_);
		// First in the list, so the terrain is drawn under the stars.
		game.objects.add(0, game.level);
		
		// The stars need the star sprite, which only exists once loading has ended.
		if(game.star1 == null)
		{
			// Later loads skip this block while star1 is set, so the same three Star objects are
			// only moved from level to level and objects gets one set of them.
			game.star1 = new Star(game, RenderGame.TYPE_STAR, assets.starS);
			game.star2 = new Star(game, RenderGame.TYPE_STAR, assets.starS);
			game.star3 = new Star(game, RenderGame.TYPE_STAR, assets.starS);
			game.objects.add(game.star1);
			game.objects.add(game.star2);
			game.objects.add(game.star3);
		}
		
		placeStars(level);
		
		game.newLevel();
	}
	
	/**
	 * The stars lie on the run, about 2 units above the ground. Levels whose ground climbs to a
	 * higher stop marker have their own heights.
	 */
	private void placeStars(int level)
	{
		// Level 4, for example, gets heights 21.7, 30.2 and 38.6, rising about 8.5 for every 80
		// units of x. Every level without a case, such as level 1, gets 17.5 for all three.
		switch(level)
		{
		case 4:
			game.star1.setPosition(80.0f, 21.7f);
			game.star2.setPosition(160.0f, 30.2f);
			game.star3.setPosition(240.0f, 38.6f);
			break;
			
		case 7:
			game.star1.setPosition(80.0f, 18.1f);
			game.star2.setPosition(160.0f, 19.3f);
			game.star3.setPosition(240.0f, 20.6f);
			break;
			
		case 12:
			game.star1.setPosition(80.0f, 22.3f);
			game.star2.setPosition(160.0f, 31.8f);
			game.star3.setPosition(240.0f, 41.3f);
			break;
			
		default:
			game.star1.setPosition(80.0f, 17.5f);
			game.star2.setPosition(160.0f, 17.5f);
			game.star3.setPosition(240.0f, 17.5f);
			break;
		}
	}
}
