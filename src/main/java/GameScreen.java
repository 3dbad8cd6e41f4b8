/*
 * Runs a side-scrolling buggy game on a MIDP canvas. initialize loads the sprites, draws the score
 * panel and builds the first level through restartLevel, and after that updateFrame and paint each
 * carry part of every frame. updateFrame moves the buggy and scrolls a 168 px terrain buffer that
 * mirrors a 14-column ring of height and obstacle codes. Every 36 px of scroll it advances
 * tickCount, which drives the obstacle schedules, enemy waves and checkpoints. paint draws
 * everything but also moves bombs, enemies, missiles and shots, tests collisions and sets
 * hitState, so game state changes in both methods. A crash freezes the world until the wreck
 * animation ends, then updateFrame runs a blocking life-loss sequence or the game-over screen;
 * checkpoints on phases divisible by 3 run a blocking score tally, and speed and the high-score
 * floor are shared through static fields of BuggyGameCanvas.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Live objects (enemies, bombs, granules, missiles, wrecks) are each kept as one packed Integer in
 * a Vector and decoded with / and % by powers of ten. Every packed coordinate must therefore stay
 * below the width of its decimal field, which is 1000 for x and y.
 */
public class GameScreen {
    /**
     * Extra-life marks, read through bonusLevel as an index while bonusLevel is 0..4. Passing the
     * fifth mark sets bonusLevel to 20000 + 10000 = 30000. From then on bonusLevel itself is the
     * next mark and grows by LEVEL_SCORE_STEP, so lives come at 2500, 5000, 10000, 15000, 20000,
     * 30000, 40000 and so on.
     */
    private static final int[] SCORE_THRESHOLDS = {2500, 5000, 10000, 15000, 20000};
    private static final int LEVEL_SCORE_STEP = 10000;
    /**
     * drawChassis adds HOLE_SCORE for a cleared hole and MINE_SCORE for a cleared mine when the
     * buggy lands after passing over them.
     */
    private static final int HOLE_SCORE = 50;
    private static final int MINE_SCORE = 70;
    /**
     * updateShot adds FIRE_SCORE when a shot destroys a rock and TANK_SCORE when it destroys a
     * tank.
     */
    private static final int FIRE_SCORE = 30;
    private static final int TANK_SCORE = 50;
    private static final int ROCK_SCORE = 250;
    private static final int LANDING_SCORE = 50;
    private static final int GRANADER_SCORE = 70;
    private static final int BOMB_HIT_SCORE = 50;
    /**
     * When clockX is at or above this value the phase clock is hidden: paint skips drawTimer, and
     * drawTimer parks the sprite here once it has left past x -20.
     */
    private static final int CLOCK_MAX = 200;
    /**
     * Points for shooting a bomber (DIRECT_HIT_SCORE) or a granader (GRANADER_HIT_SCORE) out of
     * the air in updateShot.
     */
    private static final int DIRECT_HIT_SCORE = 100;
    private static final int GRANADER_HIT_SCORE = 150;
    private static final int ANCHOR_FLAG = 20;
    private static final int WHEEL_STEP = 3;
    /**
     * The time bonus at a tally is max(0, 80 - seconds) * REWARD_POINTS. For example 50 seconds
     * gives 30 * 100 = 3000 points, and 80 or more seconds gives nothing.
     */
    private static final int BONUS_TALLY_LIMIT = 80;
    private static final int REWARD_POINTS = 100;
    private static final int BACKGROUND_COLOR = 0x000044;
    private static final int TEXT_COLOR = 0xBBEEFF;
    private static final int SKY_COLOR = 0xF7C28E;
    private static final int GROUND_COLOR = 0xA96A2C;
    private static final int HIGHLIGHT_COLOR = 0xC57C34;
    private static final int LINE_COLOR = 0xCC0000;
    /**
     * Height of the score panel. The playfield image is drawn this far down, and enemy wave y
     * values are shifted by it. Bomb and granule ground frames also subtract it, so bomb y
     * 112..114 picks bombImages 2..4 and granule y 112..116 picks granuleImages 2..4.
     */
    private static final int ROW_OFFSET = 45;
    /**
     * The shown seconds are elapsedTime / 15 / 15. At the normal speedStep of 15 that is one
     * second per 15 moveBuggy calls. Slow-down (17) makes it count faster per frame and speed-up
     * (13) slower.
     */
    private static final int TICKS_PER_SECOND = 15;

    private static String statusText = null;
    /**
     * These values are tick numbers, not buffer columns, at which updateFrame places a rock; the
     * other schedule arrays work the same way. No tick appears in two of the lists, so no entry is
     * blocked by an earlier branch of the spawn chain.
     */
    private int[] rockColumns = {2, 9, 16, 26, 33, 45, 52, 62, 64, 94, 98, 104, 108};
    private int[] holeColumns = {6, 11, 14, 19, 31, 35, 37, 39, 55, 58, 74, 107};
    private int[] mineColumns = {65, 67, 70, 75, 76, 85, 88, 101, 102, 103};
    /**
     * Empty, so the -7 spawn branch in updateFrame never runs and no missile entry is ever added
     * for drawMissiles.
     */
    private int[] missileTimes = new int[0];
    /**
     * Placing a tank also starts its aim line at aimX 132, just past the right edge of the 128 px
     * drawing area.
     */
    private int[] tankColumns = {71, 79};
    /**
     * Read in pairs from bomberLevelIdx, which only takes even values. Entries i and i+1 are the
     * first tick of a wave and the tick that ends it, and bomberCounts[i] is its enemy count. For
     * example the first wave flies during ticks 21..29 with 2 bombers; at tick 30 it is cleared
     * and the pair for ticks 63..67 is armed. Odd entries of bomberCounts are never read.
     */
    private int[] bomberBreakpoints = {21, 30, 63, 68, 81, 89, 91, 99};
    private int[] bomberCounts = {2, 2, 3, 3, 3, 3, 2, 2};
    /**
     * Paired the same way as bomberBreakpoints. Where one wave ends on the tick the next starts
     * (48), the end branch clears the vector and advances the index at tick 48. The new wave
     * spawns only at tick 49, because the start test needs granaders to be null first.
     */
    private int[] granaderBreakpoints = {42, 48, 48, 56, 101, 112, 113, 119};
    private int[] granaderCounts = {2, 2, 2, 2, 2, 2, 3, 3};
    /**
     * Waypoints of the bomber flight loop, one per two frames. Each bomber reads index
     * (frameCounter / 2 + id * length / (count + 1)) % length. With 106 points, 2 bombers trail
     * each other at offsets 0 and 35, and 3 sit at 0, 26 and 53; bombers also add their id to x.
     * bomberWaveY is indexed with this array's length, so both arrays must be the same size.
     */
    private int[] bomberWaveX = {4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48, 49, 50, 50, 49, 48, 46, 44, 42, 40, 38, 36, 34, 32, 30, 28, 26, 24, 22, 20, 18, 16, 14, 12, 10, 8, 6, 3, 2, 1, 1, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48, 49, 48, 47, 45, 43, 41, 39, 37, 35, 33, 31, 29, 28, 27, 25, 23, 21, 19, 17, 15, 13, 11, 9, 7, 5, 3, 1, 0, 2};
    private int[] bomberWaveY = {4, 4, 5, 6, 6, 7, 7, 7, 8, 8, 8, 8, 8, 7, 7, 6, 6, 5, 4, 3, 2, 1, 2, 4, 6, 8, 10, 11, 12, 12, 12, 11, 11, 10, 10, 9, 8, 8, 8, 8, 8, 8, 7, 7, 7, 6, 6, 5, 4, 5, 7, 8, 10, 11, 13, 13, 14, 13, 12, 11, 10, 9, 9, 8, 8, 8, 8, 7, 7, 6, 6, 5, 4, 3, 3, 4, 5, 7, 9, 11, 12, 13, 13, 13, 14, 14, 13, 12, 11, 9, 7, 6, 5, 4, 3, 2, 2, 1, 1, 0, 0, 0, 0, 1, 2, 3};
    /**
     * Granader path; x matches the bomber path but the y profile differs. Index arithmetic is the
     * same as for bombers, without the id shift on x.
     */
    private int[] granaderWaveX = {4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48, 49, 50, 50, 49, 48, 46, 44, 42, 40, 38, 36, 34, 32, 30, 28, 26, 24, 22, 20, 18, 16, 14, 12, 10, 8, 6, 3, 2, 1, 1, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48, 49, 48, 47, 45, 43, 41, 39, 37, 35, 33, 31, 29, 28, 27, 25, 23, 21, 19, 17, 15, 13, 11, 9, 7, 5, 3, 1, 0, 2};
    private int[] granaderWaveY = {4, 5, 6, 7, 8, 8, 9, 9, 9, 10, 10, 11, 12, 13, 14, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 1, 2, 3, 4, 5, 6, 7, 8, 8, 9, 10, 11, 12, 13, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 13, 12, 11, 10, 9, 8, 7, 5};
    private BuggyGameCanvas host;
    private Random random;
    private Font font;
    private Image scoreImage;
    /**
     * Background buffer 168 px wide, 36 px more than viewWidth, so it can slide left 36 px before
     * it is repainted from two background copies.
     */
    private Image playfield;
    /**
     * A 168 x 18 ground buffer. Rows 0..7 hold sky, raised ground and rock or tank sprites, and
     * block tiles start at row 8. It is drawn at screen y 105, shifted left by bufferOffset.
     */
    private Image terrain;
    private Image background;
    private Image blockImage;
    private Image holeImage;
    private Image missImage;
    private Image chassisImage;
    private Image missileImage;
    private Image missileHorzImage;
    private Image progressImage;
    /**
     * A 1x1 image holding the pixel of progressImage at (0, 3), stamped to draw the progress bar's
     * tick marks.
     */
    private Image tickImage;
    private Image tankImage;
    private Image rockImage;
    private Image digitImage;
    private Image digitInvImage;
    private Image wheelImage;
    private Graphics terrainGraphics;
    private Graphics playfieldGraphics;
    private Image[] destroyedImages;
    private Image[] mineImages;
    private Image[] fireImages;
    private Image[] bomberImages;
    private Image[] bombImages;
    private Image[] granaderImages;
    private Image[] granuleImages;
    /**
     * Wreck animations of shot rocks, packed as screen x * 1000 + animation frame; tankHits uses
     * the same format.
     */
    private Vector rockHits;
    private Vector tankHits;
    /**
     * Null while no wave is active. The state digit is 0 for a flying enemy and 1..3 for hit
     * frames, and the entry is removed at 4.
     */
    private Vector bombers;
    private Vector granaders;
    private Vector bombs;
    private Vector granules;
    /**
     * Entries are kind * 1000000 + (x + 60) * 1000 + y; the +60 lets x go as low as -60 and still
     * pack.
     */
    private Vector missiles;
    private int savedTicks;
    private int savedHoleIdx;
    private int savedMineIdx;
    private int savedRockIdx;
    private int savedTankIdx;
    private int savedMissileIdx;
    private int savedBomberIdx;
    private int savedGranaderIdx;
    private int rockIdx;
    private int tankIdx;
    private int missileIdx;
    /**
     * Screen x of the tank's aim line. paint draws it only while the value is positive, so 0 or a
     * negative value means there is no line.
     */
    private int aimX;
    /**
     * Screen x of the phase clock sprite. It is set to 132 every 20 ticks, moved 2 px per
     * drawTimer call while alive, and parked at CLOCK_MAX.
     */
    private int clockX;
    private int bomberLevelIdx;
    private int granaderLevelIdx;
    private int holeIdx;
    private int mineIdx;
    /**
     * Crash animation step, 0..7. drawDestroyedBuggy advances it every third frame, and
     * updateFrame ends the crash when it reaches 7.
     */
    private int animFrame;
    /**
     * Screen x of the playfield buffer; it runs from 0 down to -36 before a repaint puts it back
     * at 0.
     */
    private int playfieldScrollX;
    /**
     * Screen x of the terrain buffer. It drops 2 px per frame and is reset to 0 after each refill
     * at -36.
     */
    private int bufferOffset;
    /**
     * Left edge of the 21 px buggy in screen pixels. Within this class it moves in lockstep with
     * frameDelayMs (see moveBuggy).
     */
    public int buggyX;
    /**
     * buggyX as it was at the previous updateShot call, used to lean the vertical shots.
     */
    public int prevBuggyX;
    /**
     * Bottom line of the buggy: 112 means on the ground, and smaller values mean in the air.
     */
    public int buggyY;
    public int shotX;
    public int shotY;
    public int fireFrame;
    /**
     * Scroll ticks, one per 36 px of terrain scroll (every 18 frames). They drive the spawn
     * schedules, the waves, the checkpoints and the progress bar width of tickCount / 5.
     */
    public int tickCount;
    private int phase;
    /**
     * Remaining lives, drawn as up to 3 buggy icons, and from 4 on as "N x" plus one icon.
     */
    private int lives;
    private int bonusLevel;
    private int frameCounter;
    /**
     * Set at a checkpoint and cleared when the clock resets at the next multiple of 20 ticks.
     * While it is set, updateFrame starts the tally only if phaseCounter % 3 == 0.
     */
    private boolean bonusPending;
    public boolean firePressed;
    /**
     * True from the first moveBuggy after a fire press until the shot hits something or its last
     * fire frame passes.
     */
    public boolean shotInFlight;
    /**
     * Cleared when drawChassis fixes a shot's start point, and set again when the shot ends, so a
     * held fire key cannot restart a shot mid-flight.
     */
    public boolean readyToFire;
    public boolean jumpHeld;
    public boolean slowDownHeld;
    public boolean speedUpHeld;
    // Terrain column codes: >= -4 ground height, -5 hole, -6 mine, -7 missile, -8 rock, -9 tank
    private int[] terrainHeights;
    /**
     * Width used for scrolling: 132 px, 4 more than the 128 px clip used when painting, so the
     * column placed at x 132 starts off-screen.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Equal to tickCount / 20. The clock shows it, tallies happen on multiples of 3, and a tally
     * at 6 or more ends the game.
     */
    private int phaseCounter;
    private int tickStart;
    /**
     * totalScore is the banked score. levelBonus holds points moved in at checkpoints, and
     * levelScore collects points since the last checkpoint. The panel shows levelBonus +
     * levelScore.
     */
    private int totalScore;
    private int levelBonus;
    private int levelScore;
    private int fallSpeed;
    /**
     * -1 while alive; 0 after a bomb, missile or aim-line hit; 5, 6, 8 or 9 after driving into a
     * hole, mine, rock or tank. Any value other than -1 freezes scrolling, enemies and
     * projectiles.
     */
    private int hitState;
    private boolean falling;
    private boolean jumping;
    private boolean ready;
    private boolean landed;
    /**
     * True from the start of a tally until restartLevel clears it. It pauses updateFrame and stops
     * paint from drawing objects.
     */
    private boolean showingSplash;
    private boolean firstRun;
    /**
     * Set only when the last life is lost. While it is set, updateFrame does nothing but count
     * frames.
     */
    private boolean gameEnded;
    /**
     * Phase of the tiled background, wrapping every 168 px. It moves 1 px per two frames, half the
     * terrain speed.
     */
    private int backgroundOffset;
    /**
     * World phase of the terrain ring. It drops 2 px per frame and wraps by 168 only during a
     * refill. Column i sits at screen x i * 12 + scrollOffset, taken modulo the 168 px ring.
     */
    private int scrollOffset;
    /**
     * Height of the last generated column, a random walk kept within 0..2.
     */
    private int wobble;
    /**
     * Set when scrollOffset wraps during a refill. It keeps the first redraw loop from reaching
     * the highest ring columns, which then come after the wrap point and are drawn by the second
     * loop instead.
     */
    private int shift;
    /**
     * Counts 3 down to 0 after a landing to bounce the chassis.
     */
    private int landingTimer;
    private int leftWheelIdx;
    private int midWheelIdx;
    private int rightWheelIdx;
    private int bounce;
    /**
     * Ring index of the last column seen under a wheel with an obstacle code; it is used for
     * landing points and for the mine crash animation.
     */
    private int hitColumn;
    private int elapsedTime;
    private int speedStep;

    /**
     * Only stores the host and picks the font; loading happens in initialize.
     */
    public GameScreen(BuggyGameCanvas host) {
        this.host = host;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Starts a new game. It resets lives to 3 and clears all scores and checkpoints, creates the
     * playfield and terrain buffers, loads every sprite and draws the fixed labels of the score
     * panel, then builds the first level through restartLevel. Any exception, such as a resource
     * failing to load, abandons the rest of the setup silently.
     */
    public void initialize() {
        try {
            this.tickStart = 0;
            this.lives = 3;
            this.phase = this.tickStart % 12;
            this.totalScore = 0;
            this.bonusLevel = 0;
            this.frameCounter = 0;
            this.levelBonus = 0;
            this.levelScore = 0;
            this.phaseCounter = 0;
            this.savedHoleIdx = 0;
            this.savedMineIdx = 0;
            this.savedRockIdx = 0;
            this.savedTankIdx = 0;
            this.savedMissileIdx = 0;
            this.savedBomberIdx = 0;
            this.savedGranaderIdx = 0;
            this.savedTicks = 0;
            this.viewWidth = 132;
            this.viewHeight = 123;
            this.elapsedTime = 0;
            this.speedStep = 15;
            this.firstRun = true;
            this.showingSplash = false;
            this.bonusPending = false;
            this.firePressed = false;
            this.shotInFlight = false;
            this.readyToFire = true;
            this.jumpHeld = false;
            this.slowDownHeld = false;
            this.speedUpHeld = false;
            this.landed = false;
            this.gameEnded = false;
            this.ready = true;
            // A fixed seed, so every new game gets the same sequence of random column heights.
            this.random = new Random(0L);
            this.bombs = new Vector(4, 4);
            this.missiles = new Vector(4, 4);
            this.granules = new Vector(4, 4);
            this.rockHits = new Vector(2, 2);
            this.tankHits = new Vector(2, 2);
            this.terrainHeights = new int[14];
            this.bombers = null;
            this.granaders = null;
            this.playfield = Image.createImage(168, this.viewHeight);
            this.playfieldGraphics = this.playfield.getGraphics();
            this.terrain = Image.createImage(168, 18);
            this.terrainGraphics = this.terrain.getGraphics();
            this.hitState = -1;
            this.playfieldScrollX = 0;
            this.bufferOffset = 0;
            this.scrollOffset = 0;
            this.wobble = 2;
            this.shift = 0;
            this.landingTimer = 0;
            this.leftWheelIdx = 0;
            this.midWheelIdx = 0;
            this.rightWheelIdx = 0;
            this.hitColumn = 0;
            this.holeImage = Image.createImage("/icons/hole.png");
            this.progressImage = Image.createImage("/icons/progress.png");
            this.missImage = Image.createImage("/icons/miss.png");
            this.background = Image.createImage("/icons/back.png");
            this.blockImage = Image.createImage("/icons/block.png");
            this.rockImage = Image.createImage("/icons/rock.png");
            this.tankImage = Image.createImage("/icons/tank.png");
            this.missileImage = Image.createImage("/icons/missBomb.png");
            this.missileHorzImage = Image.createImage("/icons/missBombHorz.png");
            this.chassisImage = Image.createImage("/icons/chassis.png");
            this.wheelImage = Image.createImage("/icons/wheel.png");
            this.digitImage = Image.createImage("/icons/digit.png");
            this.digitInvImage = Image.createImage("/icons/digitInv.png");
            this.tickImage = Image.createImage(1, 1);
            this.tickImage.getGraphics().drawImage(this.progressImage, 0, -3, Graphics.TOP | Graphics.LEFT);
            this.fireImages = new Image[4];
            int i;
            for (i = 0; i < 4; i++) {
                this.fireImages[i] = Image.createImage("/icons/fire" + i + ".png");
            }

            this.destroyedImages = new Image[4];
            for (i = 0; i < 4; i++) {
                this.destroyedImages[i] = Image.createImage("/icons/destroyed" + i + ".png");
            }

            // mine.png is a horizontal strip of 12 px frames; each frame is cut into its own image
            // by drawing the strip shifted left by i * 12. Frame 0 is the resting mine, and frames
            // 1..3 are shown by drawDestroyedBuggy after a mine crash.
            Image mineSprite = Image.createImage("/icons/mine.png");
            this.mineImages = new Image[4];
            for (i = 0; i < 4; i++) {
                this.mineImages[i] = Image.createImage(12, 10);
                this.mineImages[i].getGraphics().drawImage(mineSprite, -i * 12, 0, Graphics.TOP | Graphics.LEFT);
            }

            this.bomberImages = new Image[5];
            for (i = 0; i < 5; i++) {
                this.bomberImages[i] = Image.createImage("/icons/bomber" + i + ".png");
            }

            this.bombImages = new Image[5];
            for (i = 0; i < 5; i++) {
                this.bombImages[i] = Image.createImage("/icons/bomb" + i + ".png");
            }

            // Granule frames are cut the same way from a strip of 6 px cells.
            Image granSprite = Image.createImage("/icons/gran.png");
            this.granuleImages = new Image[5];
            for (i = 0; i < 5; i++) {
                this.granuleImages[i] = Image.createImage(6, 6);
                this.granuleImages[i].getGraphics().drawImage(granSprite, -i * 6, 0, Graphics.TOP | Graphics.LEFT);
            }

            this.granaderImages = new Image[5];
            for (i = 0; i < 5; i++) {
                this.granaderImages[i] = Image.createImage("/icons/granader" + i + ".png");
            }

            // The score panel is built once here. Later code repaints only the parts that change:
            // the lives area and the numbers on the right.
            this.scoreImage = Image.createImage(128, 45);
            Graphics graphics = this.scoreImage.getGraphics();
            graphics.setColor(BACKGROUND_COLOR);
            graphics.setFont(this.font);
            graphics.fillRect(0, 0, 128, 45);
            graphics.setColor(TEXT_COLOR);
            graphics.drawLine(0, 44, 128, 44);
            graphics.drawString("Lives", 1, 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("Total score", 1, 12, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("Level score", 1, 23, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("Time bonus", 1, 34, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("0", 127, 12, Graphics.TOP | Graphics.RIGHT);
            graphics.drawString("0", 127, 23, Graphics.TOP | Graphics.RIGHT);
            graphics.drawString("0", 127, 34, Graphics.TOP | Graphics.RIGHT);
            // Up to 3 lives are shown as icons placed right to left, 20 px apart; more are shown
            // as a count plus one icon.
            if (this.lives < 4) {
                for (i = 0; i < this.lives; i++) {
                    graphics.drawImage(this.chassisImage, 127 - i * 20, 1, Graphics.TOP | Graphics.RIGHT);
                }
            } else {
                graphics.drawString(this.lives + " x ", 107, 1, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(this.chassisImage, 127, 1, Graphics.TOP | Graphics.RIGHT);
            }

            System.gc();
            // phase is 0 here, so the game starts at tick 0 with no checkpoint saved.
            this.restartLevel(this.phase);
        } catch (Exception e) {
        }
    }

    /**
     * Advances one frame of game logic. While a tally splash or the ended state is active, only
     * frameCounter changes. Tally, life loss and game over are entered from here and block the
     * calling thread until they finish.
     */
    public void updateFrame() {
        this.frameCounter++;
        if (!this.showingSplash && !this.gameEnded) {
            // Tallies start only on phases that are multiples of 3. At phases 1, 2, 4 and 5 the
            // checkpoint still saves progress and banks levelScore, but play goes on.
            if (this.bonusPending && this.phaseCounter % 3 == 0) {
                this.showingSplash = true;
                this.tallyLevelScore();
            } else if (this.animFrame == 7) {
                // With more than one life, a life is taken and the level restarts from the last
                // checkpoint. When the last life is lost the game ends without decrementing lives.
                if (this.lives > 1) {
                    this.animateLoseLife();
                } else {
                    this.gameEnded = true;
                    this.showGameOver();
                }
            } else {
                // While a crash is animating, scrolling and spawning stop. paint keeps animating
                // the buggy until animFrame reaches 7.
                if (this.hitState > -1) {
                    return;
                }

                this.moveBuggy();
                // bufferOffset and scrollOffset move together, so between refills scrollOffset -
                // bufferOffset stays equal to the scrollOffset at the last refill.
                this.bufferOffset -= 2;
                this.scrollOffset -= 2;
                int heightCheck;
                // Refill happens when the buffer has slid 36 px and its right edge reaches x 132,
                // every 18 frames. The buffer is redrawn so the same picture appears at
                // bufferOffset 0, with three new columns at 132, 144 and 156.
                if (168 + this.bufferOffset <= this.viewWidth) {
                    if (this.scrollOffset <= -168) {
                        this.scrollOffset += 168;
                        this.shift = this.scrollOffset - this.bufferOffset;
                    }

                    this.terrainGraphics.setColor(SKY_COLOR);
                    this.terrainGraphics.fillRect(0, 0, 168, 8);
                    this.terrainGraphics.setColor(GROUND_COLOR);
                    // The first loop redraws the still-visible columns: column i, from
                    // -scrollOffset / 12 upward, goes to buffer x i * 12 + scrollOffset. For
                    // example at scrollOffset -36, columns 3..13 land at x 0..120.
                    for (heightCheck = -this.scrollOffset / 12 * 12; heightCheck < 168 - this.shift; heightCheck += 12) {
                        if (this.terrainHeights[heightCheck / 12] > -5) {
                            this.terrainGraphics.fillRect(heightCheck + this.scrollOffset, 8 - this.terrainHeights[heightCheck / 12], 12, this.terrainHeights[heightCheck / 12]);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck + this.scrollOffset, 8, Graphics.TOP | Graphics.LEFT);
                        } else if (this.terrainHeights[heightCheck / 12] == -5) {
                            this.terrainGraphics.drawImage(this.holeImage, heightCheck + this.scrollOffset, 6, Graphics.TOP | Graphics.LEFT);
                        } else if (this.terrainHeights[heightCheck / 12] == -6) {
                            this.terrainGraphics.drawImage(this.mineImages[0], heightCheck + this.scrollOffset, 7, Graphics.TOP | Graphics.LEFT);
                        } else if (this.terrainHeights[heightCheck / 12] == -7) {
                            this.terrainGraphics.drawImage(this.missImage, heightCheck + this.scrollOffset, 6, Graphics.TOP | Graphics.LEFT);
                        } else if (this.terrainHeights[heightCheck / 12] == -8) {
                            this.terrainGraphics.setClip(heightCheck + this.scrollOffset, 0, 12, 8);
                            this.terrainGraphics.drawImage(this.rockImage, heightCheck + this.scrollOffset, 0, Graphics.TOP | Graphics.LEFT);
                            this.terrainGraphics.setClip(0, 0, 168, 18);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck + this.scrollOffset, 8, Graphics.TOP | Graphics.LEFT);
                        } else if (this.terrainHeights[heightCheck / 12] == -9) {
                            this.terrainGraphics.setClip(heightCheck + this.scrollOffset, 0, 12, 8);
                            this.terrainGraphics.drawImage(this.tankImage, heightCheck + this.scrollOffset, 0, Graphics.TOP | Graphics.LEFT);
                            this.terrainGraphics.setClip(0, 0, 168, 18);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck + this.scrollOffset, 8, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // The second loop draws the low ring columns that now follow the high ones.
                    // For example at scrollOffset -72, columns 0, 1 and 2 land at x 96, 108 and
                    // 120.
                    for (heightCheck = 168 - this.shift + this.scrollOffset; heightCheck < this.viewWidth; heightCheck += 12) {
                        int tile = (heightCheck - (168 + this.scrollOffset) / 12 * 12) / 12;
                        if (tile < 0) {
                            tile = this.terrainHeights.length + tile;
                        }

                        int tileHeight = this.terrainHeights[tile];
                        if (tileHeight > -5) {
                            this.terrainGraphics.fillRect(heightCheck, 8 - tileHeight, 12, tileHeight);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck, 8, Graphics.TOP | Graphics.LEFT);
                        } else if (tileHeight == -5) {
                            this.terrainGraphics.drawImage(this.holeImage, heightCheck, 6, Graphics.TOP | Graphics.LEFT);
                        } else if (tileHeight == -6) {
                            this.terrainGraphics.drawImage(this.mineImages[0], heightCheck, 7, Graphics.TOP | Graphics.LEFT);
                        } else if (tileHeight == -7) {
                            this.terrainGraphics.drawImage(this.missImage, heightCheck, 6, Graphics.TOP | Graphics.LEFT);
                        } else if (tileHeight == -8) {
                            this.terrainGraphics.setClip(heightCheck, 0, 12, 8);
                            this.terrainGraphics.drawImage(this.rockImage, heightCheck, 0, Graphics.TOP | Graphics.LEFT);
                            this.terrainGraphics.setClip(0, 0, 168, 18);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck, 8, Graphics.TOP | Graphics.LEFT);
                        } else if (tileHeight == -9) {
                            this.terrainGraphics.setClip(heightCheck, 0, 12, 8);
                            this.terrainGraphics.drawImage(this.tankImage, heightCheck, 0, Graphics.TOP | Graphics.LEFT);
                            this.terrainGraphics.setClip(0, 0, 168, 18);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck, 8, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // The third loop generates the three new columns at buffer x 132, 144 and 156
                    // in ring slots that just scrolled off. At scrollOffset -36 these are slots 0,
                    // 1 and 2, and a negative slot wraps by adding 14.
                    for (heightCheck = this.viewWidth; heightCheck < 168; heightCheck += 12) {
                        int tile = (heightCheck - 168 - this.scrollOffset) / 12;
                        if (tile < 0) {
                            tile = this.terrainHeights.length + tile;
                        }

                        // tickCount advances once per refill, on the first new column only.
                        if (heightCheck == this.viewWidth) {
                            this.tickCount++;
                            this.phaseCounter = this.tickCount / 20;
                            // A checkpoint is taken when the clock sprite reaches the buggy. It
                            // saves every spawn index and the tick so that restartLevel can resume
                            // from here after a lost life. The level score is also moved into
                            // levelBonus and bonusPending is set, which makes updateFrame run the
                            // tally.
                            if (this.clockX < this.buggyX + 20 && !this.bonusPending) {
                                this.savedTicks = this.tickCount;
                                this.savedHoleIdx = this.holeIdx;
                                this.savedMineIdx = this.mineIdx;
                                this.savedRockIdx = this.rockIdx;
                                this.savedTankIdx = this.tankIdx;
                                this.savedMissileIdx = this.missileIdx;
                                this.savedBomberIdx = this.bomberLevelIdx;
                                this.savedGranaderIdx = this.granaderLevelIdx;
                                this.levelBonus += this.levelScore;
                                this.levelScore = 0;
                                this.bonusPending = true;
                            } else if (this.tickCount % 20 == 0) {
                                this.clockX = 132;
                                this.bonusPending = false;
                            }
                        }

                        // Spawn schedules are matched against tickCount in this fixed order:
                        // holeColumns writes -5, mineColumns -6, missileTimes -7, rockColumns -8
                        // and tankColumns -9. Only one object is placed per tick. Each array must
                        // be ascending, because an index only advances when tickCount equals its
                        // current entry, so a value at or below an earlier one is never reached.
                        if (heightCheck == this.viewWidth && this.holeIdx < this.holeColumns.length && this.tickCount == this.holeColumns[this.holeIdx]) {
                            ++this.holeIdx;
                            this.terrainHeights[tile] = -5;
                            this.terrainGraphics.drawImage(this.holeImage, heightCheck, 6, Graphics.TOP | Graphics.LEFT);
                        } else if (heightCheck == this.viewWidth && this.mineIdx < this.mineColumns.length && this.tickCount == this.mineColumns[this.mineIdx]) {
                            ++this.mineIdx;
                            this.terrainHeights[tile] = -6;
                            this.terrainGraphics.drawImage(this.mineImages[0], heightCheck, 7, Graphics.TOP | Graphics.LEFT);
                        } else if (heightCheck == this.viewWidth && this.missileIdx < this.missileTimes.length && this.tickCount == this.missileTimes[this.missileIdx]) {
                            ++this.missileIdx;
                            this.terrainHeights[tile] = -7;
                            this.terrainGraphics.drawImage(this.missImage, heightCheck, 6, Graphics.TOP | Graphics.LEFT);
                            this.missiles.addElement(new Integer(195112));
                        } else if (heightCheck == this.viewWidth && this.rockIdx < this.rockColumns.length && this.tickCount == this.rockColumns[this.rockIdx]) {
                            ++this.rockIdx;
                            this.terrainHeights[tile] = -8;
                            this.terrainGraphics.setClip(heightCheck, 0, 12, 8);
                            this.terrainGraphics.drawImage(this.rockImage, heightCheck, 0, Graphics.TOP | Graphics.LEFT);
                            this.terrainGraphics.setClip(0, 0, 168, 18);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck, 8, Graphics.TOP | Graphics.LEFT);
                        } else if (heightCheck == this.viewWidth && this.tankIdx < this.tankColumns.length && this.tickCount == this.tankColumns[this.tankIdx]) {
                            ++this.tankIdx;
                            this.terrainHeights[tile] = -9;
                            this.terrainGraphics.setClip(heightCheck, 0, 12, 8);
                            this.terrainGraphics.drawImage(this.tankImage, heightCheck, 0, Graphics.TOP | Graphics.LEFT);
                            this.terrainGraphics.setClip(0, 0, 168, 18);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck, 8, Graphics.TOP | Graphics.LEFT);
                            this.aimX = 132;
                        } else {
                            // Random walk: Math.abs(nextInt() % 3) is 0..2, so the height changes
                            // by -1, 0 or +1. Leaving 0..2 snaps it back to 1; for example 2 + 1 =
                            // 3 becomes 1.
                            this.wobble += Math.abs(this.random.nextInt() % 3) - 1;
                            if (this.wobble == -1 || this.wobble == 3) {
                                this.wobble = 1;
                            }

                            this.terrainHeights[tile] = this.wobble;
                            this.terrainGraphics.fillRect(heightCheck, 8 - this.terrainHeights[tile], 12, this.terrainHeights[tile]);
                            this.terrainGraphics.drawImage(this.blockImage, heightCheck, 8, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    this.bufferOffset = 0;
                    // Enemy entries are packed as id * 10000000 + state * 1000000 + x * 1000 + y
                    if (this.bombers == null && this.tickCount >= this.bomberBreakpoints[this.bomberLevelIdx] && this.tickCount < this.bomberBreakpoints[this.bomberLevelIdx + 1]) {
                        this.bombers = new Vector(this.bomberCounts[this.bomberLevelIdx]);
                        for (heightCheck = 0; heightCheck < this.bomberCounts[this.bomberLevelIdx]; heightCheck++) {
                            this.bombers.addElement(new Integer(heightCheck * 10000000));
                        }
                    } else if (this.tickCount == this.bomberBreakpoints[this.bomberLevelIdx + 1]) {
                        this.bombers = null;
                        this.bomberLevelIdx += 2;
                        if (this.bomberLevelIdx >= this.bomberBreakpoints.length) {
                            this.bomberLevelIdx = 0;
                        }
                    }

                    if (this.granaders == null && this.tickCount >= this.granaderBreakpoints[this.granaderLevelIdx] && this.tickCount < this.granaderBreakpoints[this.granaderLevelIdx + 1]) {
                        this.granaders = new Vector(4, 4);

                        for (heightCheck = 0; heightCheck < this.granaderCounts[this.granaderLevelIdx]; heightCheck++) {
                            this.granaders.addElement(new Integer(heightCheck * 10000000));
                        }
                    } else if (this.tickCount == this.granaderBreakpoints[this.granaderLevelIdx + 1]) {
                        this.granaders = null;
                        this.granaderLevelIdx += 2;
                        if (this.granaderLevelIdx >= this.granaderBreakpoints.length) {
                            this.granaderLevelIdx = 0;
                        }
                    }
                }

                // The background moves 1 px every second frame, half the terrain speed. When the
                // playfield buffer has slid 36 px, it is repainted from background copies at
                // backgroundOffset and backgroundOffset + 168 and put back at x 0.
                if (this.frameCounter % 2 == 0) {
                    --this.playfieldScrollX;
                    --this.backgroundOffset;
                    if (168 + this.playfieldScrollX <= this.viewWidth) {
                        if (this.backgroundOffset <= -168) {
                            this.backgroundOffset += 168;
                        }

                        this.playfieldGraphics.drawImage(this.background, this.backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
                        this.playfieldGraphics.drawImage(this.background, 168 + this.backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
                        this.playfieldScrollX = 0;
                    }
                }
            }

            System.gc();
        }
    }

    /**
     * Runs the player's movement once per frame. It counts time, turns a fire press into a live
     * shot, then either advances a jump in progress or else may start a jump and adjust speed. The
     * speed keys have no effect while in the air.
     */
    public void moveBuggy() {
        this.elapsedTime += this.speedStep;
        if (this.firePressed) {
            this.shotInFlight = true;
        }

        if (this.jumping) {
            this.landed = false;
            int step = 3;
            if (BuggyGameCanvas.frameDelayMs < BuggyGameCanvas.FRAME_PERIOD_MS) {
                step = 4;
            }

            if (BuggyGameCanvas.frameDelayMs > BuggyGameCanvas.FRAME_PERIOD_MS) {
                step = 2;
            }

            // Trace at step 3: the jump starts at y 104 with fallSpeed 8, rises to 100, 98 and 97,
            // is at 98 when the fall begins, then drops to 100, 104 and 112 on landing. That is
            // eight physics steps, or 24 frames.
            if (this.frameCounter % step == 0) {
                if (this.falling) {
                    this.fallSpeed *= 2;
                    this.buggyY += this.fallSpeed;
                    if (this.buggyY >= 112) {
                        this.landed = true;
                        this.buggyY = 112;
                    }

                    return;
                }

                // The jump runs in three stages. On the way up, fallSpeed halves from 8 each step
                // (8, 4, 2 ...). Once it is at or below step-2 it resets to 1 and turns to
                // falling, and on the way down it doubles until the buggy reaches y 112. Faster
                // frame settings (step 4) make the rise stop sooner, slower ones (step 2) let it
                // go higher.
                if (this.fallSpeed <= step - 2) {
                    this.fallSpeed = 1;
                    this.buggyY += this.fallSpeed;
                    this.falling = true;
                    return;
                }

                if (this.fallSpeed > step - 2) {
                    this.fallSpeed /= 2;
                    this.buggyY -= this.fallSpeed;
                    return;
                }

                return;
            }
        } else {
            // A jump starts only when ready is set, which drawChassis restores after the landing;
            // buggyY is lifted 8 px at once.
            if (this.jumpHeld && this.ready) {
                this.landed = true;
                this.jumping = true;
                this.ready = false;
                this.fallSpeed = 8;
                this.buggyY -= this.fallSpeed;
            }

            // Speed changes move frameDelayMs 1 ms per frame within 41..59 and shift the buggy 2
            // px. Holding slow-down raises the delay value, and speed-up lowers it. speedStep
            // (13/15/17) sets how fast elapsedTime grows.
            if (this.slowDownHeld && BuggyGameCanvas.frameDelayMs < 59L) {
                this.speedStep = 17;
                BuggyGameCanvas.frameDelayMs += 1L;
                this.buggyX -= 2;
            } else if (this.speedUpHeld && BuggyGameCanvas.frameDelayMs > 41L) {
                this.speedStep = 13;
                BuggyGameCanvas.frameDelayMs -= 1L;
                this.buggyX += 2;
            }

            // Without input, frameDelayMs drifts back to 50 at 1 ms per frame and the buggy returns
            // toward its home x.
            if (BuggyGameCanvas.frameDelayMs > BuggyGameCanvas.FRAME_PERIOD_MS && !this.slowDownHeld) {
                this.speedStep = 15;
                BuggyGameCanvas.frameDelayMs -= 1L;
                this.buggyX += 2;
            }

            if (BuggyGameCanvas.frameDelayMs < BuggyGameCanvas.FRAME_PERIOD_MS && !this.speedUpHeld) {
                this.speedStep = 15;
                BuggyGameCanvas.frameDelayMs += 1L;
                this.buggyX -= 2;
            }

        }
    }

    /**
     * Draws the whole screen and, in the same pass, runs most per-frame object logic: bombs,
     * wrecks, the aim line, missiles, the crash test in drawChassis, the shot and the enemies all
     * move or change state here. The order matters: drawChassis fixes the shot's start point
     * before updateShot uses it, and updateShot marks enemies hit before drawBombers draws them.
     * Before initialize, or after releaseImages, terrain is null and only a loading message is
     * drawn.
     */
    public void paint(Graphics graphics) {
        if (this.terrain != null) {
            graphics.drawImage(this.scoreImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.playfield, this.playfieldScrollX, ROW_OFFSET, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.progressImage, 0, 123, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(56797);
            // The progress bar grows 1 px per 5 ticks.
            graphics.fillRect(1, 124, this.tickCount / 5, 4);

            int tickX;
            // Tick marks every 4 px, with a second pixel above every third mark, at multiples of
            // 12.
            for (tickX = 4; tickX < 128; tickX += 4) {
                if (tickX % 12 == 0) {
                    graphics.drawImage(this.tickImage, tickX, 125, Graphics.TOP | Graphics.LEFT);
                }

                graphics.drawImage(this.tickImage, tickX, 126, Graphics.TOP | Graphics.LEFT);
            }

            graphics.drawImage(this.terrain, this.bufferOffset, this.viewHeight - 18, Graphics.TOP | Graphics.LEFT);
            // Objects are skipped during a tally splash and once the crash animation has finished.
            if (!this.showingSplash && this.animFrame != 7) {
                this.drawBombs(graphics);
                if (this.rockHits.size() > 0) {
                    this.drawRockHits(graphics);
                }

                if (this.tankHits.size() > 0) {
                    this.drawTankHits(graphics);
                }

                if (this.aimX > 0) {
                    this.drawAimLine(graphics);
                }

                if (this.missiles.size() > 0) {
                    this.drawMissiles(graphics);
                }

                if (this.hitState == -1) {
                    this.drawChassis(graphics);
                } else {
                    this.drawDestroyedBuggy(graphics);
                }

                if (this.shotInFlight) {
                    this.updateShot(graphics);
                }

                if (this.bombers != null || this.granaders != null) {
                    this.drawBombers(graphics);
                }
            }

            if (this.clockX < CLOCK_MAX) {
                this.drawTimer(graphics);
            }

            // Only the live part of the panel is redrawn: the area on the right holding the level
            // score and the seconds. It is cleared first so that shorter numbers leave no old
            // digits behind.
            if (!this.showingSplash && !this.gameEnded) {
                graphics.setColor(BACKGROUND_COLOR);
                graphics.setClip(90, 23, 38, 21);
                graphics.fillRect(90, 23, 38, 21);
                graphics.setColor(TEXT_COLOR);
                graphics.setFont(this.font);
                graphics.drawString("" + (this.levelBonus + this.levelScore), 127, 23, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString("" + this.elapsedTime / 15 / TICKS_PER_SECOND, 127, 34, Graphics.TOP | Graphics.RIGHT);
            }
        } else {
            graphics.setColor(BACKGROUND_COLOR);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(TEXT_COLOR);
            graphics.setFont(this.font);
            graphics.drawString("loading ...", 64, 58, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Builds a new image of value in 5 px cells, padded with leading zeros to minDigits and filled
     * from the rightmost cell. Each glyph is 4 px wide in the digit strip, so digit d is shown by
     * drawing the strip shifted left by d * 4 inside a 4 px clip. Example: value 7 with minDigits
     * 2 gives cells at x 6 (digit 7) and x 1 (digit 0), that is 07.
     */
    private Image renderNumber(int value, int minDigits, boolean inverted) {
        int digitCount = 1;

        int rest;
        for (rest = value; rest / 10 > 0; ++digitCount) {
            rest /= 10;
        }

        int maxDigits = Math.max(digitCount, minDigits);
        Image numberImage = Image.createImage(5 * maxDigits, 6);
        Graphics graphics = numberImage.getGraphics();
        Image digits = this.digitImage;
        if (inverted) {
            graphics.setColor(HIGHLIGHT_COLOR);
            graphics.fillRect(0, 0, 5 * maxDigits, 6);
            digits = this.digitInvImage;
        }

        for (rest = 1; rest < maxDigits; ++rest) {
            graphics.setClip((maxDigits - rest) * 5 + 1, 0, 4, 6);
            graphics.drawImage(digits, (maxDigits - rest) * 5 + 1 - value % 10 * 4, 0, Graphics.TOP | Graphics.LEFT);
            value /= 10;
        }

        graphics.setClip(1, 0, 4, 6);
        graphics.drawImage(digits, 1 - value * 4, 0, Graphics.TOP | Graphics.LEFT);
        return numberImage;
    }

    /**
     * Moves the clock only while alive and outside a tally, and draws the phase as a two-digit
     * inverted label on the ground row. On phases that are multiples of 3 the label skips every
     * third frame until it is within x 50, so it blinks.
     */
    private void drawTimer(Graphics graphics) {
        if (this.hitState == -1 && !this.showingSplash) {
            this.clockX -= 2;
            if (this.clockX < -20) {
                this.clockX = CLOCK_MAX;
            }
        }

        graphics.setClip(this.clockX, this.viewHeight - 8, this.viewWidth, 10);
        if (this.phaseCounter % 3 > 0 || this.frameCounter % 3 > 0 || this.clockX < 50) {
            graphics.drawImage(this.renderNumber(this.phaseCounter, 2, true), this.clockX, this.viewHeight - 8, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Shows the crash. destroyedImages[animFrame / 2] gives frames 0..3 for animFrame 0..7, and
     * animFrame advances every third frame, so the crash lasts about 21 frames before updateFrame
     * takes over. After a mine crash (hitState 6), the mine's column in the terrain buffer is
     * overdrawn with mine frames 1..3 while animFrame is 0..2.
     */
    private void drawDestroyedBuggy(Graphics graphics) {
        graphics.setClip(this.buggyX, this.buggyY - 11, 21, 11);
        graphics.drawImage(this.destroyedImages[this.animFrame / 2], this.buggyX, this.buggyY - 11, Graphics.TOP | Graphics.LEFT);
        if (this.hitState == 6) {
            // Converts a ring column to buffer x as column * 12 + world phase - buffer shift,
            // wrapped by 168 when the result falls before the start of the buffer.
            int hitX = this.hitColumn * 12 + this.scrollOffset - this.bufferOffset;
            if (hitX < 0) {
                hitX = 168 + hitX;
            }

            if (this.animFrame < 3) {
                this.terrainGraphics.drawImage(this.mineImages[this.animFrame + 1], hitX, 7, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (this.frameCounter % 3 == 0 && this.animFrame < 7) {
            ++this.animFrame;
        }

    }

    /**
     * Plays the four-frame wreck of a shot rock from the rock strip, 12 px per frame, in a 12 x 8
     * clip on the sky row. The wreck moves 2 px left per frame with the terrain and advances its
     * frame every second frame. After frame 3 the entry is removed and the index stepped back so
     * the next entry is not skipped; during a crash the wreck is drawn but frozen.
     */
    private void drawRockHits(Graphics graphics) {
        for (int idx = 0; idx < this.rockHits.size(); ++idx) {
            int hitX = (Integer) this.rockHits.elementAt(idx) / 1000;
            int hitFrame = (Integer) this.rockHits.elementAt(idx) % 1000;
            graphics.setClip(hitX, this.viewHeight - 18, 12, 8);
            graphics.drawImage(this.rockImage, hitX - hitFrame * 12, this.viewHeight - 18, Graphics.TOP | Graphics.LEFT);
            if (this.hitState == -1) {
                if (hitFrame < 3) {
                    if (this.frameCounter % 2 == 0) {
                        ++hitFrame;
                    }

                    this.rockHits.setElementAt(new Integer((hitX - 2) * 1000 + hitFrame), idx);
                } else {
                    this.rockHits.removeElementAt(idx);
                    --idx;
                }
            }
        }

    }

    /**
     * Same wreck animation as drawRockHits, using the tank strip.
     */
    private void drawTankHits(Graphics graphics) {
        for (int idx = 0; idx < this.tankHits.size(); ++idx) {
            int hitX = (Integer) this.tankHits.elementAt(idx) / 1000;
            int hitFrame = (Integer) this.tankHits.elementAt(idx) % 1000;
            graphics.setClip(hitX, this.viewHeight - 18, 12, 8);
            graphics.drawImage(this.tankImage, hitX - hitFrame * 12, this.viewHeight - 18, Graphics.TOP | Graphics.LEFT);
            if (this.hitState == -1) {
                if (hitFrame < 3) {
                    if (this.frameCounter % 2 == 0) {
                        ++hitFrame;
                    }

                    this.tankHits.setElementAt(new Integer((hitX - 2) * 1000 + hitFrame), idx);
                } else {
                    this.tankHits.removeElementAt(idx);
                    --idx;
                }
            }
        }

    }

    /**
     * Places the chassis and three wheels over the terrain, settles landings, awards clearance
     * points and detects driving into obstacles. The chassis y comes from the first matching case:
     * landing bounce, the landing frame itself, mid-air, or resting on the three wheel columns.
     */
    private void drawChassis(Graphics graphics) {
        int wheelX = this.buggyX;
        // Wheel contact points lie 3, 11 and 20 px into the 21 px buggy. Each is mapped to a
        // terrain column in world phase and wrapped into the 14-column ring.
        this.leftWheelIdx = (wheelX + 3 - this.scrollOffset) / 12 % this.terrainHeights.length;
        this.midWheelIdx = (wheelX + 11 - this.scrollOffset) / 12 % this.terrainHeights.length;
        this.rightWheelIdx = (wheelX + 20 - this.scrollOffset) / 12 % this.terrainHeights.length;
        int chassisDrawY;
        // The chassis is drawn at buggyY - 9 on the landing frame, then 13, 12 and 11 px above
        // buggyY as landingTimer counts 2, 1 and 0: a short squash and rebound.
        if (this.landingTimer > 0) {
            --this.landingTimer;
            chassisDrawY = this.buggyY - 11 - this.landingTimer;
            // Points are given once per landing, on the frame landingTimer drops to 2, if
            // hitColumn still holds an obstacle code. A rock or tank already shot has been reset
            // to 0 and gives nothing.
            if (this.landingTimer == 2 && -this.terrainHeights[this.hitColumn] > 4) {
                switch (-this.terrainHeights[this.hitColumn]) {
                    case 5:
                        this.levelScore += HOLE_SCORE;
                        break;
                    case 6:
                        this.levelScore += MINE_SCORE;
                        break;
                    case 7:
                        this.levelScore += 250;
                        break;
                    case 8:
                        this.levelScore += 50;
                        break;
                    case 9:
                        this.levelScore += 70;
                        break;
                    default:
                        break;
                }
            }
        } else if (this.landed && this.buggyY == 112) {
            chassisDrawY = this.buggyY - 9;
            this.ready = true;
            this.jumping = false;
            this.falling = false;
            this.landed = false;
            this.landingTimer = 3;
        } else if (this.jumping) {
            chassisDrawY = this.buggyY - 13;
        } else {
            // The resting height is the mean of the three column heights, rounded to nearest.
            // Heights 2, 1, 2 sum to 5, and 5 % 3 = 2 rounds up to 2; heights 1, 1, 2 sum to 4 and
            // give 1.
            this.bounce = this.terrainHeights[this.leftWheelIdx] + this.terrainHeights[this.midWheelIdx] + this.terrainHeights[this.rightWheelIdx];
            this.bounce = this.bounce % 3 > 1 ? this.bounce / 3 + 1 : this.bounce / 3;
            chassisDrawY = this.buggyY - 11 - this.bounce;
        }

        int leftOff = -this.terrainHeights[this.leftWheelIdx];
        int midOff = -this.terrainHeights[this.midWheelIdx];
        int rightOff = -this.terrainHeights[this.rightWheelIdx];
        // The left wheel takes precedence over the middle one, and the middle over the right. If
        // no wheel is over an obstacle, hitColumn keeps its last value.
        if (leftOff > 4) {
            this.hitColumn = this.leftWheelIdx;
        } else if (midOff > 4) {
            this.hitColumn = this.midWheelIdx;
        } else if (rightOff > 4) {
            this.hitColumn = this.rightWheelIdx;
        }

        // Look for an obstacle code (5..9) under any wheel
        for (int kind = 5; kind <= 9; ++kind) {
            if (leftOff == kind || midOff == kind || rightOff == kind) {
                // Holes, rocks and tanks are crashes on contact whenever the buggy is on the
                // ground. A mine is a crash only at normal or higher speed (frameDelayMs <= 50) or
                // while a shot is in flight. It also counts on the landing frame of a jump
                // (landingTimer 3) and on a landing in mid-fall.
                if (!this.jumping && (kind == 5 || kind == 8 || kind == 9 || kind == 6 && (BuggyGameCanvas.frameDelayMs <= BuggyGameCanvas.FRAME_PERIOD_MS || this.shotInFlight)) || kind == 6 && this.landingTimer == 3 || this.jumping && kind == 6 && this.landed) {
                    this.hitState = kind;
                }

                // A wheel over an obstacle is drawn at offset 0 while wheels on raised ground keep
                // their lift, and the chassis drops to its base height.
                leftOff = Math.min(leftOff, 0);
                midOff = Math.min(midOff, 0);
                rightOff = Math.min(rightOff, 0);
                chassisDrawY = this.buggyY - 11;
                break;
            }
        }

        // In the air the wheels ignore the terrain: they sit level with the body on the way up and
        // 1 px higher while falling.
        if (this.falling) {
            leftOff = -1;
            midOff = -1;
            rightOff = -1;
        } else if (this.jumping) {
            leftOff = 0;
            midOff = 0;
            rightOff = 0;
        }

        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(this.chassisImage, wheelX + 1, chassisDrawY, Graphics.TOP | Graphics.LEFT);
        // A wheel's y is buggyY - 5 + offset, and the offset is minus the column height, so a
        // column 2 high lifts its wheel 2 px. The wheels are 7 and then 8 px apart.
        int leftWheelY = this.buggyY - 5 + leftOff;
        graphics.drawImage(this.wheelImage, wheelX, leftWheelY, Graphics.TOP | Graphics.LEFT);
        wheelX += 7;
        int midWheelY = this.buggyY - 5 + midOff;
        graphics.drawImage(this.wheelImage, wheelX, midWheelY, Graphics.TOP | Graphics.LEFT);
        wheelX += 8;
        int rightWheelY = this.buggyY - 5 + rightOff;
        graphics.drawImage(this.wheelImage, wheelX, rightWheelY, Graphics.TOP | Graphics.LEFT);
        // A shot takes its start point from the rear wheel position on the frame the fire key is
        // first seen. readyToFire blocks a second shot until this one ends.
        if (this.shotInFlight && this.readyToFire) {
            // The shot starts at x buggyX + 21. At rest on flat ground shotY is about 105, above
            // the 102 needed to hit rocks and tanks. A shot fired at the top of a jump (buggyY 97,
            // chassis y 84) starts at 88 and passes over them.
            this.shotX = wheelX + 6;
            this.shotY = chassisDrawY + 4;
            this.readyToFire = false;
        }

    }

    /**
     * Moves, draws and retires both enemy kinds. A flying enemy (state 0) takes its position from
     * the wave tables and writes it back into its packed entry, which is where updateShot reads
     * it. States 1..3 show images 2..4 at the stored position and advance every third frame, and
     * state 4 is removed. During a crash, flying enemies stay at their stored position with frame
     * 0.
     */
    private void drawBombers(Graphics graphics) {
        int x;
        int y;
        int frameIdx;
        if (this.bombers != null) {
            for (int idx = 0; idx < this.bombers.size(); ++idx) {
                int id = (Integer) this.bombers.elementAt(idx) / 10000000;
                int state = (Integer) this.bombers.elementAt(idx) % 10000000 / 1000000;
                if (state == 0) {
                    if (this.hitState == -1) {
                        x = this.bomberWaveX[(this.frameCounter / 2 + id * this.bomberWaveX.length / (this.bomberCounts[this.bomberLevelIdx] + 1)) % this.bomberWaveX.length] + id;
                        y = this.bomberWaveY[(this.frameCounter / 2 + id * this.bomberWaveX.length / (this.bomberCounts[this.bomberLevelIdx] + 1)) % this.bomberWaveX.length] + ROW_OFFSET;
                        frameIdx = this.frameCounter % 10 / 5;
                        this.bombers.setElementAt(new Integer(id * 10000000 + x * 1000 + y), idx);
                        // Only the first live enemy drops bombs: once every 40 frames, and only
                        // while it is roughly above the buggy (x within buggyX-5..buggyX+23).
                        if (this.frameCounter % 40 == 0 && idx == 0 && x > this.buggyX - 5 && x < this.buggyX + 23) {
                            // The bomb starts 3 px right of the bomber's x and 7 px below its y.
                            // Bombs are drawn with their bottom at y, so the bomb's image top
                            // lines up with the bomber's y.
                            this.bombs.addElement(new Integer((x + 3) * 1000 + y + 7));
                        }
                    } else {
                        x = (Integer) this.bombers.elementAt(idx) % 1000000 / 1000;
                        y = (Integer) this.bombers.elementAt(idx) % 1000;
                        frameIdx = 0;
                    }

                    graphics.setClip(0, 0, 128, 128);
                    graphics.drawImage(this.bomberImages[frameIdx], x, y, Graphics.TOP | Graphics.LEFT);
                } else if (state < 4) {
                    x = (Integer) this.bombers.elementAt(idx) % 1000000 / 1000;
                    y = (Integer) this.bombers.elementAt(idx) % 1000;
                    graphics.setClip(0, 0, 128, 128);
                    graphics.drawImage(this.bomberImages[state + 1], x, y, Graphics.TOP | Graphics.LEFT);
                    if (this.frameCounter % 3 == 0 && this.hitState == -1) {
                        ++state;
                        this.bombers.setElementAt(new Integer(id * 10000000 + state * 1000000 + x * 1000 + y), idx);
                    }
                } else if (state == 4 && this.hitState == -1) {
                    this.bombers.removeElementAt(idx);
                    --idx;
                }
            }
        }

        if (this.granaders != null) {
            for (int idx = 0; idx < this.granaders.size(); ++idx) {
                int id = (Integer) this.granaders.elementAt(idx) / 10000000;
                int state = (Integer) this.granaders.elementAt(idx) % 10000000 / 1000000;
                if (state == 0) {
                    if (this.hitState == -1) {
                        x = this.granaderWaveX[(this.frameCounter / 2 + id * this.granaderWaveX.length / (this.granaderCounts[this.granaderLevelIdx] + 1)) % this.granaderWaveX.length];
                        y = this.granaderWaveY[(this.frameCounter / 2 + id * this.granaderWaveX.length / (this.granaderCounts[this.granaderLevelIdx] + 1)) % this.granaderWaveX.length] + ROW_OFFSET;
                        frameIdx = this.frameCounter % 10 / 5;
                        this.granaders.setElementAt(new Integer(id * 10000000 + x * 1000 + y), idx);
                        // Granaders drop a granule only from index 0, every 30 frames, and only
                        // when past x 30 and in the top 10 px of the flight band (y < 55 = 45 +
                        // 10).
                        if (this.frameCounter % 30 == 0 && idx == 0 && x > 30 && y < 55) {
                            this.granules.addElement(new Integer((x + 3) * 1000 + y + 7));
                        }
                    } else {
                        x = (Integer) this.granaders.elementAt(idx) % 1000000 / 1000;
                        y = (Integer) this.granaders.elementAt(idx) % 1000;
                        frameIdx = 0;
                    }

                    graphics.setClip(0, 0, 128, 128);
                    graphics.drawImage(this.granaderImages[frameIdx], x, y, Graphics.TOP | Graphics.LEFT);
                } else if (state < 4) {
                    x = (Integer) this.granaders.elementAt(idx) % 1000000 / 1000;
                    y = (Integer) this.granaders.elementAt(idx) % 1000;
                    graphics.setClip(0, 0, 128, 128);
                    graphics.drawImage(this.granaderImages[state + 1], x, y, Graphics.TOP | Graphics.LEFT);
                    if (this.frameCounter % 3 == 0 && this.hitState == -1) {
                        ++state;
                        this.granaders.setElementAt(new Integer(id * 10000000 + state * 1000000 + x * 1000 + y), idx);
                    }
                } else if (state == 4 && this.hitState == -1) {
                    this.granaders.removeElementAt(idx);
                    --idx;
                }
            }
        }

    }

    /**
     * Advances, draws and retires bombs and granules. A bomb falls 1 px per frame straight down to
     * y 112, then stays on the ground at y 112, 113 and 114 for four frames each, moving 2 px left
     * per frame with the terrain. It is removed at y 115 or when x drops below 2.
     */
    private void drawBombs(Graphics graphics) {
        // Bomb entries are packed as landFrame * 1000000 + x * 1000 + y
        for (int idx = 0; idx < this.bombs.size(); ++idx) {
            int landFrame = (Integer) this.bombs.elementAt(idx) / 1000000;
            int bx = (Integer) this.bombs.elementAt(idx) % 1000000 / 1000;
            int by = (Integer) this.bombs.elementAt(idx) % 1000;
            // The buggy's hit box has three bands: a lower one at each 2-3 px edge and a taller one
            // over the 15 px middle. A bomb inside any band sets hitState 0, and the bomb stays in
            // the list.
            if (by >= this.buggyY - 8 && by <= this.buggyY - 2 && bx >= this.buggyX - 2 && bx < this.buggyX + 2) {
                this.hitState = 0;
            } else if (by >= this.buggyY - 10 && by <= this.buggyY - 2 && bx >= this.buggyX + 2 && bx < this.buggyX + 17) {
                this.hitState = 0;
            } else if (by >= this.buggyY - 8 && by <= this.buggyY - 2 && bx >= this.buggyX + 17 && bx <= this.buggyX + 19) {
                this.hitState = 0;
            } else if (by < 112) {
                int frameIdx;
                if (this.hitState == -1 && !this.showingSplash) {
                    this.bombs.setElementAt(new Integer(bx * 1000 + by + 1), idx);
                    frameIdx = this.frameCounter % 6 / 3;
                } else {
                    frameIdx = 0;
                }

                graphics.setClip(0, 0, 128, 128);
                graphics.drawImage(this.bombImages[frameIdx], bx, by - 7, Graphics.TOP | Graphics.LEFT);
            } else if (by < 115 && bx >= 2) {
                if (this.hitState == -1) {
                    bx -= 2;
                    if (landFrame == 3) {
                        // On the fourth ground frame the bomb steps to the next y and landFrame
                        // restarts at 0, because landFrame is left out of the packed value.
                        this.bombs.setElementAt(new Integer(bx * 1000 + by + 1), idx);
                    } else {
                        this.bombs.setElementAt(new Integer(++landFrame * 1000000 + bx * 1000 + by), idx);
                    }
                }

                graphics.setClip(bx, 104, 6, 7);
                graphics.drawImage(this.bombImages[by - ROW_OFFSET - 65], bx, 104, Graphics.TOP | Graphics.LEFT);
            } else if ((by == 115 || bx < 2) && this.hitState == -1) {
                this.bombs.removeElementAt(idx);
                --idx;
            }
        }

        // A granule flies down and to the right, 1 px on each axis per frame, until y 112. It then
        // plays ground frames at y 112, 114 and 116, and at y 118 it is removed.
        for (int idx = 0; idx < this.granules.size(); ++idx) {
            int gx = (Integer) this.granules.elementAt(idx) / 1000;
            int gy = (Integer) this.granules.elementAt(idx) % 1000;
            if (gy < 112) {
                int frameIdx;
                if (this.hitState == -1 && !this.showingSplash) {
                    this.granules.setElementAt(new Integer((gx + 1) * 1000 + gy + 1), idx);
                    frameIdx = this.frameCounter % 4 / 2;
                } else {
                    frameIdx = 0;
                }

                // Draw the round granule shape piece by piece
                graphics.setClip(gx, gy - 6, 1, 2);
                graphics.drawImage(this.granuleImages[frameIdx], gx, gy - 6, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(gx + 4, gy - 6, 2, 1);
                graphics.drawImage(this.granuleImages[frameIdx], gx, gy - 6, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(gx, gy - 1, 2, 1);
                graphics.drawImage(this.granuleImages[frameIdx], gx, gy - 6, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(gx + 5, gy - 2, 1, 2);
                graphics.drawImage(this.granuleImages[frameIdx], gx, gy - 6, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(gx + 1, gy - 5, 4, 4);
                graphics.drawImage(this.granuleImages[frameIdx], gx, gy - 6, Graphics.TOP | Graphics.LEFT);
            } else if (gy < 118 && gx >= 2) {
                if (this.hitState == -1) {
                    gx -= 2;
                    // x is stored 1 px right of the drawn position, so on the ground the granule
                    // drifts 1 px left per frame while y moves 2.
                    this.granules.setElementAt(new Integer((gx + 1) * 1000 + gy + 2), idx);
                }

                graphics.setClip(gx, gy - 5, 6, 6);
                graphics.drawImage(this.granuleImages[(gy - ROW_OFFSET - 63) / 2], gx, gy - 5, Graphics.TOP | Graphics.LEFT);
            } else if ((gy == 118 || gx < 2) && this.hitState == -1) {
                // The granule leaves a hole in the ground
                this.granules.removeElementAt(idx);
                // The landing column becomes a hole (-5), so the buggy can later crash into it. The
                // tile index uses scrollOffset, while the redraw position uses bufferOffset,
                // because the first is world phase and the second is the buffer's screen shift.
                this.terrainHeights[(gx - 2 - this.scrollOffset) / 12 % this.terrainHeights.length] = -5;
                // The sky rows above the hole's cell are cleared before the hole sprite goes in at
                // y 6.
                this.terrainGraphics.setColor(SKY_COLOR);
                this.terrainGraphics.fillRect((gx - 2 - this.bufferOffset) / 12 * 12, 0, 12, 6);
                this.terrainGraphics.drawImage(this.holeImage, (gx - 2 - this.bufferOffset) / 12 * 12, 6, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the tank's aim line as two short black segments at y 106 and 107 and checks it against
     * the buggy. On a hit it moves to -7, so paint stops drawing it, and sets hitState 0;
     * otherwise it advances only while alive. A jump lifts buggyY to 104 on its first frame, which
     * fails the > 106 test, so the line passes under a jumping buggy.
     */
    private void drawAimLine(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        // The aim line hits the buggy only while the buggy is on the ground (buggyY > 106) and the
        // line is within buggyX+3..buggyX+20. It moves left 3 and 4 px on alternate frames, 3.5 px
        // per frame on average.
        graphics.drawLine(this.aimX + 1, 106, this.aimX - 5, 106);
        graphics.drawLine(this.aimX, 107, this.aimX - 6, 107);
        if (this.aimX < this.buggyX + 20 && this.aimX > this.buggyX + 3 && this.buggyY > 106) {
            this.aimX = -7;
            this.hitState = 0;
        } else if (this.hitState == -1) {
            if (this.frameCounter % 2 == 0) {
                this.aimX -= 3;
            } else {
                this.aimX -= 4;
            }
        }

    }

    /**
     * Moves and draws missiles of two kinds, told apart by the millions digit. Kind 0 creeps left
     * 2 px per frame and, once x < 110, rises 1 px on two of every three frames. Kind 1 flies
     * right 3 px per frame and is removed past viewWidth. A kind 0 missile past x -6 and above y
     * 34 is replaced by entry 1000104, a kind 1 missile at x -60, y 104.
     */
    private void drawMissiles(Graphics graphics) {
        if (this.missiles != null) {
            for (int idx = 0; idx < this.missiles.size(); ++idx) {
                Object entry = this.missiles.elementAt(idx);
                if (entry != null) {
                    int kind = (Integer) entry / 1000000 == 0 ? 0 : 1;
                    // x is stored with +60 so negative screen positions still pack. The spawn
                    // value 195112 decodes to kind 0, x 135, y 112.
                    int mx = (Integer) entry % 1000000 / 1000 - 60;
                    int my = (Integer) entry % 1000;
                    // The hit box differs by kind. A ground missile hits within buggyX-6..buggyX+18
                    // with a 22 px height band. A horizontal one hits within buggyX-11..buggyX+18
                    // with a 17 px band.
                    if (kind == 0 && mx < this.buggyX + 18 && mx > this.buggyX - 6 && my + 22 > this.buggyY && my < this.buggyY) {
                        this.missiles.removeElementAt(idx);
                        this.hitState = 0;
                    } else if (kind != 0 && mx < this.buggyX + 18 && mx > this.buggyX - 11 && my + 17 > this.buggyY && my < this.buggyY) {
                        this.missiles.removeElementAt(idx);
                        this.hitState = 0;
                    } else if (mx < -6 && my < 34) {
                        this.missiles.setElementAt(new Integer(1000104), idx);
                    } else if (this.hitState == -1) {
                        if (kind != 0) {
                            graphics.setClip(0, 0, 128, 128);
                            graphics.drawImage(this.missileHorzImage, mx, my, Graphics.TOP | Graphics.LEFT);
                            mx += 3;
                            if (mx > this.viewWidth) {
                                this.missiles.removeElementAt(idx);
                            } else {
                                this.missiles.setElementAt(new Integer(1060000 + mx * 1000 + my), idx);
                            }
                        } else {
                            graphics.setClip(0, 0, 128, 128);
                            graphics.drawImage(this.missileImage, mx, my, Graphics.TOP | Graphics.LEFT);
                            mx -= 2;
                            if (this.frameCounter % 3 > 0 && mx < 110) {
                                --my;
                            }

                            this.missiles.setElementAt(new Integer(60000 + mx * 1000 + my), idx);
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs one frame of a shot: a ground flame moving right 7 px per fire frame from shotX, plus
     * three 3 px dashes rising above the buggy. The flame can destroy a rock or tank under either
     * of its ends, or cut the aim line; the dashes can hit one flying bomber and one flying
     * granader per frame. fireFrame advances every third frame, and the shot ends after the last
     * fire image, or at once when the flame hits something.
     */
    private void updateShot(Graphics graphics) {
        int fireX = this.shotX + this.fireFrame * 7;
        // tileA and tileB are the ring columns under the flame's left edge and 8 px further right,
        // found with the same world-phase mapping as the wheels.
        int tileA = (fireX - this.scrollOffset) / 12 % this.terrainHeights.length;
        int tileB = (fireX + 8 - this.scrollOffset) / 12 % this.terrainHeights.length;
        // Shots that reach near ground (shotY > 102) destroy a rock (-8) or tank (-9) under either
        // edge of the shot. The column is cleared to flat ground 0, and a wreck animation is
        // queued at its buffer x minus 2.
        if (this.shotY > 102 && this.terrainHeights[tileA] < -7) {
            int hitX = tileA * 12 + this.scrollOffset - this.bufferOffset;
            if (hitX < 0) {
                hitX = 168 + hitX;
            }

            // Only the 8 sky rows are cleared, so the block tile at row 8 stays, and height 0
            // makes the column flat ground.
            this.terrainGraphics.setColor(SKY_COLOR);
            this.terrainGraphics.fillRect(hitX, 0, 12, 8);
            if (this.terrainHeights[tileA] == -8) {
                // Wreck entries store screen x (buffer x plus bufferOffset) minus 2, because
                // drawRockHits and drawTankHits draw in screen coordinates.
                this.rockHits.addElement(new Integer((hitX + this.bufferOffset - 2) * 1000));
                this.levelScore += FIRE_SCORE;
            } else if (this.terrainHeights[tileA] == -9) {
                this.tankHits.addElement(new Integer((hitX + this.bufferOffset - 2) * 1000));
                this.levelScore += TANK_SCORE;
            }

            this.terrainHeights[tileA] = 0;
            this.fireFrame = 0;
            this.shotInFlight = false;
            this.readyToFire = true;
        } else if (this.shotY > 102 && this.terrainHeights[tileB] < -7) {
            int hitX = tileB * 12 + this.scrollOffset - this.bufferOffset;
            if (hitX < 0) {
                hitX = 168 + hitX;
            }

            this.terrainGraphics.setColor(SKY_COLOR);
            this.terrainGraphics.fillRect(hitX, 0, 12, 8);
            if (this.terrainHeights[tileB] == -8) {
                this.rockHits.addElement(new Integer((hitX + this.bufferOffset - 2) * 1000));
                this.levelScore += FIRE_SCORE;
            } else if (this.terrainHeights[tileB] == -9) {
                this.tankHits.addElement(new Integer((hitX + this.bufferOffset - 2) * 1000));
                this.levelScore += TANK_SCORE;
            }

            this.terrainHeights[tileB] = 0;
            this.fireFrame = 0;
            this.shotInFlight = false;
            this.readyToFire = true;
        } else if (fireX + 13 >= this.aimX && fireX <= this.aimX && this.shotY >= 102 && this.shotY <= 107) {
            this.aimX = -5;
            this.fireFrame = 0;
            this.shotInFlight = false;
            this.readyToFire = true;
            this.levelScore += 50;
        } else {
            graphics.setClip(0, 0, 128, 128);
            graphics.drawImage(this.fireImages[this.fireFrame], fireX, this.shotY, Graphics.TOP | Graphics.LEFT);
        }

        // Shots lean against the direction the buggy moved since the last frame
        int dir = 0;
        // dir is +1 when the buggy moved left since the previous shot frame and -1 when it moved
        // right. Each higher dash is shifted one more pixel, so the third sits 3 px over.
        if (this.buggyX < this.prevBuggyX) {
            dir = 1;
        } else if (this.buggyX > this.prevBuggyX) {
            dir = -1;
        }

        int idx;
        Object entry;
        int id;
        int bx;
        int by;
        if (this.bombers != null) {
            for (idx = 0; idx < this.bombers.size(); ++idx) {
                entry = this.bombers.elementAt(idx);
                if (entry != null && (Integer) entry % 10000000 / 1000000 == 0) {
                    id = (Integer) entry / 10000000;
                    bx = (Integer) entry % 1000000 / 1000;
                    by = (Integer) entry % 1000;
                    // Dash k (1..3) hits an enemy whose x is within buggyX + k * dir - 3 .. buggyX
                    // + k * dir + 2 and whose y lies strictly between buggyY - 10k - 13 - 21 *
                    // fireFrame and buggyY - 10k - 10 - 21 * fireFrame. For example, with buggyY
                    // 112 and fireFrame 1, dash 3 hits enemies at y 49 or 50; enemy y only spans
                    // 45..59.
                    if (this.buggyX + 2 + dir >= bx && this.buggyX + dir <= bx + 3 && this.buggyY - 20 - this.fireFrame * 21 > by && this.buggyY - 23 - this.fireFrame * 21 < by) {
                        this.bombers.setElementAt(new Integer(id * 10000000 + 1000000 + bx * 1000 + by), idx);
                        this.levelScore += DIRECT_HIT_SCORE;
                        break;
                    }

                    if (this.buggyX + 2 + 2 * dir >= bx && this.buggyX + 2 * dir <= bx + 3 && this.buggyY - 30 - this.fireFrame * 21 > by && this.buggyY - 33 - this.fireFrame * 21 < by) {
                        this.bombers.setElementAt(new Integer(id * 10000000 + 1000000 + bx * 1000 + by), idx);
                        this.levelScore += DIRECT_HIT_SCORE;
                        break;
                    }

                    if (this.buggyX + 2 + 3 * dir >= bx && this.buggyX + 3 * dir <= bx + 3 && this.buggyY - 40 - this.fireFrame * 21 > by && this.buggyY - 43 - this.fireFrame * 21 < by) {
                        this.bombers.setElementAt(new Integer(id * 10000000 + 1000000 + bx * 1000 + by), idx);
                        this.levelScore += DIRECT_HIT_SCORE;
                        break;
                    }
                }
            }
        }

        if (this.granaders != null) {
            for (idx = 0; idx < this.granaders.size(); ++idx) {
                entry = this.granaders.elementAt(idx);
                if (entry != null && (Integer) entry % 10000000 / 1000000 == 0) {
                    id = (Integer) entry / 10000000;
                    bx = (Integer) entry % 1000000 / 1000;
                    by = (Integer) entry % 1000;
                    if (this.buggyX + 2 + dir >= bx && this.buggyX + dir <= bx + 3 && this.buggyY - 20 - this.fireFrame * 21 > by && this.buggyY - 23 - this.fireFrame * 21 < by) {
                        this.granaders.setElementAt(new Integer(id * 10000000 + 1000000 + bx * 1000 + by), idx);
                        this.levelScore += GRANADER_HIT_SCORE;
                        break;
                    }

                    if (this.buggyX + 2 + 2 * dir >= bx && this.buggyX + 2 * dir <= bx + 3 && this.buggyY - 30 - this.fireFrame * 21 > by && this.buggyY - 33 - this.fireFrame * 21 < by) {
                        this.granaders.setElementAt(new Integer(id * 10000000 + 1000000 + bx * 1000 + by), idx);
                        this.levelScore += GRANADER_HIT_SCORE;
                        break;
                    }

                    if (this.buggyX + 2 + 3 * dir >= bx && this.buggyX + 3 * dir <= bx + 3 && this.buggyY - 40 - this.fireFrame * 21 > by && this.buggyY - 43 - this.fireFrame * 21 < by) {
                        this.granaders.setElementAt(new Integer(id * 10000000 + 1000000 + bx * 1000 + by), idx);
                        this.levelScore += GRANADER_HIT_SCORE;
                        break;
                    }
                }
            }
        }

        // The dashes are clipped to the playfield below the score panel, y 45..123.
        graphics.setClip(0, ROW_OFFSET, this.viewWidth, 79);
        graphics.setColor(LINE_COLOR);
        // With buggyY 112 and fireFrame 0 the dash tops are at y 92, 82 and 72, and each rises 21
        // px per fire frame.
        graphics.drawLine(this.buggyX + 7 + dir, this.buggyY - 20 - this.fireFrame * 21, this.buggyX + 7 + dir, this.buggyY - 17 - this.fireFrame * 21);
        graphics.drawLine(this.buggyX + 7 + 2 * dir, this.buggyY - 30 - this.fireFrame * 21, this.buggyX + 7 + 2 * dir, this.buggyY - 27 - this.fireFrame * 21);
        graphics.drawLine(this.buggyX + 7 + 3 * dir, this.buggyY - 40 - this.fireFrame * 21, this.buggyX + 7 + 3 * dir, this.buggyY - 37 - this.fireFrame * 21);
        this.prevBuggyX = this.buggyX;
        // The last fire frame is fireImages.length - 1 = 3, so a shot that hits nothing lasts
        // about 12 frames.
        if (!this.readyToFire && this.frameCounter % 3 == 0) {
            ++this.fireFrame;
            if (this.fireFrame == this.fireImages.length) {
                this.fireFrame = 0;
                this.shotInFlight = false;
                this.readyToFire = true;
            }
        }

    }

    /**
     * Drops every image, buffer and vector so they can be collected when the game is left.
     * Afterwards terrain is null, so paint shows only the loading text; initialize recreates all
     * of them for a new game.
     */
    private void releaseImages() {
        this.background = null;
        this.blockImage = null;
        this.bombImages = null;
        this.bombs = null;
        this.bombers = null;
        this.bomberImages = null;
        this.chassisImage = null;
        this.digitImage = null;
        this.digitInvImage = null;
        this.destroyedImages = null;
        this.fireImages = null;
        this.terrainGraphics = null;
        this.playfieldGraphics = null;
        this.granules = null;
        this.granaders = null;
        this.granuleImages = null;
        this.granaderImages = null;
        this.holeImage = null;
        this.missImage = null;
        this.missileImage = null;
        this.missileHorzImage = null;
        this.mineImages = null;
        this.missiles = null;
        this.scoreImage = null;
        this.playfield = null;
        this.terrain = null;
        this.progressImage = null;
        this.tickImage = null;
        this.random = null;
        this.rockImage = null;
        this.rockHits = null;
        this.tankImage = null;
        this.tankHits = null;
        this.wheelImage = null;
        System.gc();
    }

    /**
     * Resets the buggy, shots, enemies, speed and terrain, resumes the spawn indices from the last
     * checkpoint and sets tickCount to startTick, then shows the fresh level for one second before
     * play goes on. Callers here pass 0 for a new game, savedTicks after a lost life and the
     * current tickCount after a tally. It needs initialize to have created random, the buffers and
     * the sprites.
     */
    private void restartLevel(int startTick) {
        try {
            this.frameCounter = 0;
            this.fireFrame = 0;
            this.fallSpeed = 0;
            this.playfieldScrollX = 0;
            this.animFrame = 0;
            // levelScore is dropped, so points gained since the last checkpoint are lost together
            // with the life.
            this.levelScore = 0;
            // The buggy starts at 18% of the view width: 132 * 18 / 100 = 23.
            this.buggyX = this.viewWidth * 18 / 100;
            this.prevBuggyX = this.viewWidth * 18 / 100;
            this.buggyY = 112;
            this.holeIdx = this.savedHoleIdx;
            this.mineIdx = this.savedMineIdx;
            this.rockIdx = this.savedRockIdx;
            this.tankIdx = this.savedTankIdx;
            this.missileIdx = this.savedMissileIdx;
            this.bomberLevelIdx = this.savedBomberIdx;
            this.granaderLevelIdx = this.savedGranaderIdx;
            this.tickCount = startTick;
            this.hitState = -1;
            this.aimX = 0;
            this.clockX = CLOCK_MAX;
            this.speedStep = 15;
            this.bombs = null;
            this.granules = null;
            this.missiles = null;
            this.rockHits = null;
            this.tankHits = null;
            this.terrainHeights = null;
            System.gc();
            this.bombs = new Vector(4, 4);
            this.granules = new Vector(4, 4);
            this.missiles = new Vector(4, 4);
            this.rockHits = new Vector(2, 2);
            this.tankHits = new Vector(2, 2);
            this.terrainHeights = new int[14];
            this.bombers = null;
            this.granaders = null;
            this.showingSplash = false;
            this.bonusPending = false;
            this.falling = false;
            this.jumping = false;
            this.ready = true;
            this.landed = false;
            this.shotInFlight = false;
            // Speed is reset to the neutral 50 ms delay that moveBuggy drifts toward.
            BuggyGameCanvas.frameDelayMs = BuggyGameCanvas.FRAME_PERIOD_MS;
            this.firePressed = false;
            this.readyToFire = true;
            this.jumpHeld = false;
            this.slowDownHeld = false;
            this.speedUpHeld = false;
            this.bufferOffset = 0;
            this.scrollOffset = 0;
            this.backgroundOffset = 0;
            this.wobble = 2;
            this.shift = 0;
            this.landingTimer = 0;
            this.leftWheelIdx = 0;
            this.midWheelIdx = 0;
            this.rightWheelIdx = 0;
            this.hitColumn = 0;
            this.playfieldGraphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.terrainGraphics.setColor(SKY_COLOR);
            this.terrainGraphics.fillRect(0, 0, 168, 8);
            this.terrainGraphics.setColor(GROUND_COLOR);

            // Fresh terrain for all 14 columns, using the same random walk as the refill and
            // starting from wobble 2. Obstacles appear only as the schedules reach them.
            for (int x = 0; x < 168; x += 12) {
                this.wobble += Math.abs(this.random.nextInt() % 3) - 1;
                if (this.wobble == -1 || this.wobble == 3) {
                    this.wobble = 1;
                }

                this.terrainHeights[x / 12] = this.wobble;
                this.terrainGraphics.fillRect(x, 8 - this.wobble, 12, this.wobble);
                this.terrainGraphics.drawImage(this.blockImage, x, 8, Graphics.TOP | Graphics.LEFT);
            }

            System.gc();
            // Forces an immediate repaint so the new level is visible during the one-second pause.
            this.host.repaint();
            this.host.serviceRepaints();
            Thread.sleep(1000L);
            System.gc();
            // elapsedTime is cleared only at the start of a game or after a tally, so time keeps
            // running across lost lives within a stage.
            if (this.firstRun) {
                this.elapsedTime = 0;
                this.firstRun = false;
            }

            // This moveBuggy call adds the first speedStep to elapsedTime.
            this.moveBuggy();
        } catch (Exception e) {
        }

    }

    /**
     * Blocking sequence of about 3.3 seconds. It blinks the icon of the life being lost four times
     * (200 ms on, 200 ms off), decrements lives, redraws the lives area and restarts from the last
     * checkpoint, which adds restartLevel's own one-second pause.
     */
    private void animateLoseLife() {
        try {
            Thread.sleep(500L);
            Graphics graphics = this.scoreImage.getGraphics();
            graphics.setFont(this.font);

            for (int blink = 0; blink < 4; blink++) {
                Thread.sleep(200L);
                if (this.lives >= 4) {
                    graphics.setColor(TEXT_COLOR);
                    graphics.drawString(this.lives + " x ", 107, 1, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawImage(this.chassisImage, 127, 1, Graphics.TOP | Graphics.RIGHT);
                } else {
                    // With up to 3 lives, the last icon is right-aligned at 127 - (lives - 1) *
                    // 20, and the off phase clears the 20 px cell to its left; for 3 lives that is
                    // x 67 to 87.
                    graphics.drawImage(this.chassisImage, 127 - (this.lives - 1) * 20, 1, Graphics.TOP | Graphics.RIGHT);
                }

                System.gc();
                this.host.repaint();
                this.host.serviceRepaints();
                Thread.sleep(200L);
                graphics.setColor(BACKGROUND_COLOR);
                if (this.lives >= 4) {
                    graphics.fillRect(107 - this.font.stringWidth(this.lives + " x "), 1, this.font.stringWidth(this.lives + " x "), 9);
                } else {
                    graphics.fillRect(127 - this.lives * 20, 1, 20, 9);
                }

                System.gc();
                this.host.repaint();
                this.host.serviceRepaints();
            }

            --this.lives;
            Thread.sleep(200L);
            if (this.lives < 4) {
                graphics.setColor(BACKGROUND_COLOR);
                graphics.fillRect(127 - this.lives * 20, 1, 20, 9);
                graphics.setColor(TEXT_COLOR);

                for (int i = 0; i < this.lives; i++) {
                    graphics.drawImage(this.chassisImage, 127 - i * 20, 1, Graphics.TOP | Graphics.RIGHT);
                }
            } else {
                graphics.setColor(BACKGROUND_COLOR);
                graphics.fillRect(107 - this.font.stringWidth(this.lives + " x "), 1, this.font.stringWidth(this.lives + " x "), 9);
                graphics.setColor(TEXT_COLOR);
                graphics.drawString(this.lives + " x ", 107, 1, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(this.chassisImage, 127, 1, Graphics.TOP | Graphics.RIGHT);
            }

            System.gc();
            this.host.repaint();
            this.host.serviceRepaints();
            Thread.sleep(1000L);
            this.restartLevel(this.savedTicks);
        } catch (Exception e) {
        }

    }

    /**
     * Blocking score tally at a stage checkpoint. It counts levelBonus into the total, then adds
     * 100 per second under 80 while counting the shown seconds up to 80, and grants an extra life
     * whenever a mark in SCORE_THRESHOLDS is passed along the way. Afterwards it banks the score,
     * has restartLevel clear elapsedTime and continues from the current tick, or ends the game
     * once phaseCounter has reached 6.
     */
    private void tallyLevelScore() {
        try {
            int seconds = this.elapsedTime / 15 / TICKS_PER_SECOND;
            // scoreText is the final total; it is used only to size the area cleared before each
            // redraw.
            String scoreText = "" + (this.totalScore + (this.levelBonus + Math.max(0, BONUS_TALLY_LIMIT - seconds) * REWARD_POINTS));
            Thread.sleep(700L);
            Graphics graphics = this.scoreImage.getGraphics();
            graphics.setFont(this.font);
            int textX = 127 - this.font.stringWidth(scoreText) - 5;
            int textWidth = this.font.stringWidth(scoreText) + 5;
            int digits = 1;

            int remaining;
            int offset;
            for (remaining = this.levelBonus; remaining / 10 > 0; ++digits) {
                remaining /= 10;
            }

            int place = 1;

            for (remaining = 0; remaining < digits; ++remaining) {
                place *= 10;
            }

            // Count the level score over in steps that shrink as the rest gets small
            int increment = place / 10;
            int step;
            for (step = 0; step <= this.levelBonus; step += increment) {
                graphics.setColor(BACKGROUND_COLOR);
                graphics.fillRect(textX, 12, textWidth, 32);
                graphics.setColor(TEXT_COLOR);
                graphics.drawString("" + (this.totalScore + step), 127, 12, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString("" + (this.levelBonus - step), 127, 23, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString("" + seconds, 127, 34, Graphics.TOP | Graphics.RIGHT);
                // At most one mark is passed per displayed step. If one step crosses two marks,
                // the second life comes on the next step, because the score there is still above
                // the new mark.
                if (this.totalScore + step >= Math.max(this.bonusLevel, SCORE_THRESHOLDS[Math.min(SCORE_THRESHOLDS.length - 1, this.bonusLevel)])) {
                    if (this.bonusLevel + 1 == SCORE_THRESHOLDS.length) {
                        this.bonusLevel = SCORE_THRESHOLDS[SCORE_THRESHOLDS.length - 1] + LEVEL_SCORE_STEP;
                    } else if (this.bonusLevel + 1 > SCORE_THRESHOLDS.length) {
                        this.bonusLevel += LEVEL_SCORE_STEP;
                    } else {
                        ++this.bonusLevel;
                    }

                    ++this.lives;
                    // The lives area is redrawn as in initialize: icons for up to 3 lives,
                    // otherwise a count and one icon.
                    if (this.lives <= 3) {
                        for (offset = 0; offset < this.lives; ++offset) {
                            graphics.drawImage(this.chassisImage, 127 - offset * 20, 1, Graphics.TOP | Graphics.RIGHT);
                        }
                    } else {
                        graphics.setColor(BACKGROUND_COLOR);
                        graphics.fillRect(67, 1, 66, 9);
                        graphics.drawImage(this.chassisImage, 127, 1, Graphics.TOP | Graphics.RIGHT);
                        graphics.setColor(TEXT_COLOR);
                        graphics.drawString(this.lives + " x ", 107, 1, Graphics.TOP | Graphics.RIGHT);
                    }
                }

                if (this.levelBonus - step <= increment) {
                    increment = Math.max(1, increment / 10);
                }

                System.gc();
                this.host.repaint();
                this.host.serviceRepaints();
            }

            // Seconds below 80 are counted up one at a time, each worth REWARD_POINTS. At 80 or
            // more seconds this loop does not run.
            for (step = 1; step <= BONUS_TALLY_LIMIT - seconds; ++step) {
                graphics.setColor(BACKGROUND_COLOR);
                graphics.fillRect(textX, 12, textWidth, 32);
                graphics.setColor(TEXT_COLOR);
                graphics.drawString("" + (this.totalScore + this.levelBonus + step * REWARD_POINTS), 127, 12, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString("0", 127, 23, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString("" + (seconds + step), 127, 34, Graphics.TOP | Graphics.RIGHT);
                if (this.totalScore + this.levelBonus + step * REWARD_POINTS >= Math.max(this.bonusLevel, SCORE_THRESHOLDS[Math.min(SCORE_THRESHOLDS.length - 1, this.bonusLevel)])) {
                    if (this.bonusLevel + 1 == SCORE_THRESHOLDS.length) {
                        this.bonusLevel = SCORE_THRESHOLDS[SCORE_THRESHOLDS.length - 1] + LEVEL_SCORE_STEP;
                    } else if (this.bonusLevel + 1 > SCORE_THRESHOLDS.length) {
                        this.bonusLevel += LEVEL_SCORE_STEP;
                    } else {
                        ++this.bonusLevel;
                    }

                    ++this.lives;
                    if (this.lives <= 3) {
                        for (offset = 0; offset < this.lives; ++offset) {
                            graphics.drawImage(this.chassisImage, 127 - offset * 20, 1, Graphics.TOP | Graphics.RIGHT);
                        }
                    } else {
                        graphics.setColor(BACKGROUND_COLOR);
                        graphics.fillRect(67, 1, 60, 9);
                        graphics.drawImage(this.chassisImage, 127, 1, Graphics.TOP | Graphics.RIGHT);
                        graphics.setColor(TEXT_COLOR);
                        graphics.drawString(this.lives + " x ", 107, 1, Graphics.TOP | Graphics.RIGHT);
                    }
                }

                System.gc();
                this.host.repaint();
                this.host.serviceRepaints();
            }

            this.totalScore += this.levelBonus + Math.max(0, BONUS_TALLY_LIMIT - seconds) * REWARD_POINTS;
            this.levelBonus = 0;
            this.firstRun = true;
            // A tally at phase 3 continues the course; one at phase 6 or later ends the game.
            if (this.phaseCounter < 6) {
                Thread.sleep(1000L);
                this.restartLevel(this.tickCount);
            } else {
                this.showGameOver();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Blocking end screen. It banks any points not yet banked, replaces the score panel with a
     * framed message for three seconds, releases all resources and hands control back to the host:
     * to name entry for a high score, otherwise to the menu.
     */
    private void showGameOver() {
        try {
            Thread.sleep(1000L);
            // Points not moved into totalScore by a tally are added here, such as those banked at
            // checkpoints in phases 1 and 2 and those gained since the last checkpoint.
            this.totalScore += this.levelBonus + this.levelScore;
            Graphics graphics = this.scoreImage.getGraphics();
            graphics.setFont(this.font);
            graphics.setColor(BACKGROUND_COLOR);
            graphics.fillRect(0, 0, 128, 45);
            graphics.setColor(TEXT_COLOR);
            graphics.drawRoundRect(2, 2, 124, 41, 5, 5);
            graphics.drawRoundRect(4, 4, 120, 37, 5, 5);
            // A high score is any total above the lowest stored score. The host is then sent to
            // name entry with this score recorded as the new lowest.
            if (this.totalScore > BuggyGameCanvas.lowestScore) {
                graphics.drawString("Congratulations!", 64, 11, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("Highscore", 15, 27, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + this.totalScore, 113, 27, Graphics.TOP | Graphics.RIGHT);
            } else {
                graphics.drawString("Game over!", 64, 11, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("Your score", 15, 27, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + this.totalScore, 113, 27, Graphics.TOP | Graphics.RIGHT);
            }

            System.gc();
            this.host.repaint();
            this.host.serviceRepaints();
            Thread.sleep(3000L);
            this.releaseImages();
            if (this.totalScore > BuggyGameCanvas.lowestScore) {
                this.host.nameNeedsRedraw = true;
                BuggyGameCanvas.lowestScore = this.totalScore;
                this.host.setState(BuggyGameCanvas.STATE_NAME_ENTRY);
            } else {
                this.host.lastMenuCursor = -1;
                this.host.setState(BuggyGameCanvas.STATE_MENU);
            }
        } catch (Exception e) {
        }

    }
}
