/*
 * Plays a pooled star burst at a point. The constructor loads the effect once as the pool's
 * template, createParticles takes a copy and starts it, and drawParticles advances and draws every
 * live copy.
 */
package com.norvotia.truck;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * The bursts where stars are taken. The effect is in world units, for the 40-unit-wide game
 * camera.
 */
public class Particles
{
	private ParticleEffectPool pool;
	Array<PooledEffect> effects = new Array<PooledEffect>();
	
	public Particles()
	{
		ParticleEffect effect = new ParticleEffect();
		effect.load(Gdx.files.internal("particles/star.p"), Gdx.files.internal("particles"));
		// Starts with room for 3 copies and keeps at most 6 free ones; obtain still makes new
		// copies when none are free.
		pool = new ParticleEffectPool(effect, 3, 6);
	}
	
	public void createParticles(float x, float y)
	{
		PooledEffect effect = pool.obtain();
		effect.setPosition(x, y);
		effect.start();
		effects.add(effect);
	}
	
	public void drawParticles(SpriteBatch batch, float delta)
	{
		// Walks backwards so that removing a finished effect does not shift the next one to be
		// drawn out of reach, and each finished effect goes back to the pool.
		for(int i = effects.size - 1; i >= 0; i--)
		{
			PooledEffect effect = effects.get(i);
			effect.draw(batch, delta);
			
			if(effect.isComplete())
			{
				effects.removeIndex(i);
				effect.free();
			}
		}
	}
}
