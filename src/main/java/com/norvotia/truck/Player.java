/*
 * Builds and drives a physics truck in a Box2D world: a dynamic chassis with angled axle mounts,
 * two axle bodies held on sliding prismatic springs, and two round wheels joined to the axles by
 * motorized revolute joints. The constructor creates the bodies and joints, reset puts them back
 * at the spawn point, and update runs each step to read keyboard or touch and tilt input, set the
 * wheel motors, tilt the chassis, drive the springs, sum airborne spin and detect the finish line.
 * setOnGround turns the spin summed while airborne into a flip message on landing, and draw places
 * the chassis and wheel sprites from the body positions.
 */
package com.norvotia.truck;

import static com.norvotia.truck.AssetLoader.WORLD_SIZE;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.Random;

public class Player extends Objects{
    /**
     * Spawn point of the chassis in world units; reset returns the truck here with zero angle, and
     * the axles and wheels are placed relative to it.
     */
    protected static final float SPAWN_X = 5;
    protected static final float SPAWN_Y = 20;

    ParticleEffect particle;
    Random gen = new Random();
    Vector2 posY = new Vector2();
    /**
     * Touch zones in an 800 by 480 virtual screen with y measured up from the bottom: the left 250
     * pixels drive backward, the right 250 drive forward, and both stop at y 400, so touches in
     * the top 80 rows do nothing.
     */
    private Rectangle leftRect = new Rectangle(0, 0, 250f, 400f);
    private Rectangle rightRect = new Rectangle(550f, 0, 250f, 400f);

    public boolean onGround;

    /**
     * Horizontal distance from the chassis centre to each angled axle mount; each axle body sits a
     * further 0.6 along a 60 degree slope, so it ends up about 1.46 out and 0.82 below the centre.
     */
    protected static final float AXLE_OFFSET = 1.16f;
    protected static final float RIDER_ANIM_VEL = 2f;
    /**
     * Motor torque cap and target speed while driving; with no drive input the motors drop to
     * speed 0 with torque 1.
     */
    protected static final float TORQUE = 70;
    protected static final float SPEED = 40;

    public String scoreString;
    private float riderAnim;
    public float ypos;
    private float delta;
    private boolean flipCountActive;
    /**
     * Sum of the chassis angular velocity over updates while airborne, not scaled by delta;
     * negative sums mean clockwise spin and are read as front flips in setOnGround.
     */
    private float flipCount;
    /**
     * Accumulated sprite angle in degrees for each wheel, advanced in draw from the clamped wheel
     * spin.
     */
    private float frontRotation;
    private float rearRotation;
    public float alpha;
    public float size;
    RenderGame game;
    AssetLoader a;

    Body rearAxle;
    PrismaticJoint rearSpring;
    Body frontAxle;
    PrismaticJoint frontSpring;
    Body frontWheel;
    Body rearWheel;
    RevoluteJoint frontMotor;
    RevoluteJoint rearMotor;
    
    /**
     * Creates the parts in dependency order: the chassis must be placed at the spawn point before
     * the axles, since their positions come from its world centre, and the wheels are then placed
     * on the axle centres.
     */
    protected Player(RenderGame g, int type) {
        super(g, type);
        game = g;
        a = game.assets;
        active = true;


         // Chassis
        PolygonShape hullRect = new PolygonShape();

        // Half extents, so the base plate is 3 by 0.6 world units. The category and mask bits set
        // here stay on fixt and carry over to the later fixtures that reuse it.
        hullRect.setAsBox(1.5f, 0.3f);
        FixtureDef fixt = new FixtureDef();
        fixt.shape = hullRect;
        fixt.density = 2f;
        fixt.friction = 0.5f;
        fixt.restitution = 0.1f;
        fixt.filter.categoryBits = RenderGame.CATEGORY_PLAYER;
        fixt.filter.maskBits = RenderGame.MASK_PLAYER;

        // Create body    
        BodyDef d = new BodyDef();
        d.type = BodyDef.BodyType.DynamicBody;
        body = game.world.createBody(d);
        body.createFixture(fixt);
        // The body is created at the origin and moved here; the axle placement below reads
        // getWorldCenter, so it must run after this transform.
        body.setTransform(SPAWN_X, SPAWN_Y,0);

        // Two small mounts tilted by plus and minus 60 degrees at each axle offset, lying along
        // the same slope the springs slide on.
        hullRect.setAsBox(0.4f, 0.15f, new Vector2(-AXLE_OFFSET,-0.3f), 1.04719755f);
        fixt.shape = hullRect;
        body.createFixture(fixt);
        hullRect.setAsBox(0.4f, 0.15f, new Vector2(AXLE_OFFSET,-0.3f), -1.04719755f);
        fixt.shape = hullRect;
        body.createFixture(fixt);

        // Upper hull fixture
        hullRect.setAsBox(2.2f, 0.5f, new Vector2(0f,0.5f), 0);
        fixt.shape = hullRect;
        // Density 0 gives this wide upper box collision shape but no mass, so the chassis mass
        // comes from the base plate and mounts.
        fixt.density = 0;
        fixt.friction = 0.5f;
        fixt.restitution = 0.2f;
        body.createFixture(fixt);

        // Lets anything holding the chassis Body reach this Player through getUserData.
        body.setUserData(this);

        // Rear axle
        rearAxle = game.world.createBody(d);
        PolygonShape axlePolygon = new PolygonShape();
        axlePolygon.setAsBox(0.4f, 0.1f, new Vector2(0,0), 1.04719755f);
        rearAxle.createFixture(axlePolygon, 0.5f);
        // The axle reuses the chassis BodyDef and is moved 0.6 further along the 60 degree slope
        // from the rear mount: x offset -1.16 - 0.3 = -1.46, y offset -0.3 - 0.52 = -0.82 from the
        // chassis centre.
        rearAxle.setTransform(body.getWorldCenter().x -AXLE_OFFSET- 0.6f * MathUtils.cos(1.04719755f), body.getWorldCenter().y -0.3f - 0.6f * MathUtils.sin(1.04719755f), 0);
        PrismaticJointDef jointDef = new PrismaticJointDef();
        // The axle slides along (cos 60, sin 60) relative to the chassis between -0.3 and 0.5; the
        // motor force and speed are set in each update, which turns this joint into the spring.
        jointDef.initialize(body, rearAxle, rearAxle.getWorldCenter(),
                new Vector2(MathUtils.cos(1.04719755f), MathUtils.sin(1.04719755f)));
        jointDef.lowerTranslation = -0.3f;
        jointDef.upperTranslation = 0.5f;
        jointDef.enableLimit = true;
        jointDef.enableMotor = true;
        rearSpring = (PrismaticJoint)game.world.createJoint(jointDef);

        // Front axle
        frontAxle = game.world.createBody(d);
        axlePolygon.setAsBox(0.4f, 0.1f, new Vector2(0,0), -1.04719755f);
        frontAxle.createFixture(axlePolygon, 0.5f);
        // Mirror of the rear axle: cos(-60) = 0.5 and sin(-60) = -0.866 give offsets +1.46 and
        // -0.82.
        frontAxle.setTransform(body.getWorldCenter().x +AXLE_OFFSET+ 0.6f * MathUtils.cos(-1.04719755f), body.getWorldCenter().y -0.3f + 0.6f * MathUtils.sin(-1.04719755f), 0);
    
        // jointDef is reused, so the front spring keeps the same limits and enabled motor; only
        // the axis is mirrored to (-cos 60, sin 60).
        jointDef.initialize(body, frontAxle, frontAxle.getWorldCenter(),
                new Vector2(-MathUtils.cos(1.04719755f), MathUtils.sin(1.04719755f)));
        frontSpring = (PrismaticJoint)game.world.createJoint(jointDef);

        CircleShape wheelShape = new CircleShape();
        wheelShape.setRadius(0.9f);
        fixt.shape = wheelShape;
        fixt.density = 0.1f;
        // Light wheels with very high friction and no bounce, so motor torque turns into grip
        // rather than slip.
        fixt.friction = 5f;
        fixt.restitution = 0f;
        fixt.filter.categoryBits = RenderGame.CATEGORY_PLAYER;
        fixt.filter.maskBits = RenderGame.MASK_PLAYER;
        BodyDef wheelDef = new BodyDef();
        // Each wheel starts centred on its axle, so the revolute anchor below sits at the wheel
        // centre.
        wheelDef.position.set(frontAxle.getWorldCenter().x,frontAxle.getWorldCenter().y);
        wheelDef.type = BodyDef.BodyType.DynamicBody;

        frontWheel = game.world.createBody(wheelDef);
        frontWheel.createFixture(fixt);
        wheelDef.position.set(rearAxle.getWorldCenter().x,rearAxle.getWorldCenter().y);
        rearWheel = game.world.createBody(wheelDef);
        rearWheel.createFixture(fixt);

        RevoluteJointDef motorDef= new RevoluteJointDef();
        motorDef.enableMotor = true;
        // The wheel is bodyA and the axle bodyB; Box2D drives the axle spin minus the wheel spin
        // to the motor speed, so a positive speed turns the wheel clockwise and rolls the truck
        // toward positive x, where the finish line is.
        motorDef.initialize(frontWheel, frontAxle, frontAxle.getWorldCenter());
        frontMotor = (RevoluteJoint) game.world.createJoint(motorDef);
        motorDef.initialize(rearWheel, rearAxle, rearAxle.getWorldCenter());
        rearMotor = (RevoluteJoint) game.world.createJoint(motorDef);

        // The ground test
        fixt.shape = hullRect;
        fixt.density = 0;
        fixt.friction = 0;
        fixt.filter.categoryBits = RenderGame.CATEGORY_SENSOR;
        fixt.filter.categoryBits = RenderGame.CATEGORY_PLAYER;        
        fixt.isSensor = true;
        // The shape was assigned before setAsBox, which still works because fixt refers to the
        // same PolygonShape and createFixture reads its geometry when called. This 0.4 square
        // sensor spans 1.5 to 1.9 below the centre, around the wheel bottoms (axle at -0.82 minus
        // radius 0.9), and reports contacts without pushing.
        hullRect.setAsBox(0.2f, 0.2f,new Vector2(0f,-1.7f), 0);
        groundSensor = body.createFixture(fixt);

        // Roof sensor
        hullRect.setAsBox(1.2f, 0.2f,new Vector2(0f,1.2f), 0);
        // A 2.4 wide sensor from 1.0 to 1.4 above the centre, sitting on top of the upper hull
        // box, which ends at 1.0.
        fixt.shape = hullRect;
        fixt.density = 0;
        fixt.restitution = 0;
        fixt.friction = 0;
        fixt.isSensor = true;
        sensorFixture = body.createFixture(fixt);

        // Box2D copies a shape into each fixture at creation, so the reused shapes can be disposed
        // once all fixtures exist.
        axlePolygon.dispose();
        wheelShape.dispose();
        hullRect.dispose();
    }

    /**
     * Velocities are cleared before the transforms, then the chassis is moved first because the
     * axle positions come from its new world centre, and the wheels last from the axle centres;
     * the same offsets as the constructor put each spring back at translation 0.
     */
    public void reset(){
        flipCount = 0;
        body.setAngularVelocity(0);
        body.setLinearVelocity(0,0);
        body.setTransform(SPAWN_X, SPAWN_Y,0);
        // With zero motor speed the wheels are not driven until the next update sets them from
        // input.
        frontMotor.setMotorSpeed(0);
        rearMotor.setMotorSpeed(0);
        rearWheel.setAngularVelocity(0);
        frontWheel.setAngularVelocity(0);
        rearWheel.setLinearVelocity(0,0);
        frontWheel.setLinearVelocity(0,0);
        rearAxle.setAngularVelocity(0);
        frontAxle.setAngularVelocity(0);
        rearAxle.setLinearVelocity(0,0);
        frontAxle.setLinearVelocity(0,0);
        rearAxle.setTransform(body.getWorldCenter().x -AXLE_OFFSET- MathUtils.cos(1.04719755f) * 0.6f, body.getWorldCenter().y -0.3f - MathUtils.sin(1.04719755f) * 0.6f, 0);
        frontAxle.setTransform(body.getWorldCenter().x +AXLE_OFFSET+ MathUtils.cos(-1.04719755f) * 0.6f, body.getWorldCenter().y -0.3f + MathUtils.sin(-1.04719755f) * 0.6f, 0);
        rearWheel.setTransform(rearAxle.getWorldCenter().x, rearAxle.getWorldCenter().y,0);
        frontWheel.setTransform(frontAxle.getWorldCenter().x, frontAxle.getWorldCenter().y,0);
    }

    /**
     * Runs once per step: finish check, flip counting, drive and tilt input for the current
     * platform, then the spring motors.
     */
    @Override
    public void update(float delta) {
        this.delta = delta;
        // Finish line at x 316; the levelCompleted flag keeps this block from running again while
        // it is set.
        if (!game.levelCompleted && body.getPosition().x > 316f){
            game.levelCompleted = true;
            a.loadLevelCompleted();
            game.communicator.showAds(true);
            game.flipT = 0;
            // unlockedLevels holds stars + 1 for a played level, so 0 reads as locked and 1 as
            // open without stars; the entry is raised and saved only on a better result. Example:
            // 2 stars on level 3 turn index 2 from 1 into 3 and open index 3 if it was 0.
            if (game.stars+1 > game.menu.unlockedLevels[game.levelLoader.currentLevel-1] ){
                game.menu.unlockedLevels[game.levelLoader.currentLevel-1] = game.stars+1;
                // The next level opens only with at least one star, and only while it is still
                // locked (0). The guard against 23 keeps the index currentLevel within 0..23.
                if (game.stars+1 > 1 && game.levelLoader.currentLevel-1 < 23 && game.menu.unlockedLevels[game.levelLoader.currentLevel] == 0){
                    game.menu.unlockedLevels[game.levelLoader.currentLevel] = 1;
                }
                game.menu.saveData();
            }
        }
        // Counting runs only between a takeoff and a landing reported to setOnGround.
        if (flipCountActive){
            flipCount += body.getAngularVelocity();
        }

        float f =  0;
        float animationVel = rearWheel.getAngularVelocity()/7f;
        if (animationVel < 0) animationVel *= -1;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (Gdx.input.isKeyPressed(Keys.UP)) {
                rearMotor.setMotorSpeed(SPEED);
                rearMotor.setMaxMotorTorque(TORQUE);
                frontMotor.setMotorSpeed(SPEED);
                frontMotor.setMaxMotorTorque(TORQUE);
            }else if (Gdx.input.isKeyPressed(Keys.DOWN)) {
                rearMotor.setMotorSpeed(-SPEED);
                rearMotor.setMaxMotorTorque(TORQUE);
                frontMotor.setMotorSpeed(-SPEED);
                frontMotor.setMaxMotorTorque(TORQUE);
            }
            else{
                // With no drive key held the motors target zero speed with only torque 1, a light
                // drag that lets the truck coast.
                frontMotor.setMotorSpeed(0f);
                frontMotor.setMaxMotorTorque(1f);
                rearMotor.setMotorSpeed(0f);
                rearMotor.setMaxMotorTorque(1f);
            }

            // Left pushes the chassis counterclockwise and Right clockwise by an impulse of 1 per
            // update; if the body still spins the other way after the push, that spin is cut to
            // zero so a press reverses rotation at once.
            if (Gdx.input.isKeyPressed(Keys.LEFT)) {
                body.applyAngularImpulse(1f, false);
                if (body.getAngularVelocity()< 0){
                    body.setAngularVelocity(0);
                }
            }else if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
                body.applyAngularImpulse(-1f, false);
                if (body.getAngularVelocity()> 0){
                    body.setAngularVelocity(0);
                }
            }
        }        
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            // Touches are mapped into the 800 by 480 space of leftRect and rightRect, with y
            // flipped because touch y grows downward. getX returns an int, so this is integer
            // division: x 1000 on a 1920 wide screen gives 800000 / 1920 = 416.
            float touch1X = Gdx.input.getX(0) * 800/Gdx.graphics.getWidth();
            float touch1Y = (Gdx.graphics.getHeight()-Gdx.input.getY(0)) * 480/Gdx.graphics.getHeight();
            float touch2X = Gdx.input.getX(1) * 800/Gdx.graphics.getWidth();
            float touch2Y = (Gdx.graphics.getHeight()-Gdx.input.getY(1)) * 480/Gdx.graphics.getHeight();

            // The first two pointers are both checked so one finger can hold a zone while another
            // touches elsewhere; when both zones are held the left one wins.
            boolean touch1 = Gdx.input.isTouched(0);
            boolean touch2 = Gdx.input.isTouched(1);
            if ((leftRect.contains(touch1X, touch1Y) && touch1) || (leftRect.contains(touch2X, touch2Y) && touch2)){
                rearMotor.setMotorSpeed(-SPEED);
                rearMotor.setMaxMotorTorque(TORQUE);
                frontMotor.setMotorSpeed(-SPEED);
                frontMotor.setMaxMotorTorque(TORQUE);
            } else if ((rightRect.contains(touch1X, touch1Y) && touch1) || (rightRect.contains(touch2X, touch2Y) && touch2)) {
                rearMotor.setMotorSpeed(SPEED);
                rearMotor.setMaxMotorTorque(TORQUE);
                frontMotor.setMotorSpeed(SPEED);
                frontMotor.setMaxMotorTorque(TORQUE);
            }else{
                frontMotor.setMotorSpeed(0f);
                frontMotor.setMaxMotorTorque(1f);
                rearMotor.setMotorSpeed(0f);
                rearMotor.setMaxMotorTorque(1f);
            }
            // Tilt steering from the accelerometer, scaled by the menu sensitivity
            float k = ((Gdx.input.getAccelerometerY() - game.menu.offset)/-8)*((game.menu.sensitivity/10f)+0.5f);
            // Example: a reading 4 above offset with sensitivity 5 gives (4 / -8) * (0.5 + 0.5) =
            // -0.5, a clockwise push. Past 0.12 either way, any spin the other way is zeroed
            // first, like the keyboard handling.
            if (k > 0.12 && body.getAngularVelocity() < 0){
                body.setAngularVelocity(0);
            }
            if (k < -0.12 && body.getAngularVelocity() > 0){
                body.setAngularVelocity(0);
            }
            // k is clamped to plus or minus 0.8 and then applied as this update's angular impulse.
            if (k > 0.8) k = 0.8f;
            if (k < -0.8) k = -0.8f;
            f = 1 - ((k + 0.8f)/1.6f);
            body.applyAngularImpulse(k, false);
        }

        // Suspension: spring force grows with the square of the compression
        float force_constant = 30f;
	    float force_multiplier = 1200f;
	    float speed_multiplier = -5f;


        // Each spring motor drives its translation back to 0 at speed -5 times the offset, with
        // force 30 plus 1200 times the offset squared. Example: 0.2 of extension gives speed -1
        // and force 30 + 48 = 78; at the lower limit -0.3 it gives speed 1.5 and force 138.
        frontSpring.setMaxMotorForce((float)(force_constant + Math.abs(force_multiplier*Math.pow(frontSpring.getJointTranslation(), 2))));
        frontSpring.setMotorSpeed((float)(speed_multiplier*Math.pow(frontSpring.getJointTranslation(), 1)));

        rearSpring.setMaxMotorForce((float)(force_constant + Math.abs(force_multiplier*Math.pow(rearSpring.getJointTranslation(), 2))));
        rearSpring.setMotorSpeed((float)(speed_multiplier*Math.pow(rearSpring.getJointTranslation(), 1)));
    }

    /**
     * Starts spin counting on leaving the ground; on landing it turns the sum into at most one
     * flip message, setting flipT to 2 and flipString on game, then clears the count.
     */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
        if (!onGround){
            flipCountActive = true;
        }
         
        if (onGround){
            flipCountActive = false;
            // Front thresholds are checked first and each side from the largest magnitude down, so
            // the biggest matching label wins: -600 passes -540 and gives Double Front Flip. Sums
            // from -180 to 180 leave flipT and the text untouched.
            if (flipCount < -900 ){
                game.flipT = 2;
                game.flipString = "Triple Front Flip!";
            }else if (flipCount < -540 ){
                game.flipT = 2;
                game.flipString = "Double Front Flip!";
            }else if (flipCount < -180 ){
                game.flipT = 2;
                game.flipString = "Front Flip!";                
            }else if (flipCount > 900 ){
                game.flipT = 2;
                game.flipString = "Triple Back Flip!";                
            }else if (flipCount > 540 ){
                game.flipT = 2;
                game.flipString = "Double Back Flip!";                
            }else if (flipCount > 180 ){
                game.flipT = 2;
                game.flipString = "Back Flip!";                
            }
            flipCount = 0;
        }
    }

    @Override
    public void draw(SpriteBatch b) {
		// The sprite centre sits 0.77 from the body origin in a direction that turns with the
		// chassis: at angle 0 the offset is about (0.006, 0.77), so the sprite is drawn about 0.77
		// above the body position and stays there as the truck tilts.
		float x =body.getPosition().x + MathUtils.cos(body.getAngle()+(MathUtils.PI /2) - 3.15f)*-0.77f;
		float y =body.getPosition().y + MathUtils.sin(body.getAngle()+(MathUtils.PI /2) - 3.15f)*-0.77f;		
		// WORLD_SIZE converts region pixels to world units, so a 100 px region spans 1.8. The origin is
		// the region centre, so rotation happens in place.
		b.draw(a.truckR, 
            x - a.truckR.getRegionWidth() * WORLD_SIZE/2, y - a.truckR.getRegionHeight() * WORLD_SIZE/2, 
            a.truckR.getRegionWidth() * WORLD_SIZE/2, a.truckR.getRegionHeight() * WORLD_SIZE/2, 
            a.truckR.getRegionWidth() * WORLD_SIZE, a.truckR.getRegionHeight() * WORLD_SIZE, 
            1, 1, body.getAngle()*MathUtils.radiansToDegrees);        
        // Wheel spin is clamped to plus or minus 30 and added straight into the sprite angle each
        // frame without delta scaling; the angle stops advancing while the level is completed or
        // paused.
        float rot = frontWheel.getAngularVelocity();
        if (rot < -30){
            rot = -30;
        }else if (rot > 30){
            rot = 30;
        }
        if (!game.levelCompleted && !game.paused){
            frontRotation += rot;
        }
		b.draw(a.wheelR, 
            frontWheel.getPosition().x - a.wheelR.getRegionWidth() * WORLD_SIZE/2, frontWheel.getPosition().y - a.wheelR.getRegionHeight() * WORLD_SIZE/2, 
            a.wheelR.getRegionWidth() * WORLD_SIZE/2, a.wheelR.getRegionHeight() * WORLD_SIZE/2, 
            a.wheelR.getRegionWidth() * WORLD_SIZE,  a.wheelR.getRegionHeight() * WORLD_SIZE,
            1, 1, frontRotation);
        
        // Same clamping and accumulation for the rear wheel, kept in rearRotation.
        rot = rearWheel.getAngularVelocity();
        if (rot < -30){
            rot = -30;
        }else if (rot > 30){
            rot = 30;
        }
        if (!game.levelCompleted && !game.paused){
            rearRotation += rot;
        }
		b.draw(a.wheelR, 
            rearWheel.getPosition().x - a.wheelR.getRegionWidth() * WORLD_SIZE/2, rearWheel.getPosition().y - a.wheelR.getRegionHeight() * WORLD_SIZE/2, 
            a.wheelR.getRegionWidth() * WORLD_SIZE/2, a.wheelR.getRegionHeight() * WORLD_SIZE/2, 
            a.wheelR.getRegionWidth() * WORLD_SIZE,  a.wheelR.getRegionHeight() * WORLD_SIZE,
            1, 1, rearRotation);
        
    }
}
