/*
 * A star marker in the physics world, made of a kinematic Box2D sensor circle of radius 0.5 paired
 * with a scaled sprite. It stays hidden after construction until setPosition moves both the body
 * and the sprite to a point and makes it visible, and only then does draw render it. update does
 * nothing, so the star stays where setPosition put it.
 */
package com.norvotia.truck;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;

public class Star extends Objects{

    private Sprite sprite;

    protected Star(RenderGame game, int type, Sprite sprite){
        super(game, type);
        this.game = game;
        this.type = type;
        // Copies the passed sprite so the scale and position set here don't change the shared one.
        this.sprite = new Sprite(sprite);
        this.sprite.setScale(0.025f, 0.025f);

        this.visible = false;
        this.active = true;

        CircleShape circle = new CircleShape();
        circle.setRadius(0.5f);
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.KinematicBody;
        FixtureDef fd = new FixtureDef();
        fd.isSensor = true;
        // A sensor reports contacts without a physical response, and these filter bits from
        // RenderGame decide which fixtures it meets.
        fd.filter.categoryBits = RenderGame.CATEGORY_SENSOR;
        fd.filter.maskBits = RenderGame.MASK_SENSOR;
        fd.shape = circle;

        body = game.world.createBody(bd);
        body.createFixture(fd);
        // The shape can be disposed once the fixture is created, because Box2D copies it into the
        // fixture.
        circle.dispose();
        // Links the body back to this Star.
        body.setUserData(this);
    }

    @Override
    public void update(float delta){}

    public void setPosition(float x, float y){
        // Offsets by half the sprite size so its centre sits at (x, y), matching the body's
        // position.
        sprite.setPosition(x - sprite.getWidth()/2, y - sprite.getHeight()/2);
        this.body.setTransform(x, y, 0);
        visible = true;
    }

    @Override
    public void draw(SpriteBatch batch){
        if(visible)
            sprite.draw(batch);
    }
}
