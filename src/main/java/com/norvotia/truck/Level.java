/*
 * Builds and draws one level's ground from two image halves placed side by side. Two static Box2D
 * bodies get fixtures read from outline files and scaled to the same width. Each half is 160 world
 * units wide and the second starts at x = 160, so the sprites and bodies line up. Both bodies
 * point back to this Level through their user data. Drawing puts the level's stop region first,
 * then the two halves over it; update does nothing.
 */
package com.norvotia.truck;

import static com.norvotia.truck.AssetLoader.WORLD_SIZE;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

public class Level extends Objects
{
	/**
	 * sprite is the left half and sprite2 the right half.
	 */
	Sprite sprite, sprite2;
	
	RenderGame game;
	AssetLoader assets;
	
	private int level;
	
	/**
	 * Width in world units of each half; the height follows the image's aspect ratio.
	 */
	protected static final float size = 160.0f;

	public Level(RenderGame game, AssetLoader assets, int level, int type, Sprite sprite, BodyEditorLoader loader, Sprite sprite2, BodyEditorLoader loader2)
	{
		super(game, type);
		
		this.assets = assets;
		
		active = true;
		this.level = level;

		this.game = game;
		this.sprite = sprite;
		this.type = type;

		// With a 1024x512 region the height is 512 * 160 / 1024 = 80.
		sprite.setSize(size, sprite.getHeight()*size / sprite.getWidth());
		sprite.setPosition(0, 0);

		this.sprite2 = sprite2;
		sprite2.setSize(size, sprite2.getHeight()*size / sprite2.getWidth());
		// The second half starts where the first ends.
		sprite2.setPosition(size, 0);
		
		BodyDef bd = new BodyDef();
		bd.position.set(0,0);
		bd.type = BodyDef.BodyType.StaticBody;
		
		FixtureDef fd = new FixtureDef();
		fd.density = 0.0f;
		fd.friction = 1.0f;
		// Ground fixtures use RenderGame's ground category and mask, so collisions follow the
		// filtering defined there.
		fd.filter.categoryBits = RenderGame.CATEGORY_GROUND;
		fd.filter.maskBits = RenderGame.MASK_GROUND;
		
		body = game.world.createBody(bd); 
		// Fixtures come from the outline's entry "Name", scaled by 160 to match the sprite width;
		// the same FixtureDef is used again for the second body.
		loader.attachFixture(body, "Name", fd, size);
		
		// Moving the definition to x = 160 places the second body under the second half.
		bd.position.set(size, 0);
		body2 = game.world.createBody(bd);
		loader2.attachFixture(body2, "Name", fd, size);
		
		body.setUserData(this);
		body2.setUserData(this);
	}

	@Override
	public void draw(SpriteBatch batch) 
	{
		// Scenery is drawn first, so the ground halves are drawn over it.
		drawScenery(batch);
		
		sprite.draw(batch);
		sprite2.draw(batch);
	}

	@Override
	public void update(float delta) 
	{
	}
	
	public void drawScenery(SpriteBatch batch)
	{
		// Places the stop region at x = 313, near the right end of the second half, which spans
		// 160 to 320. Its height is chosen per level: 15.5 on most levels, but 43.0 on level 4 and
		// 46.5 on level 12. Levels outside 1 to 24 draw nothing.
		switch(level)
		{
		case 1:
			// Width and height are both scaled by WORLD_SIZE, keeping the region's aspect ratio; a
			// 40x60 pixel region becomes 0.72 by 1.08 units.
			batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
			
		case 2:
			batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
			
			case 3:
				batch.draw(assets.stopR, 313.0f, 15.2f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
			
			case 4:
				// The raised height puts the region higher on this level than on the usual 15.5
				// levels.
				batch.draw(assets.stopR, 313.0f, 43.0f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;

			case 5:
				batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
			case 6:
				batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
				break;				
			case 7:
				batch.draw(assets.stopR, 313.0f, 19.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
			case 8:
				batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;

			
			case 9:
				batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;			
				
			case 10:
				batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;				
				
			case 11:
				batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;				
				
			case 12:
				// Highest placement of all levels, at 46.5.
				batch.draw(assets.stopR, 313.0f, 46.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
			case 13:
				batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
			case 14:
				batch.draw(assets.stopR, 313.0f, 15.5f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
				
			case 15:
				batch.draw(assets.stopR, 313.0f, 14.9f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
			case 16:
				batch.draw(assets.stopR, 313.0f, 15.7f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
			case 17:
				batch.draw(assets.stopR, 313.0f, 14.9f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
				
			case 18:
				batch.draw(assets.stopR, 313.0f, 15.4f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
				break;

			case 19:
				batch.draw(assets.stopR, 313.0f, 15.4f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
			case 20:
				batch.draw(assets.stopR, 313.0f, 15.4f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
			case 21:
				batch.draw(assets.stopR, 313.0f, 15.4f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
				
			case 22:
				batch.draw(assets.stopR, 313.0f, 15.6f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;

				
			case 23:
				batch.draw(assets.stopR, 313.0f, 15.4f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
				
			case 24:
				batch.draw(assets.stopR, 313.0f, 15.1f, assets.stopR.getRegionWidth()*WORLD_SIZE, WORLD_SIZE * assets.stopR.getRegionHeight());
			break;
		}
	}
}
