/*
 * Drives the screens outside of play: a main menu, a 24-level select grid and a settings screen,
 * chosen by the screen field. Each frame update maps touches into an 800x480 space and switches
 * screens, and draw renders the current screen in that same space. Each screen change loads or
 * disposes the matching assets and sets delay, so the same touch or back press is not acted on
 * again. Level progress, sensitivity and tilt offset live in Preferences: loadData reads them at
 * construction and saveData writes them when settings is left.
 */
package com.norvotia.truck;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;

public class RenderMenu {

    /**
     * offset is the accelerometer Y reading stored at calibration; the settings buttons keep
     * sensitivity between 1 and 10.
     */
    public float offset, sensitivity;

    /**
     * Set when levelSelecter starts an unlocked level and cleared by dispose.
     */
    public boolean goToPlay;

    protected static final int SCREEN_MENU = 0;
    protected static final int SCREEN_LEVELS = 1;
    protected static final int SCREEN_SETTINGS = 2;

    /**
     * Hit boxes for the level buttons in the 800x480 space. Each row of eight shares a y (363,
     * 240, 120), and levelSelecter maps the rows to levels 1-8, 9-16 and 17-24.
     */
    Rectangle rect1 = new Rectangle(64, 363, 83, 82);
    Rectangle rect2 = new Rectangle(151, 363, 83, 82);
    Rectangle rect3 = new Rectangle(239, 363, 83, 82);
    Rectangle rect4 = new Rectangle(325, 363, 83, 82);
    Rectangle rect5 = new Rectangle(413, 363, 83, 82);
    Rectangle rect6 = new Rectangle(501, 363, 83, 82);
    Rectangle rect7 = new Rectangle(589, 363, 83, 82);
    Rectangle rect8 = new Rectangle(677, 363, 83, 82);

    Rectangle rect9 = new Rectangle(64, 240, 83, 82);
    Rectangle rect10 = new Rectangle(151, 240, 83, 82);
    Rectangle rect11 = new Rectangle(239, 240, 83, 82);
    Rectangle rect12 = new Rectangle(325, 240, 83, 82);
    Rectangle rect13 = new Rectangle(413, 240, 83, 82);
    Rectangle rect14 = new Rectangle(501, 240, 83, 82);
    Rectangle rect15 = new Rectangle(589, 240, 83, 82);
    Rectangle rect16 = new Rectangle(677, 240, 83, 82);

    Rectangle rect17 = new Rectangle(64, 120, 83, 82);
    Rectangle rect18 = new Rectangle(151, 120, 83, 82);
    Rectangle rect19 = new Rectangle(239, 120, 83, 82);
    Rectangle rect20 = new Rectangle(325, 120, 83, 82);
    Rectangle rect21 = new Rectangle(413, 120, 83, 82);
    Rectangle rect22 = new Rectangle(501, 120, 83, 82);
    Rectangle rect23 = new Rectangle(589, 120, 83, 82);
    Rectangle rect24 = new Rectangle(677, 120, 83, 82);

    Rectangle playRect = new Rectangle(349, 319, 451, 161);
    Rectangle settingsRect = new Rectangle(450, 185, 350, 133);
    Rectangle calibrateRect = new Rectangle(261, 259, 286, 100);
    Rectangle sensUpRect = new Rectangle(528, 128, 85, 85);
    Rectangle sensDownRect = new Rectangle(182, 128, 85, 85);

    /**
     * Back button shared by the level and settings screens, in the top-left corner.
     */
    Circle menuCircle = new Circle(26, 451, 37);
    /**
     * Progress per level: 0 means locked, and a value v above 0 means unlocked with v-1 stars, so
     * 4 shows three stars. Each entry is saved as one digit.
     */
    public int[] unlockedLevels = new int[24];

    public int screen;
    /**
     * Seconds of input lockout. It counts down only while it is not negative, and touches are
     * accepted once it drops below zero.
     */
    public float delay;

    AssetLoader assets;
    Communicator communicator;
    SpriteBatch batch;
    RenderGame game;
    Preferences prefs;

    public RenderMenu(AssetLoader assets, SpriteBatch batch, Communicator communicator, RenderGame game, Preferences prefs){

        this.assets = assets;
        this.communicator = communicator;
        this.batch = batch;
        this.game = game;
        this.prefs = prefs;

        // Runs last because it reads prefs and may set game.howToPlay and load assets, so those
        // fields must already be assigned.
        loadData();
    }


    private float accAngle;

    public void update(float delta){

        // Scales raw pixels to the 800x480 space and flips y to a bottom-left origin. On a
        // 1600x960 screen, a touch at (800, 240) becomes (400, 360).
        float x = (Gdx.input.getX() * 800)/Gdx.graphics.getWidth();
        float y = ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 480)/Gdx.graphics.getHeight();
        boolean justTouched = Gdx.input.justTouched();

        if(delay >= 0){
            delay -= delta;
        }

        if(justTouched && Gdx.app.getType() == Application.ApplicationType.Desktop){
            System.out.println("x: " + x + " y:" + y );
        }

        switch(this.screen){
            case SCREEN_MENU:

                if(justTouched && delay < 0){

                    if(playRect.contains(x, y)){
                        assets.loadLevelSelect();
                        screen = SCREEN_LEVELS;
                        // Locks input briefly so the touch that opened this screen doesn't also
                        // hit a button on it.
                        delay = 0.15f;
                    }else if(settingsRect.contains(x, y)) {
                        assets.loadSettingsScreen();
                        screen = SCREEN_SETTINGS;
                        delay = 0.15f;
                    }
                }
                // Exit waits for the lockout, so a back press that just returned here from another
                // screen doesn't also quit.
                if(delay < 0 && Gdx.input.isKeyPressed(Input.Keys.BACK)){
                    Gdx.app.exit();
                    communicator.showAppWall();
                }


                break;

            case SCREEN_LEVELS:
                if(delay < 0 && (Gdx.input.isKeyPressed(Input.Keys.BACK) || (menuCircle.contains(x, y) && justTouched))){
                    assets.disposeLevelSelect();
                    // Setting delay here also blocks levelSelecter below in this same frame,
                    // because its check sees the new delay.
                    delay = 0.15f;
                    this.screen = SCREEN_MENU;
                }

                if(justTouched && delay < 0){
                    levelSelecter(x, y);
                }

                break;

            case SCREEN_SETTINGS:

                if(delay < 0 && (Gdx.input.isKeyPressed(Input.Keys.BACK) || (menuCircle.contains(x, y) && justTouched))){
                    delay = 0.15f;
                    assets.disposeSettingsScreen();
                    // Leaving settings is the only place in update that saves sensitivity and
                    // offset.
                    saveData();
                    this.screen = SCREEN_MENU;
                }

                // Tilt relative to the calibrated offset, scaled by sensitivity. At 5 the factor
                // is 1.0, so a reading 1 above offset gives -10; at 10 the factor is 1.5 and the
                // same reading gives -15.
                accAngle = (Gdx.input.getAccelerometerY() - offset) * -10 * ((sensitivity/10) + 0.5f);

                if(justTouched && delay < 0){
                    if(calibrateRect.contains(x, y)){
                        communicator.calibration();
                        // The current reading becomes the new zero for accAngle.
                        offset = Gdx.input.getAccelerometerY();
                    }

                    // With these bounds checks, sensitivity stays within 1 to 10.
                    if(sensUpRect.contains(x, y) && sensitivity < 10){
                        sensitivity++;
                    }

                    if(sensDownRect.contains(x, y) && sensitivity > 1){
                        sensitivity--;
                    }
                }

                break;
        }
    }

    public void updateMenu(){

    }

    public void draw(){
        // Resets the projection on each call so drawing uses the same 800x480 space that update
        // maps touches into.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        batch.begin();

        switch (screen){
            case SCREEN_MENU:

                batch.draw(assets.menuR, 0, 0, 800, 480);

                break;

            case SCREEN_LEVELS:

                batch.draw(assets.levelSelectR, 0, 0, 800, 480);

                // only advances to the next level while levels are unlocked
                int levelNumber = 1;
                for(int i = 0; i < 3; i++){
                    for(int j = 0; j < 8; j++){
                        if(unlockedLevels[levelNumber-1] > 0) {
                            int k = unlockedLevels[levelNumber - 1];
                            // The number is centred in a 100-wide box over its grid cell; columns
                            // are 87.8 apart and rows 120 apart.
                            assets.font.drawWrapped(batch, Integer.toString(levelNumber), 56 + (87.8F * j), 438 - (i * 120), 100, BitmapFont.HAlignment.CENTER);
                            // k becomes the earned star count, which is the stored value minus
                            // one.
                            if(k > 0){
                                k--;
                            }

                            for (int l = 0; l < k; l++) {
                                batch.draw(assets.starS, (67.8F + l * 25.6F) + (j * 88), 369.6F - (i * 120.5F), 23.7F, 22.5F);
                            }
                            for (int l = k; l < 3; l++) {
                                // Unearned star slots are drawn tinted black. The colour is reset
                                // to white each time so later draws are untinted.
                                batch.setColor(0, 0, 0, 1);
                                batch.draw(assets.starS, (67.8F + l * 25.6F) + (j * 88), 369.6F - (i * 120.5F), 23.7F, 22.5F);
                                batch.setColor(1, 1, 1, 1);
                            }
                            levelNumber++;
                        }
                    }
                }


                break;

            case SCREEN_SETTINGS:

                batch.draw(assets.settingsR, 0, 0, 800, 480);
                // One bar per sensitivity step, 24 apart, starting at x 279.
                for (int i = 0; i < sensitivity; i++){
                    batch.draw(assets.settingsSensR, (279 + (i*24)), 142F, 23F, 54F);
                }

                break;

        }

        batch.end();
    }

    public void loadData(){
        offset = prefs.getFloat("offset");

        // Read before the new-player branch writes "1", so the loop below doesn't see that value;
        // the branch sets unlockedLevels[0] directly instead.
        String savedString = prefs.getString("levelsUnlocked");

        // am I a new player
        if (!prefs.contains("levelsUnlocked") ){
            unlockedLevels[0] = 1;
            prefs.putFloat("sensitivity", 5);
            game.howToPlay = true;
            assets.loadHowToPlay();
            prefs.putString("levelsUnlocked", "1");
            prefs.flush();
        }

        // Read after the new-player branch, so a first run picks up the default of 5.
        sensitivity = prefs.getFloat("sensitivity");

        // Each character is one level's value; a string longer than 24 characters would run past
        // the array.
        for (int i = 0; i < savedString.length(); i++) {
            unlockedLevels[i] = Character.getNumericValue(savedString.charAt(i));
        }
    }

    public void saveData(){
        prefs.putFloat("sensitivity", sensitivity);
        prefs.putFloat("offset", offset);

        String saved = "";
        // Writes all 24 entries as single digits. A value above 9 would take two characters and
        // shift every later level when loadData reads it back.
        for(int i  = 0; i < unlockedLevels.length; i++){
            saved = saved + String.valueOf(unlockedLevels[i]);
        }

        prefs.putString("levelsUnlocked", saved);
        prefs.flush();
    }

    public void dispose(){
        // Only clears the play request; no assets are released here.
        goToPlay = false;
    }

    public void levelSelecter(float x, float y){

        // Stays 0 when the touch misses every button, and the check below then starts nothing.
        int level = 0;

        if(rect1.contains(x, y)){
            level = 1;
        }else if(rect2.contains(x, y)) {
            level = 2;
        }else if(rect3.contains(x, y)) {
            level = 3;
        }else if(rect4.contains(x, y)) {
            level = 4;
        }else if(rect5.contains(x, y)) {
            level = 5;
        }else if(rect6.contains(x, y)) {
            level = 6;
        }else if(rect7.contains(x, y)) {
            level = 7;
        }else if(rect8.contains(x, y)) {
            level = 8;
        }else if(rect9.contains(x, y)) {
            level = 9;
        }else if(rect10.contains(x, y)) {
            level = 10;
        }else if(rect11.contains(x, y)) {
            level = 11;
        }else if(rect12.contains(x, y)) {
            level = 12;
        }else if(rect13.contains(x, y)) {
            level = 13;
        }else if(rect14.contains(x, y)) {
            level = 14;
        }else if(rect15.contains(x, y)) {
            level = 15;
        }else if(rect16.contains(x, y)) {
            level = 16;
        }else if(rect17.contains(x, y)) {
            level = 17;
        }else if(rect18.contains(x, y)) {
            level = 18;
        }else if(rect19.contains(x, y)) {
            level = 19;
        }else if(rect20.contains(x, y)) {
            level = 20;
        }else if(rect21.contains(x, y)) {
            level = 21;
        }else if(rect22.contains(x, y)) {
            level = 22;
        }else if(rect23.contains(x, y)) {
            level = 23;
        }else if(rect24.contains(x, y)) {
            level = 24;
        }

        // Only an unlocked level starts. It loads the chosen level, frees the level-select assets
        // and sets screen back to the main menu.
        if(level > 0 && this.unlockedLevels[level-1] > 0){
            goToPlay = true;
            assets.disposeLevelSelect();
            game.levelLoader.load(level);
            this.screen = SCREEN_MENU;
        }

    }
}
