/*
 * Common base for the things in a level: it holds the owning RenderGame, a type code, visible and
 * active flags, and up to two bodies and two fixtures that subclasses fill in, and it requires
 * each subclass to update and draw itself.
 */
package com.norvotia.truck;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Base of everything in a level. Each body carries its Objects as user data, so contacts can read
 * the type and fixtures. Objects that are no longer active are destroyed by removeNonActive.
 */
public abstract class Objects
{
	RenderGame game;
	int type;
	
	boolean visible, active;
	
	Body body, body2;
	
	Fixture sensorFixture, groundSensor;
	
	public Objects(RenderGame game, int type)
	{
		this.game = game;
		this.type = type;
	}
	
	public abstract void update(float delta);
	
	public abstract void draw(SpriteBatch batch);
}
