/*
 * Runs the whole game on one MIDP canvas: a thread repaints about every 80 ms, and each paint()
 * turns queued key states into this frame's new presses, then dispatches on currentScreen to a
 * routine that both draws that screen and handles its keys. setGameState is the only way screens
 * change; it resets shared animation, menu and input fields and loads what the new screen needs.
 * loadLevel builds a level one step per frame, then play runs through updateGame, paintActors and
 * updateState over a pool of 200 Actor shells and the 8-by-7 Actor.board grid. Progress, score and
 * a five-entry ranking persist in record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean selecting;
    /**
     * Resource names of the sprite sheets; loadLevel loads entry i into sprites[i], one sheet per
     * loading step, so the order here fixes which slot holds which sheet.
     */
    private static String[] gliNames;
    /**
     * Number of sprite slots, set in the static block to the length of gliNames (15 entries).
     */
    static final int CAPACITY;
    /**
     * Loaded sprite sheets indexed like gliNames; loadLevel fills a slot only while it is null,
     * and resetLevel clears every slot again.
     */
    public static Sprite[] sprites;
    /**
     * Animation entries read from /a.bin by loadAssets, one per entry; an entry whose flag byte
     * has bit 7 set reuses the TileMap of an earlier entry instead of owning one.
     */
    static TileMap[] animTable;
    static byte[] levelBytes;
    private static int animCount;
    /**
     * Fixed pool of 200 actor shells created once by initActorPool; activation and release only
     * relink slots, so an Actor object is reused rather than replaced.
     */
    static Actor[] actors;
    /**
     * Forward links for whichever list a slot is on, free or active; -1 ends a list. The same
     * array serves both lists because a slot is only ever on one of them.
     */
    private static short[] actorNext;
    /**
     * Backward links matching actorNext, so deactivateActor can unlink a slot from the middle of
     * the active list without walking it; -1 marks a list head.
     */
    private static short[] actorPrevLink;
    /**
     * First slot of the active list, or -1 when no actor is active; activateActor pushes new
     * actors in front of it.
     */
    private static int activeHead;
    /**
     * First slot of the free list, or -1 when all 200 shells are in use, which makes activateActor
     * return null.
     */
    private static int freeHead;
    /**
     * Links of the depth-ordered draw list that paintActors rebuilds from scratch every frame;
     * only slots with depth of 0 or more appear on it.
     */
    private static short[] depthNext;
    /**
     * Holds the next slot while a loop visits actors; updateGame reads it before calling update so
     * the current actor may leave the active list during its own update.
     */
    private static int actorIter;
    /**
     * Per-slot tokens handed out as the entry index of actors created without an id; getActor
     * accepts a negative id only while it still equals the slot's token.
     */
    private static int[] actorIdTokens;
    /**
     * Count of shells on the active list, kept in step by activateActor and deactivateActor and
     * zeroed by resetActorList.
     */
    private static int activeActorCount;
    static int frameIndex;
    private static short[] mapTiles;
    private static byte[] mapBytes;
    private static short[][] tileLayers;
    static byte[][][] frameData;
    /**
     * Index of the running path scene, or -1 when none runs; updateGame only advances the scene
     * while this is 0 or more.
     */
    static int pathSceneIndex;
    /**
     * Step counter of the running path scene; -1 means the scene has not started yet, which makes
     * updateGame call refreshActors first.
     */
    static int tick;
    static int pathSubTick;
    private static int pathSceneActorId;
    private static Actor focusActor;
    private static boolean focusSet;
    static int timer;
    static int counterB;
    /**
     * Four counters that resetAll and resetLevel set back to zero together.
     */
    private static short[] slotCounters;
    static int[] spanOffsets;
    /**
     * Maps an actor id to the slot it occupies, or to -1 when that id is not active; loadLevel
     * replaces it with an empty array at step 99.
     */
    private static short[] actorSlotMap;
    private static int frameTick;
    private static int lastSlot;
    /**
     * Vertical offset of the HP bars while they slide into place; starts at 125 and shrinks by
     * barSlideSpeed each frame until it reaches 0.
     */
    private static int barSlideOffset;
    /**
     * Per-frame shrink of barSlideOffset; drops by 2 every frame but never below 2, so the slide
     * starts fast and eases in.
     */
    private static int barSlideSpeed;
    /**
     * Hero bar damage currently drawn, in pixels; moves 2 pixels per frame toward heroDamage, so
     * hits are shown gradually.
     */
    static int heroDamageShown;
    static int heroDamage;
    /**
     * Monster bar damage currently drawn, in pixels; chases monsterDamage 2 pixels per frame with
     * a bounce offset added.
     */
    static int monsterDamageShown;
    static int monsterDamage;
    /**
     * Offsets {0, 4, -4, 2, -2, 0} added to the monster bar's drawn damage; bounceIndex picks the
     * entry, and the last entry is 0 so the bar rests still there.
     */
    private static int[] bounceTable;
    private static int bounceIndex;
    /**
     * True while the hero bar refills: drawHpBars then moves the drawn damage down toward
     * heroDamage instead of up.
     */
    static boolean heroHealing;
    /**
     * Pixels of HP bar removed per special piece cleared: 20 in mode 1, otherwise the bar height
     * divided by the level's special-piece count, set by loadLevel.
     */
    static int hpStep;
    static int monsterVariant;
    /**
     * Set when the next hero attack will empty the monster bar; it also locks input and blocks
     * further attack choices.
     */
    static boolean finalBlow;
    /**
     * Frames counted before monster attacks can start in a round; compared against
     * attackWarmupLimit in paint's in-game screen.
     */
    private static int attackWarmupFrames;
    /**
     * Random frame count chosen from RandomUtil.nextInt(15, 40) each time the in-game screen (10)
     * is entered.
     */
    private static int attackWarmupLimit;
    static int monsterInFront;
    /**
     * Time of the last monster attack decision; a new one happens only once monsterAttackDelay
     * milliseconds have passed since it.
     */
    private static long lastMonsterAttackMillis;
    /**
     * Wait before the next monster attack, redrawn after each attack as RandomUtil.nextInt(3, 15)
     * seconds.
     */
    private static long monsterAttackDelay;
    /**
     * When set, the run loop stops the music and destroys the application on its next pass.
     */
    static boolean exitRequested;
    private Image logoImage;
    private static long loopNowMillis;
    /**
     * Time of the last repaint request; run compares it with the loop time to keep repaints about
     * 80 ms apart.
     */
    private static long lastRepaintMillis;
    /**
     * Cleared once run has done its first-time audio choice and shown the canvas.
     */
    private static boolean startupDone;
    /**
     * Number of levels in each of the four worlds; the result screen moves to the next world once
     * levelIndex passes the last one.
     */
    private static int[] levelsPerWorld;
    static int levelIndex;
    private static boolean worldCleared;
    /**
     * Clock created with a one-hour duration; stopped, reset and started together with levelTimer
     * around a level.
     */
    static Timer clockTimer;
    /**
     * Per-world level table indexed [world][level][parameter]; loadStrings replaces the current
     * world's rows. Parameter 1 is the special-piece count, 3 the level time in seconds, and 4 to
     * 11 the eight tool slots, -1 meaning locked and 0 newly opened.
     */
    static final short[][][] levelParams;
    private static Image winMarkImage;
    private static Image winLineImage;
    private static Image winTextImage;
    private static Image winNumImage;
    private static Image pauseMarkImage;
    private static Image softKeyImage;
    private static Image pauseTextImage;
    private static Image pauseSelectBoxImage;
    private static Image timeOverImage;
    /**
     * Frame of the four-frame hit flash drawn at hitEffectX/hitEffectY; back to 0 when the flash
     * ends.
     */
    private static int hitEffectFrame;
    private static Image headMainImage;
    /**
     * Horizontal wiggle of the pause menu's selection wings, cycling 0 to 3.
     */
    private static int pauseBoxWiggle;
    private static boolean hitEffectOn;
    private static int hitEffectX;
    private static int hitEffectY;
    /**
     * Index into gameFont of the intro dialog line on screen 111; advanced by fire up to 35, the
     * last line.
     */
    static int dialogLine;
    static int frameBusy;
    /**
     * Board cursor reset to -1 by setGameState and when a board refresh is used.
     */
    static int cursor;
    private static String[] labels;
    static boolean confirmFlag;
    /**
     * Vibration switch read by vibrateFor; turned off when the player declines sound and set from
     * the settings screen.
     */
    private static boolean vibrationOn;
    private static boolean hintShown;
    private static int hintTimer;
    private static boolean flashing;
    /**
     * Five best removed-piece counts of mode 1, kept in descending order by drawRevealTransition
     * and stored under rankKey.
     */
    private static int[] rankScores;
    /**
     * Vertical offset of the sliding result and pause panels; starts at -320, fully above the
     * screen, and rises to 0.
     */
    private static int panelSlideY;
    private static int panelSlideSpeed;
    /**
     * Bounce offsets {0, 8, -8, 4, -4, 0} applied once a panel has landed; panelBounceIndex walks
     * them and stays on the final 0.
     */
    private static int[] panelBounce;
    private static int panelBounceIndex;
    private static int animFrame;
    /**
     * Highlighted pause menu entry, 0 to 3.
     */
    private static int pauseMenuIndex;
    private static int ballY2;
    private static int ballSpeed;
    private static boolean pauseSettingsOpen;
    private static boolean pauseHelpOpen;
    private static boolean pauseQuitOpen;
    private int difficulty;
    private static int blinkPhase;
    /**
     * Board refreshes left in the current level; loadLevel sets 2 and the '#' key spends one.
     */
    private static int refreshesLeft;
    /**
     * Hero animation state: updateState treats 0 and -2 as idle, triggerHeroAttack picks an attack
     * value and sets -3 when the monster is attacking, entering screen 92 sets 4 and screens 93
     * and 112 set 5.
     */
    static int heroAction;
    /**
     * Monster animation state; 0 is idle and 1 is attacking, set by the in-game screen when the
     * attack delay runs out.
     */
    static int monsterAction;
    private static long lastFrameTime;
    /**
     * Four-stage cycle of the low-HP warning; the border is drawn on stages 0 and 2 only, so it
     * blinks.
     */
    private static int animStage;
    private static Image[] dangerBorderImages;
    static Timer levelTimer;
    private static Image splashLogoImage;
    private static Image soundPromptImage;
    private static Image buttonImage;
    private static Image moreGameImage;
    private static Image dialogBg;
    /**
     * Current width of a popping-in dialog or banner; starts at 1 and grows 50 pixels or more per
     * frame up to the target width.
     */
    private static int revealW;
    private static int revealH;
    /**
     * Index into heightBounce once the height has reached its target; the bounce ends on the last
     * entry.
     */
    private static int heightBounceStep;
    private static int widthBounceStep;
    /**
     * Size overshoots {0, 15, 6, 12, 3, 9, 0} added to the width after it has reached full size,
     * giving a wobble that ends at 0.
     */
    private static int[] widthBounce;
    private static int[] heightBounce;
    /**
     * True once stepTransition has grown a box to full size and finished both bounce tables;
     * callers only draw the box's text after this.
     */
    private static boolean popInDone;
    private static int bossX;
    private static int blinkCount;
    private static long lastBlinkMillis;
    private static int blinkState;
    /**
     * Horizontal offset of the sliding head picture on screen 111; starts at -140 and moves right
     * to 0.
     */
    private static int headSlideX;
    private static int headSlideSpeed;
    /**
     * Scroll offset of the loading strip, 0 to 180; the strip is drawn twice 180 pixels apart so
     * it loops seamlessly.
     */
    private static int loadingStripOffset;
    /**
     * Index of the loading tip text drawn on the level loading screen; chosen at random on entry
     * in story mode.
     */
    private static int loadingTextIndex;
    private static Image kuanImage;
    private static Image kuanTopImage;
    private static Image settingsPartsImage;
    private static Image newGameMenuImage;
    private Image quitPromptImage;
    private static Image selectWingsImage;
    private static Image rankHeaderImage;
    private static Image rankFontImage;
    private static Image aboutTextImage;
    private static Image helpImage;
    private static Image menuSelectBoxImage;
    private static Image loadingBarImage;
    /**
     * When set, the loading screen (90) goes to the mode menu once it reaches 100 percent.
     */
    private static boolean loadToModeMenu;
    /**
     * When set, the loading screen (90) goes to the main menu once it reaches 100 percent.
     */
    private static boolean loadToMainMenu;
    /**
     * Bob offsets of the five background layers; each moves by its step every frame and reverses
     * at 0 and at its own limit.
     */
    private static int bgLayer0Offset;
    private static int bgLayer1Offset;
    private static int bgLayer2Offset;
    private static int bgLayer3Offset;
    private static int bgLayer4Offset;
    /**
     * Direction of each layer's bob, +1 or -1.
     */
    private static int bgLayer0Step;
    private static int bgLayer1Step;
    private static int bgLayer2Step;
    private static int bgLayer3Step;
    private static int bgLayer4Step;
    /**
     * Height of bgImageC revealed so far, growing from the top each frame until the whole image is
     * shown.
     */
    private static int bgCRevealHeight;
    private static int bgCRevealSpeed;
    /**
     * Brightness added to the title words on screen 102; rises by flashStep to 150, then falls
     * back to 0.
     */
    private static int flashOffset;
    private static int flashStep;
    /**
     * Set once the title flash has peaked at 150, after which flashStep turns negative.
     */
    private static boolean flashPeak;
    /**
     * Set when the title flash has faded out; the blinking prompt and key input on screen 102 only
     * work after this.
     */
    private static boolean blinkReady;
    /**
     * Time the title prompt last toggled; it toggles every 500 ms.
     */
    private static long lastAnyKeyToggle;
    private static boolean anyKeyVisible;
    /**
     * Number of prompt toggles; keys are accepted on screen 102 only after two.
     */
    private static int blinkCounter;
    private static boolean[] keyPressed;
    private static double angleCos;
    private static double angleSin;
    private static byte[] keyState;
    /**
     * True while the main menu's quit question is shown; ring movement is frozen meanwhile.
     */
    private boolean quitPromptOpen;
    /**
     * Answer highlighted in the quit question: 0 for the left choice, 1 for the right.
     */
    private byte quitPromptChoice;
    private boolean dragging2;
    private static Image[] mainMenuTextImages;
    private static Image[] modeTextImages;
    private static Image mainPointImage;
    private static byte menuArrowBob;
    private static Image[] gameMainAntImages;
    /**
     * Screen positions of the main menu's 15-step ring; each of the five entries sits three steps
     * apart, and the last two points lie outside the 240x320 screen.
     */
    private static int[][] mainMenuRing;
    /**
     * Screen positions of the mode menu's 9-step ring, three steps per entry; the last two points
     * lie outside the screen.
     */
    private static int[][] modeMenuRing;
    /**
     * Rotation of the menu ring; the entry resting at position 0, 3, 6, 9 or 12 (0, 3 or 6 in the
     * mode menu) is the one chosen on confirm.
     */
    private static int menuRingPos;
    /**
     * Ring stepping flags: a key moves the ring one step on the press, a second step the next
     * frame (step2) and a third the frame after (step3), three steps per press.
     */
    private static boolean ringDownStep2;
    private static boolean ringUpStep2;
    private static boolean ringDownStep3;
    private static boolean ringUpStep3;
    private short pageSlideOffset;
    /**
     * Vertical offset of the settings panel; resetKeyStates sets it to 266 and the settings
     * screens set it to 0.
     */
    private static short settingsSlideOffset;
    private boolean vibrationIconShake;
    private int vibrationRowShift;
    /**
     * Settings row with focus: 0 is music volume, 1 the countA level and 2 vibration; up selects
     * row 0 and down row 2.
     */
    private static byte settingsRow;
    /**
     * Vibration answer highlighted on the settings screen: 0 off, 1 on; applied when fire is
     * pressed.
     */
    private byte vibrationChoice;
    static int menuIndex;
    private static int arrowOffset;
    /**
     * First help or about text line shown, 0 to 82; lines come from menuFont starting at entry 17.
     */
    private static int helpScrollLine;
    private int rowSpacing;
    private static Image antImage;
    private static int antOffsetX;
    private static int antSpeed;
    /**
     * Small x offsets {-2, 1, -1, 0} played once the ant has slid in, ending at rest on 0.
     */
    private static int[] antOffsets;
    private static int antFrameIndex;
    /**
     * Ranking values as currently drawn, counting up to rankScores; zeroed on every screen change.
     */
    private static int[] shownRankScores;
    /**
     * Per-row count-up step for shownRankScores, larger for higher rows.
     */
    private int[] rankCountSteps;
    /**
     * Step counter of the loading screens and loadLevel, 0 to 100; drawn as the percentage.
     */
    private static int loadingProgress;
    /**
     * Id of the screen that paint dispatches on; changed only through setGameState.
     */
    static int currentScreen;
    private static int frameCount;
    /**
     * The Graphics passed to the first paint call, kept so the static draw helpers can draw
     * without a parameter.
     */
    static Graphics screenGraphics;
    /**
     * Entry highlighted in the story menu: 0 new game, 1 continue.
     */
    static int menuCursor;
    /**
     * True while a soft key blinks before its action; advanceSoftKeyBlink moves confirmBlinkStep
     * up to confirmBlinkSteps, and callers show the key only on odd steps.
     */
    private static boolean confirmBlinking;
    private static int confirmBlinkStep;
    private static int confirmBlinkSteps;
    private static int confirmBlinkDelay;
    private static long lastConfirmBlinkTime;
    private static Image storyWorldImage;
    private static Image footerImage;
    private static Image goImage;
    private static Image hpImage;
    private static Image huluImage;
    private static Image poundImage;
    private static int introOffset;
    private static int storyPage;
    /**
     * ARGB pixels of storyWorldImage, read once and reused each frame to build its faded copy.
     */
    private int[] storyWorldPixels;
    /**
     * Alpha of the story picture fading in; rises by 5 per frame to 255, and the text starts once
     * it reaches 200.
     */
    private static int storyWorldAlpha;
    private static int clearedTarget;
    private static boolean storyFlashStarted;
    private static int fadeStep;
    private static int helpPage;
    /**
     * Colors of the story text fade: black for the first three steps, then 0x333333 up to white;
     * animIndex walks it every 300 ms.
     */
    private static int[] storyTextColors;
    private static int animIndex;
    private static long animStartTime;
    private static int bossX2;
    private static int bossY;
    /**
     * World picture rows {id, x, y} on the map screen.
     */
    private int[][] mapWorldPositions;
    /**
     * Cached ARGB pixels of the four world pictures, read once on the first map frame.
     */
    private int[][] mapWorldPixels;
    /**
     * Alpha of the world picture fading in on the map; map input is taken only once it reaches
     * 200.
     */
    private static int fadeAlpha;
    /**
     * Play mode: 0 is the story run through worlds and levels, 1 the timed mode whose
     * removed-piece counts are ranked, 2 the tutorial chosen from the mode menu.
     */
    static int gameMode;
    static int lastTick;
    private int markerBob;
    /**
     * Position of the bobbing marker for each of the four worlds on the map.
     */
    private int[][] mapMarkerPositions;
    /**
     * Vertical offset of the map's title panel; slides up out of view when the choice changes and
     * back down to 0.
     */
    private int titlePanelY;
    private int titlePanelSpeed;
    /**
     * Set when the map choice changes; the title panel then slides up and swaps its picture to the
     * new world.
     */
    private boolean inputChanged;
    /**
     * Picture index used for the map title and the main menu character.
     */
    private static int characterFrame;
    /**
     * World highlighted on the map, 0 to 3.
     */
    private static int choiceIndex;
    /**
     * World and level stored in record 1 of "GameData"; both zero means there is nothing to
     * continue.
     */
    private static int savedWorld;
    private static int savedLevel;
    private static long savedScore;
    private static int textScrollY;
    private static int dropOffset;
    /**
     * Name of the record store holding the ranking table.
     */
    private static String rankKey;
    static long totalScore;
    /**
     * Number drawn on the score popups over pieces that are being removed.
     */
    static int bonusCount;
    /**
     * Top-left corners of the eight shop slots, two rows of four.
     */
    private int[][] shopSlotPositions;
    private static int shopCursor;
    /**
     * True once the shop cursor's tool is picked; left and right then change its level instead of
     * moving the cursor.
     */
    private static boolean shopToolPicked;
    private static boolean lockedToolMessage;
    /**
     * Shop points still free to spend; each tool level costs one.
     */
    private static int upgradePoints;
    /**
     * Points earned in story mode, one per cleared level and at most 24; saved with the progress.
     */
    private static int earnedUpgradePoints;
    /**
     * Per-tool flag, -1 until the player has been told the tool opened; set to 0 when the notice
     * is confirmed.
     */
    private static int[] newToolSeen;
    private boolean newToolNotice;
    private static long lastToolMessageTime;
    private static long lastBlinkTime;
    private static boolean pointsFlashing;
    /**
     * Blink counter of the shop points display, 0 to 5; the points are drawn on frames 1, 3 and 5
     * so a refused purchase flashes them.
     */
    private static int flashFrame;
    private static long lastPulseTime;
    private static boolean newToolBlinkOn;
    private static Image bgImage;
    private static Image[] mainFaceImages;
    private static Image[] mainAntImages;
    /**
     * Face animation of the main menu scene: each face plays forward, then back, then waits a
     * random delay before playing again.
     */
    private static boolean face0Animating;
    private static boolean face0Returning;
    private static long face0LastTime;
    private static long face0Delay;
    private static long face1LastTime;
    private static long face1Delay;
    private static boolean face1Animating;
    private static boolean face1Returning;
    private static long face3LastTime;
    private static long face3Delay;
    private static int[] face3Frames;
    private static int face3FrameIndex;
    private static int sequenceFrame;
    private static byte pendingTransition;
    private static boolean moveFlag;
    /**
     * Target offsets {-25, 25} of the menu scene slide started from the title screen.
     */
    private static int[] animBounds;
    private static boolean sceneSliding;
    private static int sceneOffsetX;
    private static int sceneOffsetY;
    private static int sceneSlideSpeed;
    /**
     * Drop of the menu scene on screen 102; starts at -230 and falls to 0, then plays
     * sceneBounceSteps.
     */
    private static int sceneDropY;
    private static int sceneDropSpeed;
    private static int[] sceneBounceSteps;
    private static int sceneBounceIndex;
    private static int face0Frame;
    private static int face1Frame;
    private static Image[] mapImages;
    private static Image[] upgradeImages;
    private static Image cgBgImage;
    private static Image anyKeyImage;
    private static Image cgWordsImage;
    private static Image[] bgImages;
    private static Image bgImageC;
    private static Image[] cloudImages;
    private static Font fontSmall;
    private static Font toolMessageFont;
    static boolean musicOn;
    /**
     * Save record bytes: world, level, earned points; written to record 1 of "GameData".
     */
    private static byte[] saveBuffer;
    /**
     * Key flags held during the previous frame; paint compares them with the current ones to find
     * new presses.
     */
    private static int previousKeys;
    /**
     * Keys newly pressed in this frame; hasKey tests against it.
     */
    private static int keysPressed;
    /**
     * Keys pressed twice within four frames; cleared on the next frame without a press.
     */
    private static int keysDoubled;
    private static int lastPressedKeys;
    private static int framesSincePress;
    /**
     * Key flags currently held, updated immediately by keyPressed and keyReleased.
     */
    private static int keysPending;
    /**
     * Ring buffer of six held-key snapshots so presses and releases between two paints are each
     * seen in a separate frame.
     */
    private static int[] keyQueue;
    private static int keyQueueTail;
    private static int keyQueueHead;
    /**
     * When set, keyPressed ignores all keys; used during win, loss and the final blow.
     */
    private static boolean inputLocked;
    public static String[] strings;
    private static byte[] rawData;
    static boolean trainingActive;
    static int presetCountdown;
    /**
     * Tutorial steps parsed from the strings: columns 1 and 2 give the cursor cell (-1 hides it),
     * 3 to 5 an animation and its position, and 6 onwards the inputs that clear the step.
     */
    private static short[][] trainingSteps;
    static int trainingIndex;
    static int trainingCount;
    static boolean trainingStepCleared;
    static boolean trainingFinished;
    private static Actor trainingFrameActor;
    private static long lastFlickerTime;
    private static boolean blinkFlag;
    /**
     * Board layout for the tutorial, eight rows parsed from the strings at row 66.
     */
    static short[][] presetBoard;
    private static Image loadingDigitsImage;
    private static Image[] hudImages;
    /**
     * Number of HUD images in each world's folder.
     */
    private static int[] levelImageCounts;
    /**
     * Current world, 0 to 3.
     */
    static int worldIndex;
    static Image hpBarImage;
    private static Image hpImageAlt;
    private static Image flashImage;
    private static Image imageTextE;
    private static Image hintImage;
    private static Image helpHintImage;
    private static Image contNumImage;
    private static Image comboImage;
    private static Image coolImage;
    private static Image scorePopupImage;
    private static Image[] timeImages;
    private static Image[] bonusIconImages;
    private static Image pauseButtonImage;
    private static Image skipButtonImage;
    private static Image replayButtonImage;
    private static Image hintNumImage;
    /**
     * Glyph strings read from the font files: each string is an array of 12x12 one-bit glyphs of
     * 18 bytes each.
     */
    private static byte[][][] loadingFont;
    private static byte[][][] gameFont;
    private static byte[][][] menuFont;
    private int bobFrame;
    private static int loadingWorldNumber;
    private static int loadingLevelNumber;
    private static DataInputStream dataStream;
    private static int currentMusic;
    private static Player musicPlayer;
    private static String[] musicNames;
    /**
     * Music volume level 0 to 4; setVolume multiplies it by 20.
     */
    private static int volumeLevel;
    static int countA;
    /**
     * Tool levels 0 to 3 bought in the shop; toolLevels mirrors them in shop slot order.
     */
    static int timeToolLevel;
    static int arrowBombLevel;
    static int typeBombLevel;
    private static int hintToolLevel;
    static int randomBombSpriteLevel;
    static int timeSpriteLevel;
    static int stageBoxSpriteLevel;
    static int stageBombSpriteLevel;
    /**
     * Tool levels by shop slot: time, arrow bomb, hint, type bomb, random bomb sprite, time
     * sprite, stage bomb sprite, stage box sprite; kept in step with the named fields.
     */
    private static int[] toolLevels;
    static int activatedCount;
    /**
     * Start of the current hint display; hints stay up for (hintToolLevel + 1) times 5 seconds.
     */
    static long hintStartTime;
    private static byte hintFrame;
    static boolean hintShowing;
    /**
     * Flying bonus icon: it moves toward (120, 146) and on arrival applies bonusType, 1 showing
     * hints and 2 rebuilding the board.
     */
    private static long bonusStartTime;
    private static int bonusX;
    private static int bonusY;
    private static int bonusFrame;
    private static boolean bonusFlying;
    private static byte bonusType;
    private static int bonusSpeed;
    static byte timeSpriteAnim;
    static byte stageBoxSpriteAnim;
    static byte stageBombSpriteAnim;
    static byte randomBombSpriteAnim;
    static int chargedKind;
    static int matchedKind;
    static int selectedKind;
    /**
     * Centre cell of the random bomb and the board index of the last cell processed.
     */
    private static int randomBombCell;
    private static int randomBombRow;
    private static int randomBombCol;
    /**
     * Pieces scored so far by clearTilesOfType; it stops and resets this counter at the mode's
     * limit.
     */
    private static int clearedCount;
    static int scoreRiseY;
    /**
     * Combo banner: shown with comboChain / 3, drifts up 10 pixels and then hides; the chain
     * resets after 2 seconds without a combo.
     */
    private static int comboFrame;
    private static int comboOffsetY;
    static boolean comboShown;
    static int comboChain;
    private static int coolFrame;
    static boolean coolShown;
    static long lastComboTime;
    private static long actionTime;
    /**
     * Gap in pixels between the screen edge and the soft key buttons.
     */
    private static final int hudMargin = 5;
    /**
     * Loop count passed to Player.setLoopCount to repeat a track without end.
     */
    public static final int REPEAT_FOREVER = -1;


    static {
        String[] spriteNames = {"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2", "/b3_1",
                "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2"};
        byte[] tileFlags = new byte[10];
        tileFlags[3] = 2;
        tileFlags[4] = 1;
        tileFlags[5] = 1;
        tileFlags[6] = 1;
        tileFlags[7] = 2;
        tileFlags[9] = 2;
        // Sets gliNames, CAPACITY as its length (15) and a sprites array of the same size in one
        // expression, so the three always agree.
        sprites = new Sprite[CAPACITY = (gliNames = new String[]{"boxes.img", "select_rect.img", "toolsbox.img", "disAppEfc.img", "sprite.img",
                "spriteEFC.img", "winORlost.img", "spite_C.img", "spite_G.img", "kuang.img", "hero.img", "shejing.img",
                "xiezi.img", "hama.img", "hamalv.img"}).length];
        frameIndex = 0;
        slotCounters = new short[4];
        lastSlot = -1;
        barSlideOffset = 125;
        barSlideSpeed = 20;
        // Builds bounceTable {0, 4, -4, 2, -2, 0}.
        int[] bounce = new int[6];
        bounce[1] = 4;
        bounce[2] = -4;
        bounce[3] = 2;
        bounce[4] = -2;
        bounceTable = bounce;
        // Starts on the last entry, offset 0, so the monster bar does not bounce before a level
        // sets it up.
        bounceIndex = bounce.length - 1;
        finalBlow = false;
        Runtime.getRuntime();
        startupDone = false;
        levelsPerWorld = new int[]{10, 10, 10, 10};
        levelIndex = 0;
        clockTimer = new Timer(3600000L);
        // Sized for four worlds of ten levels; loadStrings replaces a world's rows with parsed
        // ones when that world is loaded.
        levelParams = new short[4][10][4];
        dialogLine = 22;
        cursor = -1;
        vibrationOn = true;
        System.currentTimeMillis();
        rankScores = new int[5];
        // The pause and result panels start fully above the 320-pixel-high screen.
        panelSlideY = -320;
        int[] scrollSteps = new int[6];
        scrollSteps[1] = 8;
        scrollSteps[2] = -8;
        scrollSteps[3] = 4;
        scrollSteps[4] = -4;
        panelBounce = scrollSteps;
        String[] labelsText = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                "\ufffd\ufffd\u51fa\u6e38\ufffd\ufffd"};
        ballY2 = 30;
        ballSpeed = 20;
        pauseSettingsOpen = false;
        pauseHelpOpen = false;
        pauseQuitOpen = false;
        int[] zigzag = new int[6];
        zigzag[1] = 2;
        zigzag[2] = -2;
        zigzag[3] = 1;
        zigzag[4] = -1;
        heroAction = 0;
        monsterAction = 0;
        levelTimer = new Timer(0L);
        splashLogoImage = null;
        soundPromptImage = null;
        buttonImage = null;
        moreGameImage = null;
        dialogBg = null;
        // Starting size of pop-in boxes; 1 rather than 0 keeps the first scaled size positive.
        revealW = 1;
        revealH = 1;
        // Width overshoots {0, 15, 6, 12, 3, 9, 0} for pop-in boxes; heightBounce below gets the
        // same values.
        int[] dropX = new int[7];
        dropX[1] = 15;
        dropX[2] = 6;
        dropX[3] = 12;
        dropX[4] = 3;
        dropX[5] = 9;
        widthBounce = dropX;
        int[] dropY = new int[7];
        dropY[1] = 15;
        dropY[2] = 6;
        dropY[3] = 12;
        dropY[4] = 3;
        dropY[5] = 9;
        heightBounce = dropY;
        popInDone = false;
        lastBlinkMillis = System.currentTimeMillis();
        headSlideX = -140;
        headSlideSpeed = 30;
        kuanImage = null;
        kuanTopImage = null;
        settingsPartsImage = null;
        newGameMenuImage = null;
        selectWingsImage = null;
        rankHeaderImage = null;
        rankFontImage = null;
        aboutTextImage = null;
        helpImage = null;
        bgLayer0Step = 1;
        bgLayer1Step = 1;
        bgLayer2Step = 1;
        bgLayer3Step = 1;
        bgLayer4Step = 1;
        bgCRevealSpeed = 10;
        int[] comboVals = new int[6];
        comboVals[1] = 20;
        comboVals[2] = 5;
        comboVals[3] = 15;
        comboVals[4] = 10;
        flashStep = 30;
        lastAnyKeyToggle = System.currentTimeMillis();
        anyKeyVisible = true;
        keyPressed = new boolean[5];
        keyState = new byte[6];
        // Ring positions trace an arc on the right half of the screen; the last two lie off screen
        // so entries rotated there are hidden.
        mainMenuRing = new int[][]{{70, 45}, {96, 51}, {113, 60}, {132, 78}, {142, 95}, {150, 112}, {155, 149}, {150, 178},
                {142, 200}, {132, 216}, {113, 235}, {96, 245}, {70, 250}, {495, 495}, {505, 505}};
        modeMenuRing = new int[][]{{132, 78}, {142, 95}, {150, 112}, {155, 149}, {150, 178}, {142, 200}, {132, 216}, {500, 500},
                {505, 505}};
        settingsSlideOffset = 266;
        settingsRow = 0;
        menuIndex = 0;
        antOffsetX = -100;
        antSpeed = 20;
        int[] antTable = new int[4];
        antTable[0] = -2;
        antTable[1] = 1;
        antTable[2] = -1;
        antOffsets = antTable;
        shownRankScores = new int[5];
        loadingProgress = 0;
        frameCount = 0;
        confirmBlinkSteps = 8;
        confirmBlinkDelay = 100;
        // Text fade table: three black steps, then 0x333333, 0x666666, 0x999999, 0xCCCCCC and five
        // white steps.
        int[] textFadeColors = new int[12];
        textFadeColors[3] = 3355443;
        textFadeColors[4] = 6710886;
        textFadeColors[5] = 10066329;
        textFadeColors[6] = 13421772;
        textFadeColors[7] = 16777215;
        textFadeColors[8] = 16777215;
        textFadeColors[9] = 16777215;
        textFadeColors[10] = 16777215;
        textFadeColors[11] = 16777215;
        storyTextColors = textFadeColors;
        animIndex = 0;
        bossX2 = 199;
        bossY = 199;
        savedLevel = 0;
        rankKey = "toplist100426";
        shopToolPicked = false;
        upgradePoints = 0;
        earnedUpgradePoints = 0;
        // All eight tools start as not yet announced.
        newToolSeen = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
        pointsFlashing = false;
        flashFrame = 5;
        int[] faceFrameSequence = new int[4];
        faceFrameSequence[1] = 1;
        faceFrameSequence[3] = 1;
        face3Frames = faceFrameSequence;
        animBounds = new int[]{-25, 25};
        sceneDropSpeed = 30;
        int[] effectDeltas = new int[4];
        effectDeltas[0] = -6;
        effectDeltas[2] = -4;
        sceneBounceSteps = effectDeltas;
        face0Frame = 0;
        face1Frame = 1;
        // Small plain system font for the sound prompt, soft key labels and the locked-tool
        // message.
        fontSmall = Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 0);
        fontSmall.getHeight();
        toolMessageFont = Font.getFont(0, 0, 8);
        Font.getFont(0, 1, 16);
        musicOn = true;
        saveBuffer = new byte[4];
        String[] messages = {"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u53eb\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u7686\u7334\ufffd\ufffd",
                "\u951f\u65a4\u62f7\u951f\u63a5\u6210\u7678\u62f7",
                "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7",
                "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
                "\u786e\u951f\u65a4\u62f7\u951f\u527f\u7b79\u62f7\u951f\u65a4\u62f7\u620f\u951f\u65a4\ufffd\ufffd",
                " \u951f\u89d2\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
                "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u527f\u7889\u62f7\u951f\u65a4\u62f7"};
        keyQueue = new int[6];
        inputLocked = false;
        byte[] counts = {4, 3, 4, 8, 4, 4, 4, 4, 3, 3};
        levelImageCounts = new int[]{3, 3, 3, 3};
        worldIndex = 0;
        int[] hint = {30, 215};
        currentMusic = -1;
        musicPlayer = null;
        // Track names; playMusic appends ".mid". Index 1 is the menu, 2 played once on a win, 3 on
        // a loss, 4 the map and shop, 5 and 7 the in-game tracks, 6 and 8 the story.
        musicNames = new String[]{"/game_cg", "/game_menu", "/game_win", "/game_lost", "/game_chooseMap", "/game_boss",
                "/game_story", "/game_01", "/game_story_hero"};
        volumeLevel = 4;
        countA = 4;
        timeToolLevel = 0;
        arrowBombLevel = 0;
        typeBombLevel = 0;
        hintToolLevel = 0;
        randomBombSpriteLevel = 0;
        timeSpriteLevel = 0;
        stageBoxSpriteLevel = 0;
        stageBombSpriteLevel = 0;
        // Shop-order copy of the eight tool levels, all zero at start.
        toolLevels = new int[]{timeToolLevel, arrowBombLevel, hintToolLevel, typeBombLevel, randomBombSpriteLevel, timeSpriteLevel, stageBombSpriteLevel, stageBoxSpriteLevel};
        bonusX = 10;
        bonusY = 10;
        bonusType = 0;
        bonusSpeed = 0;
        timeSpriteAnim = -1;
        stageBoxSpriteAnim = -1;
        stageBombSpriteAnim = -1;
        randomBombSpriteAnim = -1;
        chargedKind = -1;
        matchedKind = -1;
        selectedKind = -1;
        comboShown = false;
        coolShown = false;
        actionTime = 0L;
    }


    // Pool of 200 actor shells, kept in a doubly linked free list and active list.
    private static void initActorPool() {
        // All five arrays share the same 200-slot indexing; resetActorList then links the slots.
        actors = new Actor[200];
        actorNext = new short[200];
        actorPrevLink = new short[200];
        depthNext = new short[200];
        actorIdTokens = new int[200];
        for (int i = 0; i < 200; i++) {
            actors[i] = new Actor();
        }
        resetActorList();
    }


    /**
     * Puts every slot on the free list in order 0 to 199 and empties the active list. Each slot's
     * token is -slot-64: slot 5 gets -69, and 69 & 0x3f gives back 5.
     */
    private static void resetActorList() {
        activeActorCount = 0;
        for (int i = 0; i < 200; i++) {
            actorNext[i] = (short) (i + 1);
            actorPrevLink[i] = (short) (i - 1);
            actors[i].slot = -1;
            actors[i].reset();
            // Negative token for actors without an id; its low bits point back to the slot.
            actorIdTokens[i] = -i - 64;
        }
        // Slot 0 heads the free list and slot 199 ends it.
        actorPrevLink[0] = -1;
        actorNext[199] = -1;
        activeHead = -1;
        freeHead = 0;
    }


    /**
     * Takes the first free shell for the given id. Returns null when the pool is full, when the id
     * is already active and force is false, or when the shell's init refuses; otherwise the shell
     * moves to the front of the active list.
     */
    static Actor activateActor(int id, boolean force) {
        new StringBuffer("actor #").append(id).append(" has been already activated.").toString();
        short slot;
        // An empty free list means all 200 shells are active.
        if ((slot = (short) freeHead) < 0) {
            return null;
        }
        // A non-negative id already mapped to a slot is refused unless force is set; negative ids
        // skip that check.
        if ((id >= 0 && !force && actorSlotMap[id] >= 0 ? 0 : 1) != 0 && actors[slot].init(slot, id)) {
            if (id >= 0) {
                actorSlotMap[id] = slot;
            } else {
                // Actors without an id take the slot's current token as their entry index, so
                // getActor can later recognise them.
                id = actors[slot].entryIndex = actorIdTokens[slot];
            }
            // Pops the slot off the free list; the new free head loses its back link.
            if ((freeHead = actorNext[slot]) >= 0) {
                actorPrevLink[freeHead] = -1;
            }
            // Pushes the slot in front of the active list, so newest actors are visited first.
            actorNext[slot] = (short) activeHead;
            if (activeHead >= 0) {
                actorPrevLink[activeHead] = slot;
            }
            activeHead = slot;
            activeActorCount++;
            new StringBuffer(" ++ _active_actors_count ").append(activeActorCount).append(" : actorID = ").append(id)
                    .append(" : shellID = ").append(slot).append(", pos = (").append(actors[slot].posX >> 8).append(", ")
                    .append(actors[slot].posY >> 8).append(")").append(", class = ")
                    .append(id < 0 ? "unknown now"
                    : new StringBuffer(" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shell_id].m_classID ](").append(0)
                    .append(")").toString()).toString();
            // Only actors with a real id get onCreate.
            if (id >= 0) {
                actors[slot].onCreate();
            }
            return actors[slot];
        }
        return null;
    }


    /**
     * Returns the actor in the given slot to the free list and hands back the shell, or null when
     * its release refuses or any step throws.
     */
    static Actor deactivateActor(int slot) {
        try {
            if (!actors[slot].release()) {
                return null;
            }
            int entry;
            // Id actors are unmapped; id-less actors get their token lowered by 64 so old tokens
            // stop matching while the low six bits still name the slot (-69 becomes -133, and 133
            // & 63 is still 5).
            if ((entry = actors[slot].entryIndex) >= 0) {
                actorSlotMap[entry] = -1;
            } else {
                actorIdTokens[slot] -= 64;
            }
            // Unlinks the slot from the active list, moving the head when it was first.
            if (actorPrevLink[slot] >= 0) {
                actorNext[actorPrevLink[slot]] = actorNext[slot];
            } else {
                activeHead = actorNext[slot];
            }
            if (actorNext[slot] >= 0) {
                actorPrevLink[actorNext[slot]] = actorPrevLink[slot];
            }
            // Pushes the slot on the front of the free list, so it is the next one reused.
            actorPrevLink[slot] = -1;
            actorNext[slot] = (short) freeHead;
            if (freeHead >= 0) {
                actorPrevLink[freeHead] = (short) slot;
            }
            freeHead = slot;
            activeActorCount--;
            new StringBuffer(" -- _active_actors_count ").append(activeActorCount).append(" : actorID = ").append(entry)
                    .append(" : shellID = ").append(slot).append(", pos = (").append(actors[slot].posX >> 8).append(", ")
                    .append(actors[slot].posY >> 8).append(")").append(", class = ")
                    .append(" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shellID].m_classID ]").append("(").append(0)
                    .append(")").toString();
            return actors[slot];
        } catch (Exception error) {
            return null;
        }
    }


    /**
     * Finds the actor for an id. A non-negative id goes through actorSlotMap and is activated on
     * demand when absent; a negative token is decoded to its slot and accepted only while it still
     * matches.
     */
    private static Actor getActor(int id) {
        int key = id;
        int index;
        if (id >= 0) {
            index = actorSlotMap[key];
        } else {
            // The low six bits of the negated token give the slot: token -69 gives slot 5.
            int slotIndex = -key & 0x3f;
            index = key == actorIdTokens[slotIndex] ? slotIndex : -1;
        }
        if (index < 0) {
            if (id >= 0) {
                return activateActor(id, true);
            }
            return null;
        }
        return actors[index];
    }


    private static void refreshActors() {
        // Clears the tag of every active actor before scene pieces get their indices as tags.
        for (int activeSlot = activeHead; activeSlot >= 0; activeSlot = actorNext[activeSlot]) {
            actors[activeSlot].tag = -1;
        }
        tick = 0;
        pathSubTick = 0;
        for (int i = 0; i < ((byte[]) null)[pathSceneIndex]; i++) {
            Actor piece;
            (piece = getActor(((short[]) null)[i])).tag = i;
            piece.keyIndex = 0;
            piece.sequenceIndex = 0;
            piece.followPath();
        }
        tick = 1;
        pathSubTick = 3;
        focusSet = true;
        focusSet = true;
    }


    private static void resetSelection() {
        // Ends the path scene: marks it stopped, releases the scene actor when its id is mapped to
        // a slot and clears the focus.
        pathSceneIndex = -1;
        tick = -1;
        short token;
        if ((token = actorSlotMap[pathSceneActorId]) >= 0) {
            ((int[]) null)[pathSceneActorId] |= 0x40;
            deactivateActor(actors[token].slot);
        }
        pathSceneActorId = -1;
        focusActor = null;
        focusSet = false;
        selecting = false;
        lastSlot = -1;
    }


    private static void resetCounters() {
        counterB = 0;
        timer = 0;
    }


    /**
     * Puts the actor pool and per-level counters back to their start values and asks for garbage
     * collection.
     */
    private static void resetAll() {
        resetActorList();
        frameTick = 0;
        pathSceneIndex = -1;
        tick = -1;
        pathSceneActorId = -1;
        focusActor = null;
        focusSet = false;
        resetCounters();
        slotCounters[0] = 0;
        slotCounters[1] = 0;
        slotCounters[2] = 0;
        slotCounters[3] = 0;
        System.gc();
    }


    public GameCanvas() {
        int[] difficulties = {32, 128, 2048, 8192};
        this.difficulty = 1;
        this.quitPromptImage = null;
        int[] despawnQueueLen = {-250, -230, -210, -180, -150};
        short[][] envObjectFlags = {{98, 193}, {171, 247}, {79, 17}, {109, 114}, {22, 241}, {216, 155}, {13, 76}, {17, 171}};
        new Random(8L);
        this.quitPromptOpen = false;
        this.quitPromptChoice = 0;
        this.dragging2 = false;
        this.pageSlideOffset = 270;
        this.vibrationIconShake = false;
        this.vibrationRowShift = 30;
        this.vibrationChoice = 1;
        this.rowSpacing = 20;
        this.rankCountSteps = new int[]{30, 25, 20, 15, 10};
        String[] mainMenu = {"\u65b0\u7684\u65c5\ufffd\ufffd\ufffd", "\u65e7\u7684\u56de\u5fc6"};
        int[][] bannerRows = {{15, 240, 60}, {20, 150, 75}, {150, 100, 65}, {85, 65, 55}};
        this.mapWorldPositions = new int[][]{
                {0, 43, 200},
                {1, 61, 105},
                {2, 109, 126},
                {3, 132, 43}
        };
        this.mapMarkerPositions = new int[][]{{90, 240}, {90, 190}, {165, 180}, {175, 85}};
        this.titlePanelY = 0;
        this.titlePanelSpeed = 0;
        this.shopSlotPositions = new int[][]{
                {22, 50},
                {72, 50},
                {122, 50},
                {172, 50},
                {22, 121},
                {72, 121},
                {122, 121},
                {172, 121}
        };
        String[] mediaPaths = {"/boxes_Bomb", "/boxes_selected", "/boxes_move", "/boxes_noMove", "/tool_create", "/menu_selected", "/title_selected"};

        // The pool must exist before assets load, and loadAssets reads strings and fonts that
        // later screens index into.
        initActorPool();
        loadAssets();
        loadLoadingFont();
        try {
            RecordStore recordStore;
            // Record 1 of "GameData" holds world, level and earned points as single bytes.
            if ((recordStore = RecordStore.openRecordStore("GameData", true)).getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                savedWorld = saveBuffer[0];
                savedLevel = saveBuffer[1];
                earnedUpgradePoints = saveBuffer[2];
            }
            recordStore.closeRecordStore();
            // The total score lives in its own store as an eight-byte long; savedScore keeps a
            // copy for restoring it at level start.
            totalScore = readLongRecord("RMSSCORE");
            savedScore = totalScore;
            System.out.println("load(RMSSCORE);==" + readLongRecord("RMSSCORE"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadRanking();

        gameMode = 0;
        stopMusic();
        // Starts on the logo splash (46), which after about 40 frames moves on to the sound
        // prompt.
        setGameState(46);
        this.setFullScreenMode(true);
        try {
            // Picture shown on the exit confirmation screen (250).
            this.logoImage = Image.createImage("/logo/last.png");
        } catch (IOException logoError) {
            logoError.printStackTrace();
        }
    }



    /**
     * Resets the loading counter and starts run() on a new thread.
     */
    final void startThread() {
        loadingProgress = 0;
        new Thread(this).start();
    }


    static void exitApp() {
        Main.instance.destroyApp(true);
    }


    /**
     * Main loop of the canvas thread: handles first-time start-up once the platform allows, then
     * asks for a repaint when at least 80 ms have passed and sleeps 20 ms, until exitRequested
     * ends the application.
     */
    public final void run() {
        for (; ; ) {
            if (!Settings.locked && Main.visible) {
                // Closes and drops any player held by Main.sound before this canvas starts its own
                // music.
                if (Main.sound != null) {
                    if (Main.sound.player != null) {
                        Main.sound.player.deallocate();
                        Main.sound.player.close();
                        Main.sound.player = null;
                        Main.sound.player = null;
                    }
                    Main.sound = null;
                }
                if (!startupDone) {
                    // Start-up picks full volume with music on, or silence with music and
                    // vibration off, and in both cases goes to the resource loading screen (90).
                    if (Settings.hardMode) {
                        volumeLevel = 4;
                        countA = 4;
                        musicOn = true;
                        stopMusic();
                        setGameState(90);
                        soundPromptImage = null;
                    } else {
                        volumeLevel = 0;
                        countA = 0;
                        musicOn = false;
                        vibrationOn = false;
                        this.vibrationChoice = 0;
                        setGameState(90);
                        soundPromptImage = null;
                    }
                    startupDone = true;
                    Display.getDisplay(Main.instance).setCurrent(this);
                    setGameState(90);
                }
            }
            loopNowMillis = System.currentTimeMillis();
            if (!exitRequested) {
                if (this.getWidth() == 240) {
                    this.getHeight();
                }
                // fpsController
                if (loopNowMillis >= lastRepaintMillis + 80 || loopNowMillis < lastRepaintMillis) {
                    if (currentScreen == 9) {
                        // On the level loading screen (9) the stored time is set 75 ms in the
                        // past, so the next repaint is due 5 ms later and loading runs about once
                        // per loop pass.
                        lastRepaintMillis = System.currentTimeMillis() + 5L - 80;
                    } else {
                        lastRepaintMillis = System.currentTimeMillis();
                    }
                    repaint();
                }
                try {
                    // The 20 ms sleep keeps the loop from spinning between repaints.
                    Thread.sleep(20L);
                } catch (InterruptedException interruptedexception) {
                }
                continue;
            }
            // Reached only when exitRequested is set.
            stopMusic();
            Main.instance.destroyApp(true);
        }
    }


    protected final void hideNotify() {
        // Clears all held and queued keys so a key held while hidden does not stay down when the
        // canvas returns.
        resetInput();
        stopMusic();
    }


    /**
     * Repaints at once when the canvas returns, then picks the track for the current screen: menu
     * screens get track 1, training 113 an in-game track, map and shop track 4, and a game in
     * progress (10) goes to the pause menu.
     */
    protected final void showNotify() {
        stopMusic();
        repaint();
        if (this.isShown()) {
            this.serviceRepaints();
        }
        if (currentScreen != 7 && currentScreen != 104 && currentScreen != 6 && currentScreen != 103 && currentScreen != 22 && currentScreen != 97) {
            if (currentScreen == 113) {
                if (gameMode == 1) {
                    playMusic(5, REPEAT_FOREVER);
                } else {
                    playMusic(7, REPEAT_FOREVER);
                }
            } else if (currentScreen == 105 || currentScreen == 106) {
                playMusic(4, REPEAT_FOREVER);
            } else if (currentScreen == 11 || currentScreen == 9
                    || currentScreen == 90 || currentScreen == 100 || currentScreen == 46 || currentScreen == 0
                    || currentScreen == 47) {
                stopMusic();
            } else if (currentScreen == 10 || currentScreen == 11) {
                stopMusic();
                setGameState(11);
            } else {
                playMusic(0, REPEAT_FOREVER);
            }
        } else {
            playMusic(1, REPEAT_FOREVER);
        }
    }


    private static void loadHeadImage() {
        if (headMainImage == null) {
            headMainImage = createImageSafe("/head_main.png");
        }
    }


    /**
     * Turns on the hit flash at a fixed spot: mode 0 at (30, 225), mode 1 at (150, 225); other
     * modes keep the last position.
     */
    static void startHitEffect(int mode) {
        hitEffectOn = true;
        switch (mode) {
            case 0:
                hitEffectX = 30;
                hitEffectY = 225;
                return;
            case 1:
                hitEffectX = 150;
                hitEffectY = 225;
                break;
        }
    }


    /**
     * Switches to a new screen. First it resets every shared per-screen field (ring steps, menus,
     * blinking, sprite animations, keys, transitions, ranking count-up), then the switch loads,
     * only when still null, the images the screen draws and starts or stops its music.
     */
    static void setGameState(int state) {
        ringUpStep2 = false;
        ringDownStep2 = false;
        ringDownStep3 = false;
        ringUpStep3 = false;
        menuIndex = 0;
        settingsRow = 0;
        confirmBlinkStep = 0;
        confirmBlinking = false;
        antOffsetX = -100;
        antSpeed = 20;
        antFrameIndex = 0;
        textScrollY = 0;
        dropOffset = 0;
        bossX2 = 199;
        bossY = 199;
        hintShowing = false;
        blinkCount = 0;
        currentScreen = state;
        frameCount = 0;
        loadingProgress = 0;
        pauseMenuIndex = 0;
        fadeAlpha = 0;
        inputLocked = false;
        comboShown = false;
        coolShown = false;
        choiceIndex = 0;
        characterFrame = 0;
        cursor = -1;
        // The four special sprite animations restart; random bomb starts at frame 4 while the
        // others start at 0.
        stageBombSpriteAnim = 0;
        timeSpriteAnim = 0;
        stageBoxSpriteAnim = 0;
        randomBombSpriteAnim = 4;
        resetKeyStates();
        resetMenuState();
        helpPage = 0;
        animIndex = 0;
        shopCursor = 0;
        shopToolPicked = false;
        headSlideX = -140;
        headSlideSpeed = 30;
        blinkCount = 0;
        resetTransition();
        resetHintState();
        resetMenuState();
        for (int i = 0; i < 5; i++) {
            shownRankScores[i] = 0;
        }
        if (loadingBarImage != null) {
            loadingBarImage = null;
        }
        if (loadingBarImage != null) {
            loadingBarImage = null;
        }
        inputLocked = false;

        // Some cases return early once their image is loaded; the remaining work then falls to the
        // end of the method.
        switch (state) {
            case 6:
                if (goImage == null) {
                    goImage = createImageSafe("/gs_go.png");
                }
                loadAnt(2);
                return;
            case 7:
                // Main menu: the ring starts with entry 0 at the selection point and the loading
                // destination flags are cleared.
                menuRingPos = 0;
                loadImages();
                loadToModeMenu = false;
                loadToMainMenu = false;
                stopMusic();
                if (musicOn) {
                    playMusic(1, REPEAT_FOREVER);
                    return;
                }
                break;
            case 9:
                if (loadingBarImage == null) {
                    loadingBarImage = createImageSafe("/loadingP.png");
                }
                // Only story mode shows a random loading tip; mode 1 and training show fixed
                // titles.
                if (gameMode == 0) {
                    loadingTextIndex = RandomUtil.nextInt(0, 9);
                }
                // Level images of the previous world are dropped before the next level loads.
                unloadLevelImages();
                Actor.specialsCleared = 0;
                stopMusic();
                return;
            case 10:
                // In-game: a new warm-up length before monster attacks and the in-game track for
                // the mode.
                attackWarmupLimit = RandomUtil.nextInt(15, 40);
                if (musicOn) {
                    if (gameMode == 1) {
                        playMusic(5, REPEAT_FOREVER);
                    } else {
                        playMusic(7, REPEAT_FOREVER);
                    }
                }
                hitEffectOn = false;
                return;
            case 11:
                // Pause: both timers are reset and the panel images are loaded on demand.
                stopMusic();
                levelTimer.reset();
                clockTimer.reset();
                helpScrollLine = 0;
                if (kuanImage == null) {
                    kuanImage = createImageSafe("/kuan.png");
                }
                if (kuanTopImage == null) {
                    kuanTopImage = createImageSafe("/kuan_01.png");
                }
                if (buttonImage == null) {
                    buttonImage = createImageSafe("/anniu.png");
                }
                if (pauseMarkImage == null) {
                    pauseMarkImage = createImageSafe("/pause_markStr.png");
                }
                if (softKeyImage == null) {
                    softKeyImage = createImageSafe("/gameIn_op.png");
                }
                if (pauseTextImage == null) {
                    pauseTextImage = createImageSafe("/pause_str.png");
                }
                if (pauseSelectBoxImage == null) {
                    pauseSelectBoxImage = createImageSafe("/pause_selectBox.png");
                }
                break;
            case 16:
                // Story screen: the picture fades in from alpha 0 and the flash sequence waits for
                // the player.
                fadeStep = 0;
                loadStoryImages();
                stopMusic();
                if (musicOn) {
                    playMusic(6, REPEAT_FOREVER);
                }
                storyWorldAlpha = 0;
                introOffset = 0;
                storyFlashStarted = false;
                return;
            case 22:
                if (goImage == null) {
                    goImage = createImageSafe("/gs_go.png");
                }
                loadAnt(2);
                helpScrollLine = 0;
                break;
            case 60:
                stopMusic();
                return;
            case 90:
                stopMusic();
                if (loadingBarImage == null) {
                    loadingBarImage = createImageSafe("/loadingP.png");
                    return;
                }
                break;
            case 92:
                System.out.println("GAME_STATE_TASKWIN");
                // Win banner: input is locked and hero action 4 plays while the win track plays
                // once.
                finalBlow = false;
                heroAction = 4;
                inputLocked = true;
                Actor.spawnBanner(0);
                stopMusic();
                if (musicOn) {
                    playMusic(2, 1);
                    return;
                }
                break;
            case 93:
                // Loss banner: hero action 5 with the loss track played once.
                heroAction = 5;
                inputLocked = true;
                Actor.spawnBanner(1);
                stopMusic();
                if (musicOn) {
                    playMusic(3, 1);
                    return;
                }
                break;
            case 97:
                if (timeImages == null) {
                    timeImages = new Image[2];
                    timeImages[0] = createImageSafe("/gameTime_0.png");
                    timeImages[1] = createImageSafe("/gameTime_1.png");
                }
                loadAnt(0);
                return;
            case 100:
                stopMusic();
                return;
            case 102:
                // Title screen: the menu scene drops in from -230 and each face waits its own
                // random delay of seconds before animating.
                pendingTransition = 0;
                sceneDropY = -230;
                face1Returning = false;
                face1Animating = false;
                face0Returning = false;
                face0Animating = false;
                face0Frame = 0;
                face1Frame = 1;
                face3FrameIndex = 0;
                face3Delay = RandomUtil.nextInt(2, 15) * 1000;
                face1Delay = RandomUtil.nextInt(2, 10) * 1000;
                face0Delay = RandomUtil.nextInt(2, 10) * 1000;
                stopMusic();
                if (musicOn) {
                    playMusic(0, REPEAT_FOREVER);
                    return;
                }
                break;
            case 103:
                stopMusic();
                if (musicOn) {
                    playMusic(1, REPEAT_FOREVER);
                }
                loadAnt(1);
                return;
            case 104: {
                worldCleared = false;
                // Mode menu text images are loaded once and released again by releaseStrings after
                // a mode is chosen.
                if (modeTextImages == null) {
                    modeTextImages = new Image[3];
                    for (int index = 0; index < 3; index++) {
                        modeTextImages[index] = createImageSafe("/modeStr_" + index + ".png");
                    }

                }
                if (mainPointImage == null) {
                    mainPointImage = createImageSafe("/mainPoint.png");
                }
                break;
            }
            case 105: {
                System.out.println("RMSLevel = " + savedWorld);
                System.out.println("RMSgateNum = " + savedLevel);
                if (storyWorldImage != null) {
                    storyWorldImage = null;
                }
                stopMusic();
                if (musicOn) {
                    playMusic(4, REPEAT_FOREVER);
                    break;
                }
                break;
            }
            case 106:
                if (gameMode == 0) {
                    // Story shop: free points are the earned points minus every level already
                    // bought. Earned 10 with time tool 2 and arrow bomb 1 leaves 7.
                    upgradePoints = earnedUpgradePoints - timeToolLevel - arrowBombLevel - typeBombLevel - hintToolLevel - randomBombSpriteLevel - timeSpriteLevel - stageBoxSpriteLevel - stageBombSpriteLevel;
                    return;
                } else {
                    if (gameMode == 1) {
                        // Timed shop: every tool returns to level 0 and 24 points are given to
                        // spend.
                        timeToolLevel = 0;
                        arrowBombLevel = 0;
                        typeBombLevel = 0;
                        hintToolLevel = 0;
                        randomBombSpriteLevel = 0;
                        timeSpriteLevel = 0;
                        stageBoxSpriteLevel = 0;
                        stageBombSpriteLevel = 0;
                        for (int i = 0; i < toolLevels.length; i++) {
                            toolLevels[i] = 0;
                        }
                        upgradePoints = 24;
                        return;
                    }
                    break;
                }
            case 107:
                if (kuanImage == null) {
                    kuanImage = createImageSafe("/kuan.png");
                }
                if (kuanTopImage == null) {
                    kuanTopImage = createImageSafe("/kuan_01.png");
                }
                if (winMarkImage == null) {
                    winMarkImage = createImageSafe("/win_markStr.png");
                }
                if (winLineImage == null) {
                    winLineImage = createImageSafe("/win_line.png");
                }
                if (winTextImage == null) {
                    winTextImage = createImageSafe("/win_str.png");
                }
                if (winNumImage == null) {
                    winNumImage = createImageSafe("/win_num.png");
                }
                if (buttonImage == null) {
                    buttonImage = createImageSafe("/anniu.png");
                }
                break;
            case 108:
                if (softKeyImage == null) {
                    softKeyImage = createImageSafe("/gameIn_op.png");
                    return;
                }
                break;
            case 109:
                stopMusic();
                if (newGameMenuImage != null) {
                    newGameMenuImage = null;
                }
                if (softKeyImage != null) {
                    softKeyImage = null;
                }
                stopMusic();
                loadStoryImages();
                return;
            case 110:
                upgradePoints = 0;
                if (newGameMenuImage == null) {
                    newGameMenuImage = createImageSafe("/gameNew.png");
                }
                if (softKeyImage == null) {
                    softKeyImage = createImageSafe("/gameIn_op.png");
                    return;
                }
                break;
            case 111:
                if (goImage == null) {
                    goImage = createImageSafe("/gs_go.png");
                }
                loadHeadImage();
                return;
            case 112:
                // Time-over screen: the final blow is cancelled and hero action 5 plays.
                finalBlow = false;
                heroAction = 5;
                if (softKeyImage == null) {
                    softKeyImage = createImageSafe("/gameIn_op.png");
                }
                if (timeOverImage == null) {
                    timeOverImage = createImageSafe("/timeOver.png");
                    return;
                }
                break;
            case 113:
                if (goImage == null) {
                    goImage = createImageSafe("/gs_go.png");
                }
                if (hpImage == null) {
                    hpImage = createImageSafe("/trainning_hp.png");
                }
                if (huluImage == null) {
                    huluImage = createImageSafe("/trainning_hulu.png");
                }
                if (poundImage == null) {
                    poundImage = createImageSafe("/trainning_pound.png");
                }
                loadHeadImage();
                return;
            case 114:
                for (int i = 0; i < shownRankScores.length; i++) {
                    System.out.println("tmpOutGame_ranking[i]" + shownRankScores[i]);
                }
                if (rankFontImage == null) {
                    rankFontImage = createImageSafe("/paihangfont.png");
                }
                if (rankHeaderImage == null) {
                    rankHeaderImage = createImageSafe("/mcdf.png");
                }
                if (softKeyImage == null) {
                    softKeyImage = createImageSafe("/gameIn_op.png");
                    return;
                }
                break;
            case 115:
                if (softKeyImage == null) {
                    softKeyImage = createImageSafe("/gameIn_op.png");
                }
                if (hpImage != null) {
                    hpImage = null;
                }
                if (huluImage != null) {
                    huluImage = null;
                }
                if (poundImage != null) {
                    poundImage = null;
                    return;
                }
                break;
            case 116:
                stopMusic();
                if (newGameMenuImage != null) {
                    newGameMenuImage = null;
                }
                if (softKeyImage != null) {
                    softKeyImage = null;
                }
                stopMusic();
                loadStoryImages();
                return;
            case 117:
                stopMusic();
                return;
            case 118:
                if (buttonImage == null) {
                    buttonImage = createImageSafe("/anniu.png");
                    return;
                }
                break;
        }
    }


    /**
     * Called when a special piece is cleared. Starts a hero attack only while hero and monster are
     * idle and no final blow is pending; if the monster is attacking, the hero gets action -3
     * instead.
     */
    static void triggerHeroAttack() {
        monsterInFront = 0;

        if (monsterAction == 0 && (heroAction == 0 || heroAction == -2) && !finalBlow) {
            heroAction = RandomUtil.nextInt(1, 3);
            // The remaining monster bar is compared with one hpStep: bar height 100, damage 85 and
            // hpStep 20 leave 15, so this attack is the final blow and input locks.
            if (hpBarImage.getHeight() - monsterDamage <= hpStep) {
                inputLocked = true;
                finalBlow = true;
            }
        }
        if (monsterAction == 1) {
            heroAction = -3;
        }
    }


    static void setMonsterAttackDelay(long attackDelay) {
        monsterAttackDelay = attackDelay;
    }


    /**
     * Draws the play field: a translucent overlay, the world's HUD picture and HP bars, then every
     * visible actor from lowest depth to highest so later ones cover earlier ones.
     */
    private void paintActors(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        fillScreen(screenGraphics, 0, 0, 240, 320, -2147483648);
        switch (worldIndex) {
            case 0:
                screenGraphics.drawImage(hudImages[0], 0, 0, 0);
                drawHpBars();
                break;
            case 1:
                screenGraphics.drawImage(hudImages[0], 0, 0, 0);
                drawHpBars();
                break;
            case 2:
                screenGraphics.drawImage(hudImages[0], 0, 0, 0);
                drawHpBars();
                break;
            case 3:
                screenGraphics.drawImage(hudImages[0], 0, 0, 0);
                drawHpBars();
                break;
        }

        // ---- Sort visible actors by depth (insertion into a linked list) ----
        int head = -1;
        for (int sortSlot = activeHead; sortSlot >= 0; sortSlot = actorNext[sortSlot]) {
            int d = actors[sortSlot].depth;
            if (d < 0) continue;

            int prePtr = -1, t = head;
            while (t >= 0 && actors[t].depth < d) {
                prePtr = t;
                t = depthNext[t];
            }

            if (prePtr < 0) {
                head = sortSlot;
            } else {
                depthNext[prePtr] = (short) sortSlot;
            }
            depthNext[sortSlot] = (short) t;
        }

// ---- Render pass (back-to-front) ----
        actorIter = head;
        // Draw loop reads the next link through actorIter, the same field updateGame uses.
        while (actorIter >= 0) {
            actors[actorIter].paint(graphics);
            actorIter = depthNext[actorIter];
        }

        resetClip();
    }


    /**
     * Draws both HP bars, each clipped to the bar image and shifted down by the slide offset plus
     * drawn damage, so damage empties a bar from the top: 30 damage on a 100-pixel bar leaves 70
     * pixels. Then moves drawn damage toward the targets and advances the slide.
     */
    private static void drawHpBars() {
        screenGraphics.setClip(24, 81, hpBarImage.getWidth(), hpBarImage.getHeight());
        screenGraphics.drawImage(hpBarImage, 24, 81 + barSlideOffset + heroDamageShown, 0);

        screenGraphics.setClip(210, 81, hpBarImage.getWidth(), hpBarImage.getHeight());
        // Mode 1 pins the monster bar's drawn damage at 0 and lays the alternate bar image over
        // it.
        if (gameMode == 1) {
            monsterDamageShown = 0;
            screenGraphics.drawImage(hpBarImage, 210, 81 + barSlideOffset + monsterDamageShown, 0);
            screenGraphics.drawImage(hpImageAlt, 210, 81 + monsterDamageShown, 0);
        } else {
            screenGraphics.drawImage(hpBarImage, 210, 81 + barSlideOffset + monsterDamageShown, 0);
        }

        // Drawn monster damage rises 2 pixels per frame but not past the target, plus the current
        // bounce offset.
        monsterDamageShown = Math.min((monsterDamageShown += 2), monsterDamage) + bounceTable[bounceIndex];
        if (heroHealing) {
            // While healing, drawn hero damage falls 2 per frame to the target, and healing ends
            // when they meet.
            heroDamageShown = (heroDamageShown -= 2) < heroDamage ? heroDamage : heroDamageShown;
            if (heroDamageShown == heroDamage) {
                heroHealing = false;
                menuIndex = 0;
            }
        } else {
            heroDamageShown = (heroDamageShown += 2) > heroDamage ? heroDamage : heroDamageShown;
        }
        // The slide eases in: 125, 105, 87, 71, 57, and so on, with the step never below 2.
        barSlideOffset = (barSlideOffset -= barSlideSpeed) < 0 ? 0 : barSlideOffset;
        barSlideSpeed = (barSlideSpeed -= 2) < 2 ? 2 : barSlideSpeed;
        screenGraphics.setClip(0, 0, 240, 320);
    }


    /**
     * One game update: checks whether the current tutorial step's input was given, updates every
     * active actor, advances a running path scene, and counts the frame.
     */
    private static void updateGame() {
        int current = activeHead;
        if (trainingActive) {
            // a training step is cleared once one of its expected keys is pressed
            boolean stepDone = false;
            boolean skipHint = false;
            // Accepted inputs start at column 6 of the step row. Values under 10 are digit keys,
            // since 1 << (n + 4) is the flag of digit n: 3 gives 128, the '3' key. Larger values
            // name directions, fire, or fire-or-5.
            for (int step = 0; step < trainingSteps[trainingIndex].length - 6; step++) {
                short action = trainingSteps[trainingIndex][step + 6];
                if (action < 10) {
                    if (hasKey(1 << (action + 4))) {
                        stepDone = true;
                    }
                } else {
                    switch (action) {
                        case 12:
                            if (hasKey(1)) {
                                stepDone = true;
                            }
                            break;
                        case 14:
                            if (hasKey(4)) {
                                stepDone = true;
                            }
                            break;
                        case 15:
                            if (hasKey(1048576)) {
                                stepDone = true;
                            }
                            break;
                        case 16:
                            if (hasKey(8)) {
                                stepDone = true;
                            }
                            break;
                        case 18:
                            if (hasKey(2)) {
                                stepDone = true;
                            }
                            break;
                        case 25:
                            if (hasKey(1048576) || hasKey(512)) {
                                stepDone = true;
                                // Input 25 also clears the step without raising
                                // trainingStepCleared.
                                skipHint = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (stepDone) {
                if (!skipHint) {
                    trainingStepCleared = true;
                }
                trainingIndex++;
                System.out.println("cur_training_id==" + trainingIndex);
                blinkCount = 0;
                // After the last step, training mode 2 ends on the completion screen (115);
                // otherwise timers stop and the real game starts on screen 10.
                if (trainingIndex >= trainingSteps.length) {
                    trainingActive = false;
                    if (gameMode == 2) {
                        stopMusic();
                        playMusic(2, 1);
                        Actor.trainingMode = false;
                        setGameState(115);
                    } else {
                        levelTimer.stop();
                        clockTimer.stop();
                        Actor.trainingMode = false;
                        trainingFinished = true;
                        trainingCount++;
                        setGameState(10);
                    }
                } else {
                    // The next step's cursor and highlight frame are placed at once.
                    applyTrainingStep();
                }
            }
        }
        // Reads the next slot before update, so an actor may release itself during its own update.
        for (; current >= 0; current = actorIter) {
            actorIter = actorNext[current];
            actors[current].update();
        }
        if (pathSceneIndex >= 0) {
            if (tick < 0) {
                refreshActors();
            } else {
                // A running path scene advances three sub-ticks per frame.
                pathSubTick += 3;
                if (++tick >= ((short[]) null)[pathSceneIndex]) {
                    resetSelection();
                }
            }
        }
        frameTick++;
    }


    private void restart() {
        resetLevel(true);
    }


    private static void cleanupGame() {
        levelTimer.stop();
        clockTimer.stop();
    }


    private static void prepareTraining() {
        Actor.trainingMode = true;
        applyTrainingStep();
    }


    private static void finishTransition() {
        confirmBlinking = false;
        confirmBlinkStep = 0;
    }


    /**
     * Vibrates for the given milliseconds only when vibration is switched on.
     */
    static void vibrateFor(int duration) {
        if (vibrationOn) {
            Display.getDisplay(Main.instance).vibrate(duration);
        }
    }


    static void vibrateBriefly(int duration) {
        if (vibrationOn) {
            Display.getDisplay(Main.instance).vibrate(500);
        }
    }


    private static void resetHintState() {
        hintShown = false;
        flashing = false;
        hintTimer = 0;
    }


    /**
     * Mode 1 ranking panel over the game board: draws the three rank labels and counts each score
     * up by its row step until it reaches the stored value (target 60 with step 30 shows 30, then
     * 60). Right soft key returns to the main menu.
     */
    private void drawRankingResult() {
        if (pageSlideOffset > 0) {
            pageSlideOffset = (short) (pageSlideOffset - 100);
            if (pageSlideOffset <= 0) pageSlideOffset = 0;
        }
        pageSlideOffset = 0;
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        screenGraphics.drawImage(kuanImage, 120, 160, 3);
        screenGraphics.drawImage(kuanTopImage, 110, 26, 0);
        screenGraphics.drawRegion(rankHeaderImage, 0, 0, 38, 22, 0, 61, 90 - pageSlideOffset, 20);
        screenGraphics.drawRegion(rankHeaderImage, 38, 0, 38, 22, 0, 142, 90 - pageSlideOffset, 20);
        screenGraphics.drawImage(rankFontImage, 121, 43 - pageSlideOffset, 20);
        for (int i = 1; i < 4; i++) {
            // Rank labels are cells 1 to 3 of an 11-cell digit strip.
            screenGraphics.drawRegion(timeImages[0], 0 + i * timeImages[0].getWidth() / 11, 0, timeImages[0].getWidth() / 11, timeImages[0].getHeight(), 0, 73, 100 + i * (timeImages[0].getHeight() + 10) - pageSlideOffset, 0);
        }
        for (int i = 0; i < 3; i++) {
            Image image = timeImages[1];
            int x;
            // count each value up towards its target
            if (shownRankScores[i] < rankScores[i]) {
                shownRankScores[i] += rankCountSteps[i];
                x = shownRankScores[i];
            } else {
                x = rankScores[i];
            }
            drawNumber(image, x, 175, 100 + i * (timeImages[0].getHeight() + 10) + 25 - pageSlideOffset, timeImages[0].getWidth() / 11, 0, 1, screenGraphics);
        }
        if (hasKey(131072)) {
            unloadAnt();
            setGameState(7);
        }
    }


    /**
     * Win panel: slides down from -320 with speed rising by 10 to 60, giving -320, -310, -290,
     * -260, -220, -170, -110, -50, 0, then bounces. Story mode shows remaining hero HP as a
     * percent, the combo count and removed pieces; mode 1 shows removed pieces; both show the
     * total score.
     */
    private static void drawResultScreen() {
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        if (kuanImage != null) {
            screenGraphics.drawImage(kuanImage, 120, 160 + panelSlideY + panelBounce[panelBounceIndex], 3);
            screenGraphics.drawImage(kuanTopImage, 110, 26 + panelSlideY + panelBounce[panelBounceIndex], 0);
            screenGraphics.drawImage(winMarkImage, 155, 55 + panelSlideY + panelBounce[panelBounceIndex], 3);
            screenGraphics.drawImage(winLineImage, 120, 130 + panelSlideY + panelBounce[panelBounceIndex], 17);
            screenGraphics.drawImage(winLineImage, 120, 200 + panelSlideY + panelBounce[panelBounceIndex], 17);
            screenGraphics.drawRegion(winTextImage, 0, 0, winTextImage.getWidth(), winTextImage.getHeight() / 4, 0, 120, 85 + panelSlideY + panelBounce[panelBounceIndex], 17);
            if (gameMode == 0) {
                // Remaining HP percent: drawn hero damage 25 on a 100-pixel bar shows 75.
                drawNumber(winNumImage, 100 - heroDamageShown * 100 / hpBarImage.getHeight(), 130, 110 + panelSlideY + panelBounce[panelBounceIndex], 16, 0, 1, screenGraphics);
                screenGraphics.drawRegion(winNumImage, 176, 0, 16, 16, 0, 140, 110 + panelSlideY + panelBounce[panelBounceIndex], 0);
            } else if (gameMode == 1) {
                drawNumber(winNumImage, 0, 130, 85 + panelSlideY + panelBounce[panelBounceIndex] + 25, 16, 0, 1, screenGraphics);
                screenGraphics.drawRegion(winNumImage, 176, 0, 16, 16, 0, 140, 110 + panelSlideY + panelBounce[panelBounceIndex], 0);
            }
            if (gameMode == 0) {
                screenGraphics.drawRegion(winTextImage, 0, 20, winTextImage.getWidth(), winTextImage.getHeight() / 4, 0, 96, 145 + panelSlideY + panelBounce[panelBounceIndex], 17);
                screenGraphics.drawRegion(winTextImage, 0, 40, winTextImage.getWidth(), winTextImage.getHeight() / 4, 0, 96, 171 + panelSlideY + panelBounce[panelBounceIndex], 17);
            } else if (gameMode == 1) {
                screenGraphics.drawRegion(winTextImage, 0, 40, winTextImage.getWidth(), winTextImage.getHeight() / 4, 0, 96, 171 + panelSlideY + panelBounce[panelBounceIndex] - 10, 17);
            }
            screenGraphics.drawRegion(winTextImage, 0, 60, winTextImage.getWidth(), winTextImage.getHeight() / 4, 0, 120, 210 + panelSlideY + panelBounce[panelBounceIndex], 17);
            drawNumberLong(winNumImage, totalScore, 120, 235 + panelSlideY + panelBounce[panelBounceIndex], 16, 2, screenGraphics);
            if (gameMode == 0) {
                // Combo count is stored three times too high, so it is divided by 3 for display.
                drawNumber(winNumImage, Actor.maxCombo / 3, 127, 148 + panelSlideY + panelBounce[panelBounceIndex], 16, -3, 0, screenGraphics);
                drawNumber(winNumImage, Actor.removedCount, 127, 175 + panelSlideY + panelBounce[panelBounceIndex], 16, -3, 0, screenGraphics);
            } else if (gameMode == 1) {
                drawNumber(winNumImage, Actor.removedCount, 127, 175 + panelSlideY + panelBounce[panelBounceIndex] - 10, 16, -3, 0, screenGraphics);
            }
            animFrame = ++animFrame > 3 ? 0 : animFrame;
            panelSlideY = (panelSlideY += panelSlideSpeed) > 0 ? 0 : panelSlideY;
            panelSlideSpeed = (panelSlideSpeed += 10) < 60 ? panelSlideSpeed : 60;
            if (panelSlideY == 0) panelBounceIndex = ++panelBounceIndex < panelBounce.length ? panelBounceIndex : panelBounce.length - 1;
        }
        if (buttonImage != null) {
            drawSoftKeys(0);
            ballY2 = (ballY2 -= ballSpeed) < 0 ? 0 : ballY2;
            ballSpeed = (ballSpeed -= 10) < 10 ? 2 : ballSpeed;
        }
    }


    /**
     * Pause screen over the menu background, with one of four panels: settings, help text, quit
     * confirmation, or the main pause list. Each panel handles its own keys; the right soft key
     * backs out of a sub-panel.
     */
    private void drawPauseMenu() {
        screenGraphics.setColor(16777215);
        screenGraphics.fillRect(0, 0, 240, 320);
        drawBackground(screenGraphics);
        if (pauseSettingsOpen) {
            screenGraphics.drawImage(kuanImage, 120, 160 + panelSlideY + panelBounce[panelBounceIndex], 3);
            screenGraphics.drawImage(kuanTopImage, 110, 26 + panelSlideY + panelBounce[panelBounceIndex], 0);
            settingsSlideOffset = 0;
            screenGraphics.drawRegion(settingsPartsImage, 0, 49, 115, 12, 0, 63, 113 - settingsSlideOffset, 20);
            screenGraphics.drawRegion(settingsPartsImage, 1, 25, 39, 22, 0, 55, 72 - settingsSlideOffset, 20);
            screenGraphics.drawRegion(settingsPartsImage, 1, 61, 39, 23, 0, 55, 200 - settingsSlideOffset - vibrationRowShift, 20);
            screenGraphics.drawRegion(settingsPartsImage, 37, 0, 45, 24, 0, 130, 45 - settingsSlideOffset, 20);
            paintCursor(screenGraphics);
            paintVibrationOptions(screenGraphics);
            paintVibrationArrows(screenGraphics);
            // Arrows frame the focused settings row; arrowOffset alternates 0 and 1 so they
            // jiggle.
            if (settingsRow == 0) {
                screenGraphics.drawRegion(settingsPartsImage, 7, 90, 20, 19, 0, 48 - arrowOffset, 110 - settingsSlideOffset, 20);
                screenGraphics.drawRegion(settingsPartsImage, 7, 90, 20, 19, 2, 172 + arrowOffset, 110 - settingsSlideOffset, 20);
            } else if (settingsRow == 1) {
                screenGraphics.drawRegion(settingsPartsImage, 7, 90, 20, 19, 0, 48 - arrowOffset, 173 - settingsSlideOffset - vibrationRowShift, 20);
                screenGraphics.drawRegion(settingsPartsImage, 7, 90, 20, 19, 2, 172 + arrowOffset, 173 - settingsSlideOffset - vibrationRowShift, 20);
            }
            arrowOffset = ++arrowOffset > 1 ? 0 : arrowOffset;
            paintAndHandleArrows(screenGraphics);
            // Up focuses the volume row and down the vibration row.
            if (hasKey(1)) settingsRow = 0;
            if (hasKey(2)) settingsRow = 2;
            if (hasKey(65536)) {
                if (settingsPartsImage != null) settingsPartsImage = null;
                pauseSettingsOpen = false;
            }
            if (hasKey(131072)) {
                if (settingsPartsImage != null) settingsPartsImage = null;
                pauseSettingsOpen = false;
            }
            if (softKeyImage != null) {
                screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0, 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                ballY2 = (ballY2 -= ballSpeed) < 0 ? 0 : ballY2;
                ballSpeed = (ballSpeed -= 10) < 10 ? 2 : ballSpeed;
            }
        } else if (pauseHelpOpen) {
            if (kuanImage != null) {
                screenGraphics.drawImage(kuanImage, 120, 160 + panelSlideY + panelBounce[panelBounceIndex], 3);
                screenGraphics.drawImage(kuanTopImage, 110, 26 + panelSlideY + panelBounce[panelBounceIndex], 0);
                settingsSlideOffset = 0;
                screenGraphics.drawRegion(helpImage, 0, 0, 33, 19, 0, 138, 45 + panelSlideY + panelBounce[panelBounceIndex], 20);
                panelSlideY = (panelSlideY += panelSlideSpeed) > 0 ? 0 : panelSlideY;
                panelSlideSpeed = (panelSlideSpeed += 10) < 60 ? panelSlideSpeed : 60;
                if (panelSlideY == 0)
                    panelBounceIndex = ++panelBounceIndex < panelBounce.length ? panelBounceIndex : panelBounce.length - 1;
            }
            // The more-text marker shows until the last scroll line, 82.
            if (helpScrollLine < 82) {
                screenGraphics.drawImage(goImage, 177, 245 + bobFrame, 0);
                bobFrame = ++bobFrame < 3 ? bobFrame : 0;
            }
            pageSlideOffset = 0;
            // eight visible text lines, scrolled by helpScrollLine
            for (int i = 0; i < 8; i++) {
                // Eight lines from menuFont starting at entry 17 plus the scroll line.
                drawText(menuFont[17 + helpScrollLine + i], screenGraphics, 120, 90 + i * rowSpacing - pageSlideOffset, 110, 2, 16777215);
            }
            if (hasKey(1048576) || hasKey(2)) helpScrollLine = ++helpScrollLine > 82 ? 82 : helpScrollLine;
            if (hasKey(1)) helpScrollLine = --helpScrollLine < 0 ? 0 : helpScrollLine;
            if (softKeyImage != null) {
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                ballY2 = (ballY2 -= ballSpeed) < 0 ? 0 : ballY2;
                ballSpeed = (ballSpeed -= 10) < 10 ? 2 : ballSpeed;
            }
            if (hasKey(131072)) {
                if (goImage != null) goImage = null;
                pauseHelpOpen = false;
                helpScrollLine = 0;
            }
        } else if (pauseQuitOpen) {
            // The quit box pops in centred at (120, 160); its text waits for popInDone.
            stepTransition(120, 160, dialogBg.getWidth(), dialogBg.getHeight());
            if (popInDone) {
                screenGraphics.drawRegion(quitPromptImage, 25, 17, 100, 23, 0, 110, 160, 3);
                screenGraphics.drawRegion(quitPromptImage, 171, 19, 13, 22, 0, 170, 160, 3);
            }
            if (softKeyImage != null) {
                screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0, 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
            }
            // Confirming quit clears the level, drops story and level images and reloads into the
            // main menu through the loading screen.
            if (hasKey(65536)) {
                restart();
                releaseStoryImages();
                unloadLevelImages();
                loadToMainMenu = true;
                setGameState(90);
            }
            if (hasKey(131072)) {
                pauseQuitOpen = false;
                if (quitPromptImage != null) quitPromptImage = null;
            }
        } else {
            if (kuanImage != null) {
                screenGraphics.drawImage(kuanImage, 120, 160 + panelSlideY + panelBounce[panelBounceIndex], 3);
                screenGraphics.drawImage(kuanTopImage, 110, 26 + panelSlideY + panelBounce[panelBounceIndex], 0);
                screenGraphics.drawImage(pauseMarkImage, 155, 55 + panelSlideY + panelBounce[panelBounceIndex], 3);
                screenGraphics.drawImage(pauseSelectBoxImage, 70 - pauseBoxWiggle, 108 + pauseMenuIndex * 35 + panelSlideY + panelBounce[panelBounceIndex], 17);
                screenGraphics.drawRegion(pauseSelectBoxImage, 0, 0, pauseSelectBoxImage.getWidth(), pauseSelectBoxImage.getHeight(), 2, 173 + pauseBoxWiggle, 108 + pauseMenuIndex * 35 + panelSlideY + panelBounce[panelBounceIndex], 17);
                pauseBoxWiggle = ++pauseBoxWiggle > 3 ? 0 : pauseBoxWiggle;
                for (int i = 0; i < 4; i++) {
                    screenGraphics.drawRegion(pauseTextImage, 0, i * (pauseTextImage.getHeight() / 4), pauseTextImage.getWidth(), pauseTextImage.getHeight() / 4, 0, 80, 105 + i * 35 + panelSlideY + panelBounce[panelBounceIndex], 0);
                }
                panelSlideY = (panelSlideY += panelSlideSpeed) > 0 ? 0 : panelSlideY;
                panelSlideSpeed = (panelSlideSpeed += 10) < 60 ? panelSlideSpeed : 60;
                if (panelSlideY == 0)
                    panelBounceIndex = ++panelBounceIndex < panelBounce.length ? panelBounceIndex : panelBounce.length - 1;
            }
            if (softKeyImage != null) {
                screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0, 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                ballY2 = (ballY2 -= ballSpeed) < 0 ? 0 : ballY2;
                ballSpeed = (ballSpeed -= 10) < 10 ? 2 : ballSpeed;
            }
            // input is only taken once the slide-in animation has finished
            if (panelBounceIndex == panelBounce.length - 1) {
                if (hasKey(1) || hasKey(64)) {
                    pauseMenuIndex = --pauseMenuIndex < 0 ? 0 : pauseMenuIndex;
                }
                if (hasKey(2) || hasKey(4096)) {
                    pauseMenuIndex = ++pauseMenuIndex < 4 ? pauseMenuIndex : 3;
                }
                if (hasKey(1048576) || hasKey(65536)) {
                    // Entry 0 resumes the game with its track, 1 opens help, 2 opens settings, 3
                    // asks to quit.
                    switch (pauseMenuIndex) {
                        case 0:
                            if (levelTimer.isRunning()) levelTimer.stop();
                            if (clockTimer.isRunning()) clockTimer.stop();
                            stopMusic();
                            if (gameMode == 1) {
                                playMusic(5, REPEAT_FOREVER);
                            } else {
                                playMusic(7, REPEAT_FOREVER);
                            }
                            setGameState(10);
                            break;
                        case 1:
                            if (goImage == null) goImage = createImageSafe("/gs_go.png");
                            pauseHelpOpen = true;
                            break;
                        case 2:
                            if (settingsPartsImage == null) settingsPartsImage = createImageSafe("/shezhilingjian.png");
                            pauseSettingsOpen = true;
                            break;
                        case 3:
                            pauseQuitOpen = true;
                            if (quitPromptImage == null) quitPromptImage = createImageSafe("/jiashuyouxi.png");
                            break;
                    }
                }
                // Right soft key also resumes the game and drops the sub-panel images.
                if (hasKey(131072)) {
                    resetMenuState();
                    if (levelTimer.isRunning()) levelTimer.stop();
                    if (clockTimer.isRunning()) clockTimer.stop();
                    stopMusic();
                    if (gameMode == 1) {
                        playMusic(5, REPEAT_FOREVER);
                    } else {
                        playMusic(7, REPEAT_FOREVER);
                    }
                    setGameState(10);
                    if (settingsPartsImage != null) settingsPartsImage = null;
                    if (quitPromptImage != null) quitPromptImage = null;
                }
            }
        }
    }


    private static void resetMenuState() {
        panelSlideY = -320;
        panelBounceIndex = 0;
        panelSlideSpeed = 0;
        ballY2 = 50;
        ballSpeed = 20;
        pauseSettingsOpen = false;
        pauseHelpOpen = false;
        pauseQuitOpen = false;
    }


    /**
     * Time-over banner pop-in, then the left soft key stores the mode 1 result in the ranking and
     * moves to the result screen (107).
     */
    private void drawRevealTransition() {
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        if (revealH == timeOverImage.getHeight() && revealW == timeOverImage.getWidth() && heightBounceStep == widthBounce.length - 1 && widthBounceStep == widthBounce.length - 1) {
            screenGraphics.drawImage(timeOverImage, 120, 160, 3);
        } else {
            screenGraphics.drawImage(Timer.scaleImage(timeOverImage, revealW + widthBounce[widthBounceStep], revealH + heightBounce[heightBounceStep]), 120, 160, 3);
        }
        // The longer side grows 50 times the whole-number side ratio per frame and the other side
        // 50: a 200x100 image goes 1x1, 101x51, then 200x100. Each side then plays its bounce
        // table.
        if (timeOverImage.getWidth() > timeOverImage.getHeight()) {
            revealW = (revealW += 50 * (timeOverImage.getWidth() / timeOverImage.getHeight())) < timeOverImage.getWidth() ? revealW : timeOverImage.getWidth();
            revealH = (revealH += 50) < timeOverImage.getHeight() ? revealH : timeOverImage.getHeight();
        } else {
            revealW = (revealW += 50) < timeOverImage.getWidth() ? revealW : timeOverImage.getWidth();
            revealH = (revealH += 50 * (timeOverImage.getHeight() / timeOverImage.getWidth())) < timeOverImage.getHeight() ? revealH : timeOverImage.getHeight();
        }
        if (revealW >= timeOverImage.getWidth()) {
            revealW = timeOverImage.getWidth();
            widthBounceStep = ++widthBounceStep < heightBounce.length ? widthBounceStep : heightBounce.length - 1;
        }
        if (revealH >= timeOverImage.getHeight()) {
            revealH = timeOverImage.getHeight();
            heightBounceStep = ++heightBounceStep < widthBounce.length ? heightBounceStep : widthBounce.length - 1;
        }
        screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0, 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
        if (hasKey(65536)) {
            if (gameMode == 1) {
                // The new count replaces the fifth entry when larger: {50, 40, 30, 20, 10} with 35
                // becomes {50, 40, 30, 20, 35}.
                if (Actor.removedCount > rankScores[4]) rankScores[4] = Actor.removedCount;
                // sort the table in descending order
                for (int i = 0; i < rankScores.length; i++) {
                    for (int j = 0; j < rankScores.length - 1; j++) {
                        if (rankScores[j] < rankScores[j + 1]) {
                            int tmp = rankScores[j];
                            rankScores[j] = rankScores[j + 1];
                            rankScores[j + 1] = tmp;
                        }
                    }
                }
            }
            saveRanking();
            setGameState(107);
            if (softKeyImage != null) softKeyImage = null;
            if (timeOverImage != null) timeOverImage = null;
            difficulty = 1;
        }
    }


    /**
     * After each in-game frame: checks for a loss or a win once the bars have drained and both
     * fighters are idle, then draws the HUD with refreshes left, total score and the low-HP
     * warning.
     */
    private static void updateState() {
        confirmFlag = true;
        confirmFlag = false;
        if (Actor.scored) blinkPhase = ++blinkPhase < 2 ? blinkPhase : 0;
        else Actor.scored = false;
        if (currentScreen == 10) {
            // The hero bar fully drained means a loss: the time-over screen in mode 1, the loss
            // banner otherwise.
            if (heroDamageShown >= hpBarImage.getHeight() && (heroAction != -1 && heroAction != 1 && heroAction != 2 && heroAction != 3)) {
                if (heroAction == 0 || (heroAction == -2)) {
                    if (monsterAction == 0 && (monsterAction != -1 && monsterAction != 1)) {
                        if (gameMode == 1) {
                            setGameState(112);
                        } else {
                            setGameState(93);
                        }
                    }
                }
            }
            // The monster bar fully drained means a win.
            if (monsterDamageShown >= hpBarImage.getHeight() && (heroAction != 1 && heroAction != 2 && heroAction != 3)) {
                if (heroAction == 0 || (heroAction == -2)) {
                    if (monsterAction == 0 && (monsterAction != -1)) setGameState(92);
                }
            }
        }
        switch (worldIndex) {
            case 0:
                screenGraphics.drawImage(hudImages[1], 0, 0, 0);
                screenGraphics.drawRegion(hintNumImage, 30, 0, 10, 10, 0, 210, 28, 0);
                drawNumber(hintNumImage, refreshesLeft, 220, 28, 10, 1, 0, screenGraphics);
                drawNumberLong(hudImages[2], totalScore, 170, 18, 10, 1, screenGraphics);
                if (currentScreen == 10 || (currentScreen == 113)) {
                    // Warning shows once drawn damage passes three quarters of the bar: on a
                    // 100-pixel bar, above 75.
                    if (heroDamageShown > hpBarImage.getHeight() - hpBarImage.getHeight() / 4) drawLowHpWarning(200);
                }
                break;
            case 1:
                screenGraphics.drawImage(hudImages[1], 0, 0, 0);
                screenGraphics.drawRegion(hintNumImage, 30, 0, 10, 10, 0, 210, 28, 0);
                drawNumber(hintNumImage, refreshesLeft, 220, 28, 10, 1, 0, screenGraphics);
                drawNumberLong(hudImages[2], totalScore, 170, 18, 10, 1, screenGraphics);
                if (currentScreen == 10 || (currentScreen == 113)) {
                    if (heroDamageShown > hpBarImage.getHeight() - hpBarImage.getHeight() / 4) drawLowHpWarning(200);
                }
                break;
            case 2:
                screenGraphics.drawImage(hudImages[1], 0, 0, 0);
                screenGraphics.drawRegion(hintNumImage, 30, 0, 10, 10, 0, 210, 28, 0);
                drawNumber(hintNumImage, refreshesLeft, 220, 28, 10, 1, 0, screenGraphics);
                drawNumberLong(hudImages[2], totalScore, 170, 18, 10, 1, screenGraphics);
                if (currentScreen == 10 || (currentScreen == 113)) {
                    if (heroDamageShown > hpBarImage.getHeight() - hpBarImage.getHeight() / 4) drawLowHpWarning(200);
                }
                break;
            case 3:
                screenGraphics.drawImage(hudImages[1], 0, 0, 0);
                screenGraphics.drawRegion(hintNumImage, 30, 0, 10, 10, 0, 210, 28, 0);
                drawNumber(hintNumImage, refreshesLeft, 220, 28, 10, 1, 0, screenGraphics);
                drawNumberLong(hudImages[2], totalScore, 170, 18, 10, 1, screenGraphics);
                if (currentScreen == 10 || (currentScreen == 113)) {
                    if (heroDamageShown > hpBarImage.getHeight() - hpBarImage.getHeight() / 4) drawLowHpWarning(200);
                }
                break;
        }
    }


    /**
     * Draws the red warning border from two tiles: the corner tile in four orientations and the
     * edge tile mirrored or rotated along each side.
     */
    private static void drawWarningFrame() {
        screenGraphics.drawImage(dangerBorderImages[0], 0, 0, 0);
        // Transforms 2, 1 and 3 are MIDP's mirror, mirror-rotated-180 and rotate-180, giving the
        // other three corners.
        screenGraphics.drawRegion(dangerBorderImages[0], 0, 0, dangerBorderImages[0].getWidth(), dangerBorderImages[0].getHeight(), 2, 240 - dangerBorderImages[0].getWidth(), 0, 0);
        screenGraphics.drawRegion(dangerBorderImages[0], 0, 0, dangerBorderImages[0].getWidth(), dangerBorderImages[0].getHeight(), 1, 0, 320 - dangerBorderImages[0].getHeight(), 0);
        screenGraphics.drawRegion(dangerBorderImages[0], 0, 0, dangerBorderImages[0].getWidth(), dangerBorderImages[0].getHeight(), 3, 240 - dangerBorderImages[0].getWidth(), 320 - dangerBorderImages[0].getHeight(), 0);
        for (int i = 0; i < 4; i++) {
            screenGraphics.drawImage(dangerBorderImages[1], 40 + i * 40, 0, 0);
            screenGraphics.drawRegion(dangerBorderImages[1], 0, 0, dangerBorderImages[1].getWidth(), dangerBorderImages[1].getHeight(), 3, 40 + i * 40, 300, 0);
        }
        for (int i = 0; i < 7; i++) {
            // Transforms 5 and 6 rotate the edge tile 90 and 270 degrees for the side columns,
            // seven tiles 40 pixels apart.
            screenGraphics.drawRegion(dangerBorderImages[1], 0, 0, dangerBorderImages[1].getWidth(), dangerBorderImages[1].getHeight(), 5, 220, 20 + i * 40, 0);
            screenGraphics.drawRegion(dangerBorderImages[1], 0, 0, dangerBorderImages[1].getWidth(), dangerBorderImages[1].getHeight(), 6, 0, 20 + i * 40, 0);
        }
    }


    private static void drawLowHpWarning(int duration) {
        // Marks the hero as in danger; updateState still treats -2 as idle.
        heroAction = -2;
        screenGraphics.setColor(16711680);
        switch (animStage) {
            case 0:
                drawWarningFrame();
                break;
            case 1:
                break;
            case 2:
                drawWarningFrame();
                break;
            case 3:
                break;
        }
        // Moves one stage every 200 ms, so the border is on for 200 ms and off for 200 ms.
        if (System.currentTimeMillis() - lastFrameTime >= 200) {
            animStage = ++animStage > 3 ? 0 : animStage;
            lastFrameTime = System.currentTimeMillis();
        }
    }


   // Draws the decimal digits of value from a horizontal digit strip; align 0 = left, 1 = right, 2 = centred.
   private static void drawNumber(Image digits, int value, int x, int y, int digitWidth, int spacing, int align, Graphics g) {
      // Each digit is cut from the strip by clipping one digit cell and shifting the whole strip
      // left by digit times digitWidth.
      int height = digits.getHeight();
      String text = Integer.toString(value);
      if (align == 0) {
         for(int index = 0; index < text.length(); ++index) {
            int digit = text.charAt(index) - 48;
            g.setClip(x, y, digitWidth, height);
            g.drawImage(digits, x + digit * -digitWidth, y, 0);
            x += digitWidth + spacing;
         }
      } else if (align == 1) {
         // Right alignment starts at x and works leftward from the last digit: 305 with width 10
         // at x 220 puts 5 at 210, 0 at 200 and 3 at 190.
         for(int index = text.length() - 1; index >= 0; --index) {
            x -= digitWidth;
            int digit = text.charAt(index) - 48;
            g.setClip(x, y, digitWidth, height);
            g.drawImage(digits, x + digit * -digitWidth, y, 0);
            x -= spacing;
         }
      } else if (align == 2) {
         // Centring starts half the total width left of x: three digits of width 16 at x 120 start
         // at 96.
         int cursor = x - text.length() * digitWidth / 2;

         for(int index = 0; index < text.length(); ++index) {
            int digit = text.charAt(index) - 48;
            g.setClip(cursor, y, digitWidth, height);
            g.drawImage(digits, cursor + digit * -digitWidth, y, 0);
            cursor += digitWidth + spacing;
         }
      }

      // The clip is restored to the full 240x320 screen.
      g.setClip(0, 0, 240, 320);
   }


   /**
    * Same as drawNumber for long values and without a spacing parameter; digits sit back to back.
    */
   private static void drawNumberLong(Image digits, long value, int x, int y, int digitWidth, int align, Graphics g) {
      int height = digits.getHeight();
      String text = Long.toString(value);
      if (align == 0) {
         for(int index = 0; index < text.length(); ++index) {
            int digit = text.charAt(index) - 48;
            g.setClip(x, y, digitWidth, height);
            g.drawImage(digits, x + digit * -digitWidth, y, 0);
            x += digitWidth;
         }
      } else if (align == 1) {
         for(int index = text.length() - 1; index >= 0; --index) {
            x -= digitWidth;
            int digit = text.charAt(index) - 48;
            g.setClip(x, y, digitWidth, height);
            g.drawImage(digits, x + digit * -digitWidth, y, 0);
         }
      } else if (align == 2) {
         int cursor = x - text.length() * digitWidth / 2;

         for(int index = 0; index < text.length(); ++index) {
            int digit = text.charAt(index) - 48;
            g.setClip(cursor, y, digitWidth, height);
            g.drawImage(digits, cursor + digit * -digitWidth, y, 0);
            cursor += digitWidth;
         }
      }

      g.setClip(0, 0, 240, 320);
   }


   /**
    * Fills the screen black for 0 and white for any other value, so 0xFCFCFC gives white.
    */
   private static void clearScreen(Graphics g, int color) {
      g.setColor(color == 0 ? 0 : 16777215);
      g.fillRect(0, 0, 240, 320);
   }


   /**
    * Draws the head picture at x - 20; after the pop-in, toggles an overlay cut from it every 50
    * ms until it has toggled count times, then keeps the overlay on.
    */
   private static void drawBlinkingIcon(int x, int y, int count) {
      screenGraphics.drawRegion(headMainImage, 0, 0, 70, 63, 0, x - 20, y, 0);
      if (popInDone) {
         if (blinkState == 1) {
            screenGraphics.drawRegion(headMainImage, 70, 45, 9, 16, 0, x + 30 - 20, y + 45, 0);
         }

         // The count argument becomes the toggle limit and the variable is reused as the 50 ms
         // interval.
         final int blinkLimit = count;
         count = 50;
         if (System.currentTimeMillis() - lastBlinkMillis >= count) {
            if (blinkCount < blinkLimit) {
               ++blinkCount;
               blinkState = ++blinkState > 1 ? 0 : blinkState;
            } else {
               blinkState = 1;
            }

            lastBlinkMillis = System.currentTimeMillis();
         }
      }

   }


   /**
    * Resets the pop-in of boxes and banners so the next one grows from 1x1.
    */
   private static void resetTransition() {
      revealW = 1;
      revealH = 1;
      heightBounceStep = 0;
      widthBounceStep = 0;
      popInDone = false;
      bossX = 0;
   }


   // Grows the dialog background step by step until it reaches the target size.
   private static void stepTransition(int x, int y, int targetW, int targetH) {
      // Once fully grown and bounced, the plain box is drawn; until then a scaled copy at the
      // current size plus bounce. The box is always centred at x 120.
      if (revealH == dialogBg.getHeight() && revealW == dialogBg.getWidth() && heightBounceStep == widthBounce.length - 1 && widthBounceStep == widthBounce.length - 1) {
         screenGraphics.drawImage(dialogBg, 120, y, 3);
      } else {
         screenGraphics.drawImage(Timer.scaleImage(dialogBg, revealW + widthBounce[widthBounceStep], revealH + heightBounce[heightBounceStep]), 120, y, 3);
      }

      if (targetW > targetH) {
         // Growth follows the target's proportions: for a wide 200x100 target the width gains 100
         // per frame and the height 50.
         revealW = (revealW += 50 * (targetW / targetH)) < targetW ? revealW : targetW;
         revealH = (revealH += 50) < targetH ? revealH : targetH;
      } else {
         revealW = (revealW += 50) < targetW ? revealW : targetW;
         revealH = (revealH += 50 * (targetH / targetW)) < targetH ? revealH : targetH;
      }

      if (revealW >= targetW) {
         revealW = targetW;
         widthBounceStep = ++widthBounceStep < heightBounce.length ? widthBounceStep : heightBounce.length - 1;
      }

      if (revealH >= targetH) {
         revealH = targetH;
         heightBounceStep = ++heightBounceStep < widthBounce.length ? heightBounceStep : widthBounce.length - 1;
      }

      if (heightBounceStep == widthBounce.length - 1 && widthBounceStep == widthBounce.length - 1) {
         popInDone = true;
      } else {
         popInDone = false;
      }

   }


   /**
    * Draws a loading screen: the resource loader (90) shows a looping strip and percentage, the
    * level loader (9) shows a title or world and level with a tip and percentage. At 100 percent
    * the splash and sound prompt images are dropped.
    */
   private void drawLoadingScreen(Graphics g, int loadPercent) {
      if (currentScreen == 90) {
         g.setColor(13561855);
         g.fillRect(0, 0, 240, 320);
      } else {
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);
      }

      drawBackground(screenGraphics);
      if (currentScreen != 9) {
         if (loadingBarImage != null) {
            // Centres the bar image horizontally.
            int left = 240 - loadingBarImage.getWidth() >> 1;
            // scrolling strip drawn twice for a seamless loop
            screenGraphics.setClip(left + 6, 166, 175, 14);
            screenGraphics.drawRegion(loadingBarImage, 2, 25, 180, 12, 0, left + 6 + loadingStripOffset - 180 - 4, 166, 0);
            screenGraphics.drawRegion(loadingBarImage, 2, 25, 180, 12, 0, left + 6 + loadingStripOffset - 4, 166, 0);
            loadingStripOffset = (loadingStripOffset += 15) > 180 ? 0 : loadingStripOffset;
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.drawRegion(loadingBarImage, 0, 0, loadingBarImage.getWidth(), 24, 0, left, 160, 0);
            drawOutlinedText(loadingFont[16], screenGraphics, 75, 190, 200, 0, 16777215, 0);
            drawNumber(loadingProgress, screenGraphics, 115, 190, 0);
            drawOutlinedText(loadingFont[12], screenGraphics, 150, 190, 200, 0, 16777215, 0);
         }
      } else {
         if (gameMode == 1) {
            drawOutlinedText(loadingFont[28], screenGraphics, 120, 110, 200, 2, 16777215, 0);
         } else if (gameMode == 2) {
            drawOutlinedText(loadingFont[27], screenGraphics, 120, 110, 200, 2, 16777215, 0);
         } else {
            loadingWorldNumber = worldIndex + 1;
            loadingLevelNumber = levelIndex + 1;
            if (gameMode != 2) {
               // World number right-aligned at 90, separator from cell 10 of the 11-cell strip at
               // 120, level number left-aligned at 150.
               drawNumber(loadingDigitsImage, loadingWorldNumber, 90, 50, loadingDigitsImage.getWidth() / 11, 0, 1, screenGraphics);
               screenGraphics.drawRegion(loadingDigitsImage, 10 * (loadingDigitsImage.getWidth() / 11), 0, loadingDigitsImage.getWidth() / 11, loadingDigitsImage.getHeight(), 0, 120, 60, 3);
               drawNumber(loadingDigitsImage, loadingLevelNumber, 150, 50, loadingDigitsImage.getWidth() / 11, 0, 0, screenGraphics);
            }

            drawOutlinedText(loadingFont[17 + loadingTextIndex], screenGraphics, 120, 140, 200, 2, 16777215, 0);
         }

         drawOutlinedText(loadingFont[16], screenGraphics, 75, 305, 200, 0, 16777215, 0);
         drawNumber(loadingProgress, screenGraphics, 115, 305, 0);
         drawOutlinedText(loadingFont[12], screenGraphics, 150, 305, 200, 0, 16777215, 0);
      }

      if (loadPercent == 100) {
         if (splashLogoImage != null) {
            splashLogoImage = null;
         }

         if (soundPromptImage != null) {
            soundPromptImage = null;
         }
      }

   }


   /**
    * Draws the shared menu background: layers, the animated menu scene on screens 7, 104 and 102,
    * the top-right picture revealed downward, and clouds, then advances every layer's bob.
    */
   private static void drawBackground(Graphics g) {
      g.drawImage(cgBgImage, 0, 0, 0);
      g.drawImage(bgImages[0], 0, 320 - bgImages[0].getHeight() - bgLayer0Offset, 0);
      g.drawImage(bgImages[1], 90, 250 - bgLayer1Offset, 0);
      angleSin = (angleSin -= 5.0D) > 360.0D ? 0.0D : angleSin;
      g.drawImage(bgImages[2], 0, 0 + bgLayer2Offset, 0);
      g.drawImage(bgImages[3], 130, 35 + bgLayer3Offset, 0);
      g.drawImage(bgImages[4], 12, 95 + bgLayer4Offset, 0);
      angleCos = (angleCos += 2.0D) > 360.0D ? 0.0D : angleCos;
      long delay;
      if (currentScreen == 7 || currentScreen == 104 || currentScreen == 102) {
         delay = face3Delay;
         // Face 3 walks through face3Frames {0, 1, 0, 1}, one frame per paint once its delay has
         // passed, then picks a new delay of RandomUtil.nextInt(2, 15) seconds.
         g.drawRegion(mainFaceImages[3], 0 + face3Frames[face3FrameIndex] * (mainFaceImages[3].getWidth() / 2), 0, mainFaceImages[3].getWidth() / 2, mainFaceImages[3].getHeight(), 0, 205 + sceneOffsetX, 150 + sceneOffsetY + sceneDropY, 3);
         if (System.currentTimeMillis() - face3LastTime >= delay) {
            if (face3FrameIndex == face3Frames.length - 1) {
               face3FrameIndex = 0;
               face3LastTime = System.currentTimeMillis();
               face3Delay = RandomUtil.nextInt(2, 15) * 1000;
            } else {
               face3FrameIndex = ++face3FrameIndex > face3Frames.length - 1 ? face3Frames.length - 1 : face3FrameIndex;
            }
         }

         g.drawImage(bgImage, 120 + sceneOffsetX, 160 + sceneOffsetY + sceneDropY, 3);
         g.drawRegion(mainFaceImages[2], 0 + 0 * (mainFaceImages[2].getWidth() / 3), 0, mainFaceImages[2].getWidth() / 3, mainFaceImages[2].getHeight(), 0, 115 + sceneOffsetX, 180 + sceneOffsetY + sceneDropY, 3);
         g.drawRegion(mainFaceImages[1], 0 + face1Frame * (mainFaceImages[1].getWidth() / 4), 0, mainFaceImages[1].getWidth() / 4, mainFaceImages[1].getHeight(), 0, 117 + sceneOffsetX, 158 + sceneOffsetY + sceneDropY, 3);
         // play frames forward to 3, then back to 1, then wait a random delay
         if (face1Animating) {
            if (face1Returning) {
               if ((face1Frame = --face1Frame <= 0 ? 1 : face1Frame) == 1) {
                  face1Returning = false;
                  face1Animating = false;
                  face1Delay = RandomUtil.nextInt(2, 10) * 1000;
               }
            } else {
               // Face 1 steps forward to frame 3, then back to 1, and only then waits its next
               // random delay.
               face1Frame = ++face1Frame > 3 ? 3 : face1Frame;
            }

            if (face1Frame == 3) {
               face1Returning = true;
            }
         }

         delay = face1Delay;
         if (System.currentTimeMillis() - face1LastTime >= delay) {
            face1Animating = true;
            face1LastTime = System.currentTimeMillis();
         }

         g.drawRegion(mainFaceImages[0], 0 + face0Frame * (mainFaceImages[0].getWidth() / 3), 0, mainFaceImages[0].getWidth() / 3, mainFaceImages[0].getHeight(), 0, 65 + sceneOffsetX, 185 + sceneOffsetY + sceneDropY, 3);
         if (face0Animating) {
            if (face0Returning) {
               if ((face0Frame = --face0Frame < 0 ? 0 : face0Frame) == 0) {
                  face0Returning = false;
                  face0Animating = false;
                  face0Delay = RandomUtil.nextInt(2, 10) * 1000;
               }
            } else {
               // Face 0 plays 0 to 2 and back to 0 the same way.
               face0Frame = ++face0Frame > 2 ? 2 : face0Frame;
            }

            if (face0Frame == 2) {
               face0Returning = true;
            }
         }

         delay = face0Delay;
         if (System.currentTimeMillis() - face0LastTime >= delay) {
            face0Animating = true;
            face0LastTime = System.currentTimeMillis();
         }

         g.drawRegion(mainAntImages[0], 50, 0, 25, mainAntImages[0].getHeight(), 0, 75 + sceneOffsetX, 195 + sceneOffsetY + sceneDropY, 0);
         g.drawRegion(mainAntImages[1], 94, 0, 47, mainAntImages[1].getHeight(), 0, 107 + sceneOffsetX, 180 + sceneOffsetY + sceneDropY, 0);
         g.drawRegion(mainAntImages[2], 32, 0, 32, mainAntImages[2].getHeight(), 0, 178 + sceneOffsetX, 195 + sceneOffsetY + sceneDropY, 0);
         if (currentScreen == 102) {
            // The scene falls with speed 30, 28, 26... (never below 2) and once at 0 plays the
            // bounce steps {-6, 0, -4, 0}.
            sceneDropY = (sceneDropY += sceneDropSpeed) > 0 ? 0 : sceneDropY;
            sceneDropSpeed = (sceneDropSpeed -= 2) < 2 ? 2 : sceneDropSpeed;
            if (sceneDropY >= 0) {
               sceneDropY += sceneBounceSteps[sceneBounceIndex];
               sceneBounceIndex = ++sceneBounceIndex > sceneBounceSteps.length - 1 ? sceneBounceSteps.length - 1 : sceneBounceIndex;
            }
         }

         if (sceneSliding) {
            // The slide moves the scene left and down to (-25, 25); its speed rises by 2 and falls
            // back to 4 after passing 8.
            sceneOffsetX = (sceneOffsetX -= sceneSlideSpeed) < animBounds[0] ? animBounds[0] : sceneOffsetX;
            sceneOffsetY = (sceneOffsetY += sceneSlideSpeed) > animBounds[1] ? animBounds[1] : sceneOffsetY;
            sceneSlideSpeed = (sceneSlideSpeed += 2) > 8 ? 4 : sceneSlideSpeed;
            if (sceneOffsetX <= animBounds[0] && sceneOffsetY >= animBounds[1]) {
               sceneSliding = false;
            }
         }
      }

      // The top-right picture is hidden on the resource loader, title and sound prompt screens and
      // during the slide; it is revealed with speed rising by 10 up to 80.
      if (currentScreen != 90 && currentScreen != 102 && currentScreen != 100 && !sceneSliding) {
         g.drawRegion(bgImageC, 0, 0, bgImageC.getWidth(), bgCRevealHeight, 0, 240 - bgImageC.getWidth(), 0, 0);
         bgCRevealHeight = (bgCRevealHeight += bgCRevealSpeed) > bgImageC.getHeight() ? bgImageC.getHeight() : bgCRevealHeight;
         bgCRevealSpeed = (bgCRevealSpeed += 10) > 80 ? 80 : bgCRevealSpeed;
      }

      g.drawImage(cloudImages[0], 0, 0, 0);
      g.drawImage(cloudImages[1], 0, 320 - cloudImages[1].getHeight(), 0);
      // each layer bobs back and forth between 0 and its own limit
      if ((bgLayer3Offset += bgLayer3Step) == 8) {
         bgLayer3Step = -1;
      } else if (bgLayer3Offset == 0) {
         bgLayer3Step = 1;
      }

      if ((bgLayer2Offset += bgLayer2Step) == 4) {
         bgLayer2Step = -1;
      } else if (bgLayer2Offset == 0) {
         bgLayer2Step = 1;
      }

      if ((bgLayer0Offset += bgLayer0Step) == 6) {
         bgLayer0Step = -1;
      } else if (bgLayer0Offset == 0) {
         bgLayer0Step = 1;
      }

      if ((bgLayer1Offset += bgLayer1Step) == 4) {
         bgLayer1Step = -1;
      } else if (bgLayer1Offset == 0) {
         bgLayer1Step = 1;
      }

      if ((bgLayer4Offset += bgLayer4Step) == 3) {
         bgLayer4Step = -1;
      } else if (bgLayer4Offset == 0) {
         bgLayer4Step = 1;
      }

   }


   /**
    * Title screen: once the menu scene has landed, brightens the title words by flashOffset up to
    * 150 and back to 0, then blinks the any-key prompt every 500 ms; after two toggles, fire or
    * the left soft key starts the scene slide and opens the main menu.
    */
   private static void drawFadeScreen(Graphics g) {
      drawBackground(g);
      fillScreen(screenGraphics, 0, 0, 240, 320, 16777215);
      screenGraphics.drawImage(cgWordsImage, 120, 320 - cgWordsImage.getHeight(), 17);
      if (sceneBounceIndex == sceneBounceSteps.length - 1) {
         g = screenGraphics;
         Image source = cgWordsImage;
         int brightness = flashOffset;
         double factor = 1.0D;
         int width = source.getWidth();
         int height = source.getHeight();
         // Works on a fresh pixel copy each frame so the stored image keeps its original colors.
         int[] pixels = Timer.getPixels(source);

         // brighten every pixel by the current flash offset, clamped to 0..255
         for(int row = 0; row < height; ++row) {
            for(int col = 0; col < width; ++col) {
               int pixel;
               int alpha = (pixel = pixels[row * width + col]) >> 24;
               int red = pixel >> 16 & 255;
               int green = pixel >> 8 & 255;
               int blue = pixel & 255;
               // Adds the same offset to each channel and clamps: a red of 200 plus 150 is held at
               // 255.
               red = (int)(red + factor * brightness);
               green = (int)(green + factor * brightness);
               blue = (int)(blue + factor * brightness);
               if (red > 255) {
                  red = 255;
               } else if (red < 0) {
                  red = 0;
               }

               if (green > 255) {
                  green = 255;
               } else if (green < 0) {
                  green = 0;
               }

               if (blue > 255) {
                  blue = 255;
               } else if (blue < 0) {
                  blue = 0;
               }

               pixels[row * width + col] = alpha << 24 | red << 16 | green << 8 | blue;
            }
         }

         g.drawImage(Timer.createImage(pixels, width, height), 120, 320 - cgWordsImage.getHeight(), 17);
         flashOffset += flashStep;
         if (flashOffset == 150) {
            flashPeak = true;
         }

         if (flashPeak) {
            flashStep = -30;
            if (flashOffset == 0) {
               flashStep = 0;
               flashOffset = 0;
               blinkReady = true;
            }
         }
      }

      screenGraphics.drawImage(cloudImages[1], 0, 320 - cloudImages[1].getHeight(), 0);
      if (blinkReady) {
         final long interval = 500L;
         if (System.currentTimeMillis() - lastAnyKeyToggle >= interval) {
            ++blinkCounter;
            anyKeyVisible = !anyKeyVisible;
            lastAnyKeyToggle = System.currentTimeMillis();
         }

         if (anyKeyVisible) {
            screenGraphics.drawImage(anyKeyImage, 120, 200, 17);
         }

         // Input needs two prompt toggles, the flash back at 0 and the scene's bounce finished.
         if (blinkCounter >= 2 && (hasKey(1048576) || hasKey(65536)) && flashOffset == 0 && sceneBounceIndex == sceneBounceSteps.length - 1) {
            // The slide starts here and continues in drawBackground on the main menu, where the
            // top-right picture is revealed again from height 0.
            sceneSliding = true;
            bgCRevealHeight = 0;
            if (cgWordsImage != null) {
               cgWordsImage = null;
            }

            if (anyKeyImage != null) {
               anyKeyImage = null;
            }

            System.gc();
            resetKeyStates();
            setGameState(7);
         }
      }

   }


   /**
    * Clears both small key arrays and puts the settings panel back at its start offset of 266.
    */
   private static void resetKeyStates() {
      keyState[0] = 0;
      keyState[1] = 0;
      keyState[2] = 0;
      keyState[3] = 0;
      keyState[4] = 0;
      keyState[5] = 0;
      keyPressed[0] = false;
      keyPressed[1] = false;
      keyPressed[2] = false;
      keyPressed[3] = false;
      keyPressed[4] = false;
      settingsSlideOffset = 266;
   }


   private void releaseConfirmImages() {
      if (quitPromptImage != null) {
         quitPromptImage = null;
      }

      if (selectWingsImage != null) {
         selectWingsImage = null;
      }

      System.gc();
   }


   /**
    * Drops the three mode menu text images; setGameState(104) loads them again when needed.
    */
   private static void releaseStrings() {
      if (modeTextImages != null) {
         for(int index = 0; index < 3; ++index) {
            modeTextImages[index] = null;
         }

         modeTextImages = null;
      }

   }


   private static void loadImages() {
      if (mainMenuTextImages == null) {
         mainMenuTextImages = new Image[5];

         for(int index = 0; index < mainMenuTextImages.length; ++index) {
            mainMenuTextImages[index] = createImageSafe((new StringBuffer()).append("/mainStr_").append(index).append(".png").toString());
         }
      }

      if (mainPointImage == null) {
         mainPointImage = createImageSafe("/mainPoint.png");
      }

   }


    /**
     * Main menu: five entries rotate on a 15-step ring. Keys work only after the top-right picture
     * is fully revealed. Up or down moves the ring three steps over three frames, and confirm acts
     * on the entry at a selection position; a quit question overlays the ring when open.
     */
    private void paintMainMenuRing(Graphics g) {
        drawBackground(screenGraphics);
        if (bgCRevealHeight >= bgImageC.getHeight()) {
            int i;
            drawSoftKeys(0);
            screenGraphics.drawImage(moreGameImage, 156, 265, 0);
            // While the ring is moving the selection box is drawn tinted and the arrows are
            // hidden.
            if (ringUpStep2 || ringDownStep2 || ringDownStep3 || ringUpStep3) {
                g.drawImage(Timer.tint(menuSelectBoxImage), 240 - menuSelectBoxImage.getWidth() - 2, (320 - menuSelectBoxImage.getHeight() >> 1) + 15, 0);
            } else {
                g.drawImage(menuSelectBoxImage, 240 - menuSelectBoxImage.getWidth() - 2, (320 - menuSelectBoxImage.getHeight() >> 1) + 15, 0);
            }
            // the five entries rotate around a ring of 15 positions
            for (i = 0; i < 5; i++) {
                // Entry i sits at ring step (i * 3 + menuRingPos) mod 15: with menuRingPos 1,
                // entry 0 is at step 1 and entry 4 at step 13.
                g.drawImage(mainMenuTextImages[i], mainMenuRing[(i * 3 + menuRingPos) % 15][0], mainMenuRing[(i * 3 + menuRingPos) % 15][1] + 15, 0);
            }
            if (!ringUpStep2 && !ringDownStep2 && !ringDownStep3 && !ringUpStep3) {
                g.drawRegion(mainPointImage, 0, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 0, 175, 120 - menuArrowBob + 15, 0);
                g.drawRegion(mainPointImage, 0, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 1, 175, 175 + menuArrowBob + 15, 0);
            }
            // The arrows bob through offsets 0 to 3.
            menuArrowBob = menuArrowBob++ > 2 ? 0 : menuArrowBob;
            if (!quitPromptOpen) {
                // Third and then second ring steps of a move started on earlier frames; the key
                // check below only runs when no move is under way.
                if (ringDownStep3) {
                    menuRingPos = --menuRingPos < 0 ? 14 : menuRingPos;
                    ringDownStep3 = false;
                } else if (ringUpStep3) {
                    menuRingPos = ++menuRingPos > 14 ? 0 : menuRingPos;
                    ringUpStep3 = false;
                }
                if (ringDownStep2) {
                    menuRingPos = --menuRingPos < 0 ? 14 : menuRingPos;
                    ringDownStep2 = false;
                    ringDownStep3 = true;
                } else if (ringUpStep2) {
                    menuRingPos = ++menuRingPos > 14 ? 0 : menuRingPos;
                    ringUpStep2 = false;
                    ringUpStep3 = true;
                } else if (hasKey(1) || hasKey(64)) {
                    menuRingPos = ++menuRingPos > 14 ? 0 : menuRingPos;
                    characterFrame = ++characterFrame > 4 ? 0 : characterFrame;
                    ringUpStep2 = true;
                    moveFlag = true;
                } else if (hasKey(2) || hasKey(4096)) {
                    menuRingPos = --menuRingPos < 0 ? 14 : menuRingPos;
                    characterFrame = --characterFrame < 0 ? 4 : characterFrame;
                    ringDownStep2 = true;
                    moveFlag = true;
                }
                // Only a resting ring, at step 0, 3, 6, 9 or 12, accepts confirm: 0 opens the mode
                // menu, 3 the quit question, 6 the scores, 9 help, 12 settings.
                if ((menuRingPos == 0 || menuRingPos == 3 || menuRingPos == 6 || menuRingPos == 9 || menuRingPos == 12)
                        && (hasKey(65536) || hasKey(1048576) || hasKey(512))) {
                    switch (menuRingPos) {
                        case 0:
                            setGameState(104);
                            break;
                        case 3:
                            quitPromptOpen = true;
                            break;
                        case 6:
                            setGameState(97);
                            break;
                        case 9:
                            setGameState(22);
                            break;
                        case 12:
                            setGameState(103);
                            break;
                    }
                    // Leaving the menu drops its text images; the quit question keeps them because
                    // the menu stays visible.
                    if (menuRingPos != 3 && mainMenuTextImages != null) {
                        for (i = 0; i < 5; i++) {
                            mainMenuTextImages[i] = null;
                        }
                        mainMenuTextImages = null;
                    }
                }
                if (hasKey(131072)) {
                    try {
                        // Right soft key passes a fixed address to platformRequest and then closes
                        // the app.
                        Main.instance.platformRequest("http://portal.example/go/more");
                        Main.instance.destroyApp(true);
                    } catch (Exception e) {
                    }
                }
            } else {
                fillScreen(screenGraphics, 0, 0, 240, 320, -2130706433);
                if (quitPromptChoice == 0) {
                    g.drawImage(quitPromptImage, 12, 113, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(selectWingsImage, 45, 162, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(selectWingsImage, 0, 0, 20, 19, 2, 90, 162, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(quitPromptImage, 12, 113, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(selectWingsImage, 118, 162, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(selectWingsImage, 0, 0, 20, 19, 2, 165, 162, Graphics.TOP | Graphics.LEFT);
                }
                drawSoftKeys(2);
                // Left (or '4') chooses the left answer and right (or '6') the right one; the left
                // soft key confirms.
                if (hasKey(4) || hasKey(256)) {
                    quitPromptChoice = 0;
                } else if (hasKey(8) || hasKey(1024)) {
                    quitPromptChoice = 1;
                }
                if (hasKey(65536)) {
                    if (quitPromptChoice == 0) {
                        // The left answer turns music off and goes to the exit screen (250).
                        System.gc();
                        countA = 0;
                        musicOn = false;
                        stopMusic();
                        setGameState(250);
                    } else {
                        quitPromptOpen = false;
                    }
                } else if (hasKey(131072)) {
                    quitPromptOpen = false;
                }
            }
            pendingTransition = 1;
            return;
        }
    }


    /**
     * Mode menu: three entries on a 9-step ring that moves like the main menu's. Step 0 starts the
     * tutorial (mode 2) through level loading, step 3 the story menu (mode 0), step 6 the timed
     * mode's world map (mode 1).
     */
    private void paintModeSelect(Graphics g) {
        int i;
        drawBackground(screenGraphics);
        drawSoftKeys(2);
        if (ringUpStep2 || ringDownStep2) {
            g.drawImage(Timer.tint(menuSelectBoxImage), 240 - menuSelectBoxImage.getWidth() - 2, (320 - menuSelectBoxImage.getHeight() >> 1) + 15, 0);
        } else {
            g.drawImage(menuSelectBoxImage, 240 - menuSelectBoxImage.getWidth() - 2, (320 - menuSelectBoxImage.getHeight() >> 1) + 15, 0);
        }
        for (i = 0; i < 3; i++) {
            // Entry i sits at ring step (i * 3 + menuRingPos) mod 9.
            g.drawImage(modeTextImages[i], modeMenuRing[(i * 3 + menuRingPos) % 9][0], modeMenuRing[(i * 3 + menuRingPos) % 9][1] + 15, 0);
        }
        if (ringDownStep3) {
            menuRingPos = --menuRingPos < 0 ? 8 : menuRingPos;
            ringDownStep3 = false;
            System.out.println("mainMenuIndexArray==" + menuRingPos);
        } else if (ringUpStep3) {
            menuRingPos = ++menuRingPos > 8 ? 0 : menuRingPos;
            ringUpStep3 = false;
        }
        if (ringDownStep2) {
            menuRingPos = --menuRingPos < 0 ? 8 : menuRingPos;
            ringDownStep2 = false;
            ringDownStep3 = true;
        } else if (ringUpStep2) {
            menuRingPos = ++menuRingPos > 8 ? 0 : menuRingPos;
            ringUpStep2 = false;
            ringUpStep3 = true;
        } else if (hasKey(1) || hasKey(64)) {
            g.drawRegion(mainPointImage, mainPointImage.getWidth() >> 1, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 1, 175, 175 + menuArrowBob + 15, 0);
            menuRingPos = ++menuRingPos > 8 ? 0 : menuRingPos;
            ringUpStep2 = true;
        } else if (hasKey(2) || hasKey(4096)) {
            g.drawRegion(mainPointImage, mainPointImage.getWidth() >> 1, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 1, 175, 175 + menuArrowBob + 15, 0);
            menuRingPos = --menuRingPos < 0 ? 8 : menuRingPos;
            ringDownStep2 = true;
        }

        if (!ringUpStep2 && !ringDownStep2 && !ringDownStep3 && !ringUpStep3) {
            g.drawRegion(mainPointImage, 0, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 0, 175, 120 - menuArrowBob + 15, 0);
            g.drawRegion(mainPointImage, 0, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 1, 175, 175 + menuArrowBob + 15, 0);
        }
        menuArrowBob = menuArrowBob++ > 2 ? 0 : menuArrowBob;
        if ((menuRingPos == 0 || menuRingPos == 3 || menuRingPos == 6)
                && (hasKey(65536) || hasKey(1048576))) {
            switch (menuRingPos) {
                case 0:
                    gameMode = 2;
                    worldIndex = 0;
                    levelIndex = 0;
                    trainingIndex = 0;
                    setGameState(9);
                    break;
                case 3:
                    gameMode = 0;
                    menuCursor = 0;
                    setGameState(110);
                    break;
                case 6:
                    gameMode = 1;
                    setGameState(105);
                    break;
            }
            // The mode text images are released once a mode is chosen.
            releaseStrings();
        }
        if (hasKey(131072)) {
            setGameState(7);
        }
    }


    /**
     * About screen (6): header panel and eight scrolling text lines clipped to the panel; down,
     * fire or '8' scrolls forward, up or '2' back, right soft key returns to the main menu.
     */
    private void paintAboutScreen(Graphics g) {
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawBackground(screenGraphics);
        paintHeader(g);
        screenGraphics.setClip(45, 86, 150, 158);
        if (helpScrollLine < 82) {
            g.drawImage(goImage, 187, 230 + bobFrame, 0);
            bobFrame = ++bobFrame < 3 ? bobFrame : 0;
        }
        for (int i = 0; i < 8; i++) {
            drawText(menuFont[17 + helpScrollLine + i],
                    screenGraphics, 120, 90 + i * rowSpacing - pageSlideOffset, 150, 2, 16777215);
        }
        if (hasKey(1048576) || hasKey(2) || hasKey(4096)) {
            helpScrollLine = ++helpScrollLine > 82 ? 82 : helpScrollLine;
        }
        if (hasKey(1) || hasKey(64)) {
            helpScrollLine = --helpScrollLine < 0 ? 0 : helpScrollLine;
        }
        if (hasKey(131072)) {
            if (goImage != null) {
                goImage = null;
            }
            resetKeyStates();
            unloadAnt();
            setGameState(7);
            helpScrollLine = 0;
        }
    }


    /**
     * Draws the bordered panel with the right soft key, plus the about or help title and the
     * sliding ant for screens 6 and 22.
     */
    private void paintHeader(Graphics g) {
        if (pageSlideOffset > 0) {
            pageSlideOffset -= 100;
            if (pageSlideOffset <= 0) {
                pageSlideOffset = 0;
            }
        }
        pageSlideOffset = 0;
        drawSoftKeys(1);
        screenGraphics.drawImage(kuanImage, 120, 160, 3);
        screenGraphics.drawImage(kuanTopImage, 110, 26, 0);
        if (currentScreen == 6) {
            g.drawImage(aboutTextImage, 132, 43 - pageSlideOffset, Graphics.TOP | Graphics.LEFT);
            paintAnt(g);
        }
        if (currentScreen == 22) {
            g.drawImage(helpImage, 120, 46 - pageSlideOffset, Graphics.TOP | Graphics.LEFT);
            paintAnt(g);
        }
    }


    /**
     * Volume knob moves 22 pixels per level from x 65: level 4 sits at 153.
     */
    private static void paintCursor(Graphics g) {
        g.drawRegion(settingsPartsImage, 90, 8, 25, 33, 0, 65 + volumeLevel * 22, 100 - settingsSlideOffset,
                Graphics.TOP | Graphics.LEFT);
    }


    /**
     * The vibration icon shakes one pixel left and right while its row has focus.
     */
    private void paintVibrationOptions(Graphics g) {
        if (settingsRow == 2) {
            vibrationIconShake = !vibrationIconShake;
            if (vibrationIconShake) {
                g.drawRegion(settingsPartsImage, 67, 69, 25, 33, 0, 144, 225 - settingsSlideOffset - vibrationRowShift,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(settingsPartsImage, 67, 69, 25, 33, 0, 146, 225 - settingsSlideOffset - vibrationRowShift,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawRegion(settingsPartsImage, 67, 69, 25, 33, 0, 145, 225 - settingsSlideOffset - vibrationRowShift,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.drawRegion(settingsPartsImage, 93, 69, 25, 33, 0, 90, 225 - settingsSlideOffset - vibrationRowShift,
                Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Arrows frame whichever vibration answer is highlighted, only while that row has focus.
     */
    private void paintVibrationArrows(Graphics g) {
        if (settingsRow == 2) {
            if (vibrationChoice == 0) {
                g.drawRegion(settingsPartsImage, 7, 90, 20, 19, 0, 70, 235 - settingsSlideOffset - vibrationRowShift,
                        Graphics.TOP | Graphics.LEFT);
                g.drawRegion(settingsPartsImage, 7, 90, 20, 19, 2, 115, 235 - settingsSlideOffset - vibrationRowShift,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(settingsPartsImage, 7, 90, 20, 19, 0, 125, 235 - settingsSlideOffset - vibrationRowShift,
                        Graphics.TOP | Graphics.LEFT);
                g.drawRegion(settingsPartsImage, 7, 90, 20, 19, 2, 170, 235 - settingsSlideOffset - vibrationRowShift,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }


    /**
     * Draws the arrows of the focused settings row and applies left and right. Volume 0 turns
     * music off and higher levels restart the track for the current screen; the countA row steps 0
     * to 4; the vibration row chooses with left and right and applies on fire.
     */
    private void paintAndHandleArrows(Graphics g) {
        switch (settingsRow) {
            case 0:
                // At the ends only the arrow pointing inward is drawn: at 0 the right one, at 4
                // the left one.
                if (volumeLevel == 0) {
                    g.drawRegion(settingsPartsImage, 0, 4, 11, 15, 0, 175, 122 - settingsSlideOffset,
                            Graphics.TOP | Graphics.LEFT);
                } else if (volumeLevel == 4) {
                    g.drawRegion(settingsPartsImage, 0, 4, 11, 15, 2, 53, 122 - settingsSlideOffset,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawRegion(settingsPartsImage, 0, 4, 11, 15, 0, 175, 122 - settingsSlideOffset,
                            Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(settingsPartsImage, 0, 4, 11, 15, 2, 53, 122 - settingsSlideOffset,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (hasKey(4)) {
                    // Lowering from 1 gives 0, which stops the music and turns it off.
                    if (--volumeLevel > 0) {
                        musicOn = true;
                        g.drawRegion(settingsPartsImage, 13, 2, 16, 19, 2, 50, 120 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
                        stopMusic();
                        if (currentScreen == 11 && gameMode == 1) {
                            playMusic(5, REPEAT_FOREVER);
                        } else if (currentScreen == 11) {
                            playMusic(7, REPEAT_FOREVER);
                        } else {
                            playMusic(1, REPEAT_FOREVER);
                        }
                    } else {
                        volumeLevel = 0;
                        stopMusic();
                        musicOn = false;
                    }
                }
                if (hasKey(8)) {
                    musicOn = true;
                    // Raising turns music on and is capped at 4.
                    if (++volumeLevel > 4) {
                        volumeLevel = 4;
                    } else {
                        g.drawRegion(settingsPartsImage, 13, 2, 16, 19, 0, 172, 121 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
                        stopMusic();
                        if (currentScreen == 11 && gameMode == 1) {
                            playMusic(5, REPEAT_FOREVER);
                        } else if (currentScreen == 11) {
                            playMusic(7, REPEAT_FOREVER);
                        } else {
                            playMusic(1, REPEAT_FOREVER);
                        }
                    }
                }
                break;

            case 1:
                if (countA == 0) {
                    g.drawRegion(settingsPartsImage, 0, 4, 11, 15, 0, 175, 175 - settingsSlideOffset,
                            Graphics.TOP | Graphics.LEFT);
                } else if (countA == 4) {
                    g.drawRegion(settingsPartsImage, 0, 4, 11, 15, 2, 53, 175 - settingsSlideOffset,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawRegion(settingsPartsImage, 0, 4, 11, 15, 0, 175, 175 - settingsSlideOffset,
                            Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(settingsPartsImage, 0, 4, 11, 15, 2, 53, 175 - settingsSlideOffset,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (hasKey(4)) {
                    if (--countA > 0) {
                        g.drawRegion(settingsPartsImage, 13, 2, 16, 19, 2, 50, 175 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
                        System.gc();
                    } else {
                        countA = 0;
                    }
                }
                if (hasKey(8)) {
                    if (++countA > 4) {
                        countA = 4;
                    } else {
                        g.drawRegion(settingsPartsImage, 13, 2, 16, 19, 0, 172, 175 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
                        System.gc();
                    }
                }
                break;
            case 2:
                if (hasKey(4)) {
                    vibrationChoice = 0;
                }
                if (hasKey(8)) {
                    vibrationChoice = 1;
                }
                if (hasKey(1048576)) {
                    if (vibrationChoice == 1) {
                        vibrationOn = true;
                        // Turning vibration on gives a 500 ms buzz as feedback.
                        vibrateFor(500);
                    } else {
                        vibrationOn = false;
                    }
                }
                break;
        }
    }


    /**
     * Settings screen (103): same panel parts as the pause settings, left soft key returns to the
     * main menu, up and down move focus.
     */
    private void paintOptionsScreen(Graphics g) {
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawBackground(screenGraphics);
        if (settingsSlideOffset > 0) {
            settingsSlideOffset -= 100;
            if (settingsSlideOffset <= 0) {
                settingsSlideOffset = 0;
            }
        }
        settingsSlideOffset = 0;
        screenGraphics.drawImage(kuanImage, 120, 160, 3);
        screenGraphics.drawImage(kuanTopImage, 110, 26, 0);

        g.drawRegion(settingsPartsImage, 0, 49, 115, 12, 0, 63, 113 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(settingsPartsImage, 1, 25, 39, 22, 0, 55, 72 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(settingsPartsImage, 1, 61, 39, 23, 0, 55, 200 - settingsSlideOffset - vibrationRowShift, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(settingsPartsImage, 37, 0, 45, 24, 0, 130, 45 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
        paintCursor(g);
        paintVibrationOptions(g);
        paintVibrationArrows(g);
        paintAndHandleArrows(g);
        paintAnt(g);
        if (settingsSlideOffset == 0) {
            drawSoftKeys(0);
        }

        if (hasKey(65536)) {
            unloadAnt();
            setGameState(7);
        }
        if (hasKey(1)) {
            settingsRow = 0;
        }
        if (hasKey(2)) {
            settingsRow = 2;
        }
        if (settingsRow == 0) {
            g.drawRegion(settingsPartsImage, 7, 90, 20, 19, 0, 48 - arrowOffset, 110 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(settingsPartsImage, 7, 90, 20, 19, 2, 172 + arrowOffset, 110 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
        } else if (settingsRow == 1) {
            g.drawRegion(settingsPartsImage, 7, 90, 20, 19, 0, 48 - arrowOffset, 173 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(settingsPartsImage, 7, 90, 20, 19, 2, 172 + arrowOffset, 173 - settingsSlideOffset, Graphics.TOP | Graphics.LEFT);
        }
        arrowOffset = ++arrowOffset > 1 ? 0 : arrowOffset;
    }


    /**
     * Help screen (22): like the about screen but with seven text lines and no clip.
     */
    private void paintHelpScreen(Graphics g) {
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawBackground(screenGraphics);
        paintHeader(g);
        if (helpScrollLine < 82) {
            g.drawImage(goImage, 177, 245 + bobFrame, 0);
            bobFrame = ++bobFrame < 3 ? bobFrame : 0;
        }
        for (int i = 0; i < 7; i++) {
            drawText(menuFont[17 + helpScrollLine + i],
                    screenGraphics, 123, 90 + i * rowSpacing - pageSlideOffset, 110, 2, 16777215);
        }
        if (hasKey(1048576) || hasKey(2) || hasKey(4096)) {
            helpScrollLine = ++helpScrollLine > 82 ? 82 : helpScrollLine;
        }
        if (hasKey(1) || hasKey(64)) {
            helpScrollLine = --helpScrollLine < 0 ? 0 : helpScrollLine;
        }
        if (hasKey(131072)) {
            unloadAnt();
            setGameState(7);
        }
    }


    /**
     * Blank screen: left soft key asks the run loop to exit, right soft key opens the main menu.
     */
    private void paintSplashTimeout(Graphics g) {
        clearScreen(g, 0);
        if (hasKey(65536)) {
            exitRequested = true;
        }
        if (hasKey(131072)) {
            resetKeyStates();
            setGameState(7);
        }
    }


    /**
     * Loads the ant picture with the given index only when none is loaded; the loaded one stays
     * until unloadAnt.
     */
    private static void loadAnt(int index) {
        if (antImage == null) {
            antImage = createImageSafe(new StringBuffer().append("/mainANT_").append(index).append(".png").toString());
        }
    }


    private static void unloadAnt() {
        if (antImage != null) {
            antImage = null;
        }
    }


    /**
     * The ant slides in from -100 with speed 20 falling by 2 to at least 5, then plays antOffsets
     * once and rests on offset 0.
     */
    private static void paintAnt(Graphics g) {
        antOffsetX = (antOffsetX += antSpeed) > 0 ? 0 : antOffsetX;
        antSpeed = (antSpeed -= 2) < 5 ? 5 : antSpeed;
        if (antOffsetX == 0) {
            antFrameIndex = ++antFrameIndex > antOffsets.length - 1
                    ? antOffsets.length - 1 : antFrameIndex;
        }
        g.drawImage(antImage, 20 + antOffsetX + antOffsets[antFrameIndex], 205,
                0);
    }


    /**
     * Scores screen (97): draws the three best ranking values as text beside rank labels; right
     * soft key returns to the main menu.
     */
    private void paintScores(Graphics g) {
        if (pageSlideOffset > 0) {
            pageSlideOffset -= 100;
            if (pageSlideOffset <= 0) {
                pageSlideOffset = 0;
            }
        }
        pageSlideOffset = 0;
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawBackground(screenGraphics);
        screenGraphics.drawImage(kuanImage, 120, 160, 3);
        screenGraphics.drawImage(kuanTopImage, 110, 26, 0);
        g.drawRegion(rankHeaderImage, 0, 0, 38, 22, 0, 61, 90 - pageSlideOffset, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(rankHeaderImage, 38, 0, 38, 22, 0, 142, 90 - pageSlideOffset, Graphics.TOP | Graphics.LEFT);
        g.drawImage(rankFontImage, 121, 43 - pageSlideOffset, Graphics.TOP | Graphics.LEFT);
        paintAnt(g);
        drawSoftKeys(1);
        for (int i = 1; i < 4; i++) {
            screenGraphics.drawRegion(timeImages[0],
                    0 + i * timeImages[0].getWidth() / 11, 0, timeImages[0].getWidth() / 11, timeImages[0].getHeight(), 0, 73,
                    100 + i * (timeImages[0].getHeight() + 10) - pageSlideOffset, 0);
        }
        for (int i = 0; i < 3; i++) {
            screenGraphics.drawString(rankScores[i] + "", 150, 100 + i * 20 + 25 - pageSlideOffset, 0);
        }
        if (hasKey(131072)) {
            unloadAnt();
            setGameState(7);
        }
    }


    /**
     * Runs one frame: takes the next key snapshot, derives new presses and double presses,
     * dispatches on currentScreen, then releases any soft key handled this frame. Exceptions are
     * shown on screen rather than ending the thread.
     */
    protected final void paint(Graphics graphics) {
        try {
            if (screenGraphics == null) {
                screenGraphics = graphics;
            }
            // take the next queued key state, or the current one when the queue is empty
            int pressed;
            // An empty queue means nothing changed since the last frame, so the live held state is
            // used.
            if (keyQueueTail == keyQueueHead) {
                pressed = keysPending;
            } else {
                int queued = keyQueue[keyQueueHead];
                keyQueueHead = (keyQueueHead + 1) % 6;
                pressed = queued;
            }
            // New presses are keys held now but not last frame: previous 0b0001 and current 0b0011
            // give 0b0010.
            keysPressed = ~previousKeys & pressed;
            previousKeys = pressed;
            framesSincePress++;
            if (keysPressed != 0) {
                // the same key pressed again within 4 frames counts as a double press
                if (lastPressedKeys != 0 && framesSincePress < 4 && lastPressedKeys == keysPressed) {
                    keysDoubled = keysPressed;
                    lastPressedKeys = 0;
                } else {
                    framesSincePress = 0;
                    keysDoubled = 0;
                    lastPressedKeys = keysPressed;
                }
            } else if (keysDoubled != 0) {
                keysDoubled = 0;
            }
            switch (currentScreen) {
            case 3:
                paintSplashTimeout(graphics);
                break;
            case 6:
                paintAboutScreen(graphics);
                break;
            case 7:
                paintMainMenuRing(graphics);
                break;
            case 9: {
                loadLevel();
                drawLoadingScreen(screenGraphics, loadingProgress);
                break;
            }
            case 10: {
                // Monster attacks are considered once the warm-up counter reaches its limit and
                // the random attack delay has passed since the last one; the monster attacks only
                // while the hero is idle or in danger and no final blow is pending.
                if ((attackWarmupFrames = attackWarmupFrames++ > attackWarmupLimit ? attackWarmupLimit : attackWarmupFrames) == attackWarmupLimit && currentScreen == 10) {
                    if (System.currentTimeMillis() - lastMonsterAttackMillis >= monsterAttackDelay) {
                        monsterInFront = 1;
                        if (currentScreen == 10 && (heroAction == 0 || heroAction == -1 || heroAction == -2)
                                && monsterAction != -1 && !finalBlow) {
                            monsterAction = 1;
                        }
                        lastMonsterAttackMillis = System.currentTimeMillis();
                        monsterAttackDelay = RandomUtil.nextInt(3, 15) * 1000;
                    }
                }
                updateGame();
                paintActors(graphics);
                updateState();
                if (hitEffectOn) {
                    // The hit flash shows the first picture for two frames and the second for two,
                    // then turns off.
                    switch (hitEffectFrame) {
                    case 0:
                        screenGraphics.drawRegion(flashImage, 0, 0, 46, 49, 0, hitEffectX, hitEffectY, 0);
                        hitEffectFrame++;
                        break;
                    case 1:
                        screenGraphics.drawRegion(flashImage, 0, 0, 46, 49, 0, hitEffectX, hitEffectY, 0);
                        hitEffectFrame++;
                        break;
                    case 2:
                        screenGraphics.drawRegion(flashImage, 0, 49, 46, 49, 0, hitEffectX, hitEffectY, 0);
                        hitEffectFrame++;
                        break;
                    case 3:
                        screenGraphics.drawRegion(flashImage, 0, 49, 46, 49, 0, hitEffectX, hitEffectY, 0);
                        hitEffectFrame = 0;
                        hitEffectOn = false;
                        break;
                    default:
                        break;
                    }
                }
                // bonus icon flying towards the board
                if (bonusFlying) {
                    screenGraphics.drawImage(bonusIconImages[bonusFrame], bonusX, bonusY, 3);
                    // The bonus icon moves toward (120, 146) on both axes; its speed rises by 4
                    // and drops back to 4 after passing 30.
                    bonusX = (bonusX += bonusSpeed) < 120 ? bonusX : 120;
                    bonusY = (bonusY += bonusSpeed) < 146 ? bonusY : 146;
                    bonusSpeed = (bonusSpeed += 4) < 30 ? bonusSpeed : 4;
                    // On arrival, type 1 starts the move hints and type 2 flashes the screen and
                    // rebuilds the board.
                    if (bonusX == 120 && bonusY == 146) {
                        Actor.spawnBonusEffect(3, 3);
                        if (bonusType == 1) {
                            hintShowing = true;
                            hintStartTime = System.currentTimeMillis();
                        } else if (bonusType == 2) {
                            fillScreen(screenGraphics, 0, 0, 240, 320, 0x99FFFFFF);
                            Actor.rebuildingBoard = true;
                        }
                        bonusFlying = false;
                        bonusFrame = 0;
                        bonusFlying = false;
                        bonusType = 0;
                        bonusSpeed = 40;
                    }
                    bonusFrame = ++bonusFrame < 3 ? bonusFrame : 0;
                    if (bonusX == 150 && bonusY == 146) {
                        if (System.currentTimeMillis() - bonusStartTime >= 5000L) {
                            bonusFlying = false;
                            bonusStartTime = System.currentTimeMillis();
                        }
                    }
                }
                // The '#' key spends one refresh: selection and special animations reset and a
                // type 2 bonus flies from (185, 45).
                if (hasKey(32768) && refreshesLeft > 0) {
                    cursor = -1;
                    stageBombSpriteAnim = 0;
                    timeSpriteAnim = 0;
                    stageBoxSpriteAnim = 0;
                    randomBombSpriteAnim = 4;
                    chargedKind = -1;
                    matchedKind = -1;
                    selectedKind = -1;
                    refreshesLeft = --refreshesLeft < 0 ? 0 : refreshesLeft;
                    bonusX = 185;
                    bonusY = 45;
                    bonusType = 2;
                    bonusFlying = true;
                    bonusSpeed = 30;
                }
                if (hintShowing) {
                    drawMoveHints();
                    // Hints stay (hintToolLevel + 1) × 5 s: level 2 gives 15 seconds.
                    if (System.currentTimeMillis() - hintStartTime >= (hintToolLevel + 1) * 5000) {
                        hintShowing = false;
                        hintStartTime = System.currentTimeMillis();
                    }
                }
                if (Actor.scored) {
                    // Scans the 8-by-7 board for pieces at stage 5 and draws the score popup over
                    // each, rising up to 10 pixels.
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 7; col++) {
                            if (Actor.board[row][col] != -1 && Actor.board[row][col] != -2
                                    && actors[Actor.board[row][col]] != null
                                    && actors[Actor.board[row][col]].stage == 5) {
                                drawNumber(scorePopupImage, bonusCount, actors[Actor.board[row][col]].posX >> 8,
                                        (actors[Actor.board[row][col]].posY >> 8) - scoreRiseY, 11, -3, 0,
                                        screenGraphics);
                                scoreRiseY = (scoreRiseY += 2) > 10 ? 10 : scoreRiseY;
                            }
                        }
                    }
                }
                if (comboShown) {
                    screenGraphics.drawRegion(comboImage, 0 + comboFrame * (comboImage.getWidth() / 2), 0,
                            comboImage.getWidth() / 2, comboImage.getHeight(), 0, 0, 80 + comboOffsetY, 0);
                    comboFrame = ++comboFrame > 1 ? 0 : comboFrame;
                    drawNumber(contNumImage, comboChain / 3, 30, 80 + comboOffsetY, 24, -10, 0, screenGraphics);
                    // The combo banner drifts up one pixel per frame and hides after reaching -10.
                    if ((comboOffsetY = --comboOffsetY < -10 ? -10 : comboOffsetY) == -10) {
                        comboOffsetY = 0;
                        comboShown = false;
                    }
                }
                // The combo chain breaks when two seconds pass without a new combo.
                if (System.currentTimeMillis() - lastComboTime >= 2000L) {
                    comboChain = 0;
                }
                if (coolShown) {
                    switch (coolFrame) {
                    case 0:
                        screenGraphics.drawRegion(coolImage, 1 * (coolImage.getWidth() / 2), 0,
                                coolImage.getWidth() / 2, coolImage.getHeight(), 0, 108, 106, 0);
                        break;
                    case 1:
                        screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0,
                                coolImage.getWidth() / 2, coolImage.getHeight(), 0, 108, 106, 0);
                        break;
                    case 2:
                        screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0,
                                coolImage.getWidth() / 2, coolImage.getHeight(), 0, 108, 107, 0);
                        break;
                    case 3:
                        screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0,
                                coolImage.getWidth() / 2, coolImage.getHeight(), 0, 108, 106, 0);
                        break;
                    default:
                        break;
                    }
                    // The cool banner shows frames 0, 1 and 2, then turns off when the counter
                    // reaches 3.
                    if ((coolFrame = ++coolFrame < 4 ? coolFrame : 3) == 3) {
                        coolFrame = 0;
                        coolShown = false;
                    }
                }
                screenGraphics.drawImage(pauseButtonImage, 1, 320 - pauseButtonImage.getHeight() - hudMargin, 0);
                // Left soft key pauses the game.
                if (hasKey(65536)) {
                    stopMusic();
                    setGameState(11);
                }
                break;
            }
            case 11:
                drawPauseMenu();
                break;
            case 16: {
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.setColor(0xffffff);
                screenGraphics.setClip(0, 31, 240, 115);
                // The story picture's pixels are read once and faded again each frame from the
                // cached array.
                if (storyWorldPixels == null) {
                    storyWorldPixels = new int[storyWorldImage.getWidth() * storyWorldImage.getHeight()];
                    storyWorldImage.getRGB(storyWorldPixels, 0, storyWorldImage.getWidth(), 0, 0, storyWorldImage.getWidth(),
                            storyWorldImage.getHeight());
                }
                screenGraphics.drawImage(
                        createFadedImage(storyWorldPixels, storyWorldImage.getWidth(), storyWorldImage.getHeight(), storyWorldAlpha), 0,
                        -150, 20);
                // The picture fades in 5 alpha per frame, 51 frames to fully opaque.
                storyWorldAlpha = (storyWorldAlpha += 5) > 255 ? 255 : storyWorldAlpha;
                // flashing overlay before the title picture is shown in full
                if (storyFlashStarted) {
                    // Flash sequence started from page 0: dark and light overlays alternate, step
                    // 9 blacks out and starts track 8, step 10 shows the picture unfaded.
                    switch (fadeStep) {
                    case 0:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0x90000000);
                        break;
                    case 1:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0x90FFFFFF);
                        break;
                    case 3:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0x90000000);
                        break;
                    case 4:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0x90FFFFFF);
                        break;
                    case 5:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0x90000000);
                        break;
                    case 6:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0x90FFFFFF);
                        break;
                    case 7:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0x90000000);
                        break;
                    case 8:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0x90FFFFFF);
                        break;
                    case 9:
                        fillScreen(screenGraphics, 0, 0, 240, 320, 0);
                        stopMusic();
                        if (musicOn) {
                            playMusic(8, REPEAT_FOREVER);
                        }
                        break;
                    case 10:
                        screenGraphics.drawImage(storyWorldImage, 0, 20, 0);
                        break;
                    default:
                        break;
                    }
                    fadeStep = ++fadeStep > 10 ? 10 : fadeStep;
                }
                resetClip();
                // Page text appears once the picture reaches alpha 200; page 1 waits for the flash
                // to end.
                if (storyWorldAlpha >= 200) {
                    if (storyPage != 1 || fadeStep == 10) {
                        drawShadowedText(gameFont[2 + (storyPage << 2)], screenGraphics, 10, 180, 220, 0,
                                storyTextColors[animIndex], 0);
                        advanceAnim(300);
                    }
                }
                // The next-page prompt appears once the text fade has reached its last color.
                if (animIndex == storyTextColors.length - 1) {
                    screenGraphics.drawImage(footerImage, 0, 320 - footerImage.getHeight(), 0);
                    drawShadowedText(menuFont[2 + storyPage], screenGraphics, 32, 303, 230, 2, 0xffffff, 0xa40000);
                    // Confirm on the last page (2) goes to the world map; on earlier pages it
                    // starts the next page's fade.
                    if (storyPage == 2 && (hasKey(65536) || hasKey(1048576))) {
                        introOffset = 0;
                        storyPage = 0;
                        setGameState(105);
                    } else if (hasKey(65536) || hasKey(1048576)) {
                        if (storyPage == 0) {
                            storyFlashStarted = true;
                        }
                        introOffset = 0;
                        animIndex = 0;
                        storyPage = ++storyPage < 3 ? storyPage : 0;
                    }
                }
                screenGraphics.drawImage(footerImage, 240 - footerImage.getWidth(), 320 - footerImage.getHeight(), 0);
                drawShadowedText(menuFont[5], screenGraphics, 210, 303, 230, 2, 0xffffff, 0xa40000);
                // Right soft key skips the story straight to the map.
                if (hasKey(131072)) {
                    introOffset = 0;
                    storyPage = 0;
                    setGameState(105);
                }
                break;
            }
            case 22:
                paintHelpScreen(graphics);
                break;
            case 46: {
                stopMusic();
                clearScreen(graphics, 0xFCFCFC);
                graphics.drawImage(splashLogoImage, 120, 160, 3);
                // frameCount rises twice per paint, here and after the switch, so the logo stays
                // about 21 frames before the sound prompt.
                if (frameCount > 40) {
                    setGameState(100);
                    splashLogoImage = null;
                    System.gc();
                }
                frameCount++;
                break;
            }
            case 60: {
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.drawImage(null, 120, 160, 3);
                screenGraphics.setFont(fontSmall);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawString("进入", 0, 320 - fontSmall.getHeight() - 2, 0);
                screenGraphics.drawString("退出", 240 - fontSmall.getSize() * 5 + 3, 320 - fontSmall.getHeight() - 2, 0);
                if (!hasKey(65536) && !hasKey(1048576)) {
                    if (hasKey(131072)) {
                        Main.instance.destroyApp(true);
                    }
                    break;
                }
                // Left soft key or fire starts StartTask; the right soft key closes the app.
                new StartTask(this).start();
                break;
            }
            case 90: {
                stopMusic();
                // load resources step by step while the loading screen is shown
                switch (loadingProgress) {
                case 10:
                    try {
                        if (menuSelectBoxImage == null) {
                            menuSelectBoxImage = createImageSafe("/menuSelectBox.png");
                        }
                        break;
                    } catch (Exception e) {
                        System.out.println(e.toString());
                        break;
                    }
                case 32:
                    if (bgImage == null) {
                        bgImage = createImageSafe("/game_main_antBG.png");
                    }
                    if (mainFaceImages == null) {
                        mainFaceImages = new Image[4];
                        for (int faceIndex = 0; faceIndex < mainFaceImages.length; faceIndex++) {
                            mainFaceImages[faceIndex] = createImageSafe("/game_main_face_" + faceIndex + ".png");
                        }
                    }
                    loadAntImages();
                    break;
                case 40:
                    animTable[4].sprite = sprites[4];
                    loadCmImages();
                    break;
                case 45:
                    if (buttonImage == null) {
                        buttonImage = createImageSafe("/anniu.png");
                    }
                    break;
                case 55:
                    if (quitPromptImage == null) {
                        quitPromptImage = createImageSafe("/jiashuyouxi.png");
                    }
                    if (selectWingsImage == null) {
                        selectWingsImage = createImageSafe("/chibang.png");
                    }
                    break;
                case 70:
                    if (kuanImage == null) {
                        kuanImage = createImageSafe("/kuan.png");
                    }
                    if (kuanTopImage == null) {
                        kuanTopImage = createImageSafe("/kuan_01.png");
                    }
                    break;
                case 75:
                    if (rankHeaderImage == null) {
                        rankHeaderImage = createImageSafe("/mcdf.png");
                    }
                    if (rankFontImage == null) {
                        rankFontImage = createImageSafe("/paihangfont.png");
                    }
                    if (aboutTextImage == null) {
                        aboutTextImage = createImageSafe("/guanyu.png");
                    }
                    break;
                case 80:
                    if (helpImage == null) {
                        helpImage = createImageSafe("/bangzhu.png");
                    }
                    if (settingsPartsImage == null) {
                        settingsPartsImage = createImageSafe("/shezhilingjian.png");
                    }
                    break;
                case 90:
                    loadUgImages();
                    break;
                case 100:
                    if (cgWordsImage == null) {
                        cgWordsImage = createImageSafe("/game_cg_words.png");
                    }
                    if (anyKeyImage == null) {
                        anyKeyImage = createImageSafe("/game_cg_anyKey.png");
                    }
                    if (loadToModeMenu) {
                        resetKeyStates();
                        playMusic(1, REPEAT_FOREVER);
                        setGameState(104);
                        break;
                    }
                    if (loadToMainMenu) {
                        resetKeyStates();
                        playMusic(1, REPEAT_FOREVER);
                        setGameState(7);
                        break;
                    }
                    setGameState(102);
                    break;
                default:
                    break;
                }
                drawLoadingScreen(graphics, loadingProgress);
                // One percent per frame, so the loader takes 101 frames to reach its end.
                loadingProgress = ++loadingProgress > 100 ? 100 : loadingProgress;
                break;
            }
            case 92:
                // Win and loss banners keep the board updating and drawing behind them.
                updateGame();
                paintActors(graphics);
                updateState();
                break;
            case 93:
                updateGame();
                paintActors(graphics);
                updateState();
                break;
            case 97:
                paintScores(graphics);
                break;
            case 100: {
                fillScreen(screenGraphics, 0, 0, 240, 320, 0x80FFFFFF);
                drawBackground(screenGraphics);
                graphics.drawRegion(soundPromptImage, 0, 0, 166, 25, 0, 36, 131, 20);
                graphics.drawRegion(soundPromptImage, 36, 24, 21, 22, 0, 4, 295, 20);
                graphics.drawRegion(soundPromptImage, 97, 24, 21, 22, 0, 215, 295, 20);
                graphics.setColor(0x979797);
                graphics.setFont(fontSmall);
                graphics.drawString("(关闭音乐可提高游戏运行速度)", 120, 160, 17);
                // Left soft key enables music at full volume; right soft key turns music and
                // vibration off. Both continue to resource loading.
                if (hasKey(65536)) {
                    volumeLevel = 4;
                    countA = 4;
                    musicOn = true;
                    stopMusic();
                    setGameState(90);
                    soundPromptImage = null;
                }
                if (hasKey(131072)) {
                    volumeLevel = 0;
                    countA = 0;
                    musicOn = false;
                    vibrationOn = false;
                    vibrationChoice = 0;
                    setGameState(90);
                    soundPromptImage = null;
                }
                loadingProgress = 0;
                break;
            }
            case 102:
                drawFadeScreen(graphics);
                break;
            case 103:
                paintOptionsScreen(graphics);
                break;
            case 104:
                paintModeSelect(graphics);
                break;
            case 105:
                drawWorldMap();
                // Map input waits until the world picture has faded in to 200.
                if (fadeAlpha >= 200) {
                    if (hasKey(65536) || hasKey(1048576)) {
                        if (gameMode == 1) {
                            // Only the timed mode picks the world from the map; story mode plays
                            // its current world.
                            worldIndex = choiceIndex;
                        }
                        setGameState(106);
                    }
                    if (hasKey(131072)) {
                        // After a world is cleared, the right soft key reloads into the mode menu;
                        // otherwise it goes straight back there.
                        if (worldCleared) {
                            restart();
                            releaseConfirmImages();
                            unloadLevelImages();
                            loadToModeMenu = true;
                            setGameState(90);
                        } else {
                            stopMusic();
                            playMusic(1, REPEAT_FOREVER);
                            setGameState(104);
                        }
                    }
                    if (gameMode != 0) {
                        if (hasKey(2) || hasKey(8)) {
                            // Down or right steps the choice back and up or left forward over the
                            // four worlds, wrapping around, and restarts the title panel swap and
                            // fade.
                            choiceIndex = --choiceIndex < 0 ? 3 : choiceIndex;
                            inputChanged = true;
                            fadeAlpha = 0;
                        }
                        if (!hasKey(1) && !hasKey(4)) {
                            break;
                        }
                        choiceIndex = ++choiceIndex < 4 ? choiceIndex : 0;
                        inputChanged = true;
                        fadeAlpha = 0;
                    }
                }
                break;
            case 106:
                if (buttonImage == null) {
                    buttonImage = Image.createImage("/anniu.png");
                }
                paintToolShop();
                break;
            case 107:
                paintActors(graphics);
                updateState();
                drawResultScreen();
                // Left soft key continues: the timed mode shows its ranking; story mode moves to
                // the next level and earns one point, up to 24.
                if (hasKey(65536)) {
                    if (gameMode == 1) {
                        setGameState(114);
                        break;
                    }
                    if (gameMode == 0) {
                        levelIndex++;
                        earnedUpgradePoints = ++earnedUpgradePoints < 24 ? earnedUpgradePoints : 24;
                        if (levelIndex == levelsPerWorld[worldIndex] - 1 && gameMode == 0) {
                            Actor.started = false;
                        }
                        // Passing the last level moves to the next world at level 0: level 9
                        // becomes 10, which exceeds 9. After the fourth world the ending text
                        // (118) follows with worldIndex kept at 3.
                        if (levelIndex > levelsPerWorld[worldIndex] - 1) {
                            if ((worldIndex = ++worldIndex > 4 ? 4 : worldIndex) >= 4) {
                                worldIndex = 3;
                                setGameState(118);
                                return;
                            }
                            worldCleared = true;
                            Actor.started = false;
                            levelIndex = 0;
                        } else {
                            worldCleared = false;
                        }
                        // Story progress is saved after each cleared level.
                        if (gameMode == 0) {
                            savedWorld = worldIndex;
                            savedLevel = levelIndex;
                            savedScore = totalScore;
                            saveProgress();
                        }
                        // A cleared world first shows the map with the new world's strings loaded;
                        // otherwise the shop opens for the next level.
                        if (worldCleared) {
                            loadStrings();
                            loadCmImages();
                            loadUgImages();
                            setGameState(105);
                            break;
                        }
                        loadCmImages();
                        loadUgImages();
                        stopMusic();
                        if (musicOn) {
                            playMusic(4, REPEAT_FOREVER);
                        }
                        setGameState(106);
                    }
                }
                break;
            case 108:
                paintActors(graphics);
                updateState();
                fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
                stepTransition(120, 145, dialogBg.getWidth() + 20, dialogBg.getHeight());
                if (popInDone) {
                    drawShadowedText(gameFont[48], screenGraphics, 120, 130, 170, 2, 0xffffff, 0);
                }
                if (softKeyImage != null) {
                    screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0,
                            320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                    screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                            softKeyImage.getHeight() / 2, 0, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                }
                // Left soft key opens the shop with the map track; right soft key abandons the
                // level and reloads into a menu.
                if (hasKey(65536)) {
                    loadCmImages();
                    loadUgImages();
                    stopMusic();
                    if (musicOn) {
                        playMusic(4, REPEAT_FOREVER);
                    }
                    setGameState(106);
                    if (softKeyImage != null) {
                        softKeyImage = null;
                    }
                }
                if (hasKey(131072)) {
                    restart();
                    releaseConfirmImages();
                    unloadLevelImages();
                    loadToModeMenu = true;
                    cleanupGame();
                    setGameState(90);
                    if (softKeyImage != null) {
                        softKeyImage = null;
                    }
                    restart();
                    releaseConfirmImages();
                    unloadLevelImages();
                    cleanupGame();
                    loadToMainMenu = true;
                    setGameState(90);
                    if (softKeyImage != null) {
                        softKeyImage = null;
                    }
                }
                break;
            case 109:
                // Two pages of intro text; confirm on the second page starts the story screen,
                // right soft key returns to the mode menu.
                drawShadowedText(gameFont[0 + helpPage], screenGraphics, 20, 100, 200, 0, 0x99FF00, 0x336600);
                screenGraphics.drawImage(footerImage, 0, 320 - footerImage.getHeight(), 0);
                screenGraphics.drawImage(footerImage, 240 - footerImage.getWidth(), 320 - footerImage.getHeight(), 0);
                drawShadowedText(menuFont[0 + helpPage], screenGraphics, 32, 303, 200, 2, 0x99FF00, 0x336600);
                drawShadowedText(menuFont[6 + helpPage], screenGraphics, 208, 303, 200, 2, 0x99FF00, 0x336600);
                if (helpPage == 1 && (hasKey(65536) || hasKey(1048576))) {
                    helpPage = 0;
                    labels = null;
                    setGameState(16);
                } else if (hasKey(65536) || hasKey(1048576)) {
                    helpPage = ++helpPage > 1 ? 1 : helpPage;
                    animIndex = 0;
                }
                if (hasKey(131072)) {
                    setGameState(104);
                }
                break;
            case 110:
                drawStoryMenu();
                // Confirm on new game starts the blink that leads to the confirmation box;
                // continue needs a saved world or level other than 0 and restarts all tools with
                // the earned points.
                if (hasKey(65536) || hasKey(1048576) || hasKey(512)) {
                    if (menuCursor == 0) {
                        confirmBlinking = true;
                    } else if (menuCursor == 1 && (savedWorld != 0 || savedLevel != 0)) {
                        // continue from the saved stage
                        worldIndex = savedWorld;
                        levelIndex = savedLevel;
                        upgradePoints = earnedUpgradePoints;
                        timeToolLevel = 0;
                        arrowBombLevel = 0;
                        typeBombLevel = 0;
                        hintToolLevel = 0;
                        randomBombSpriteLevel = 0;
                        timeSpriteLevel = 0;
                        stageBoxSpriteLevel = 0;
                        stageBombSpriteLevel = 0;
                        for (int toolSlot = 0; toolSlot < toolLevels.length; toolSlot++) {
                            toolLevels[toolSlot] = 0;
                        }
                        loadStrings();
                        setGameState(105);
                    }
                }
                advanceSoftKeyBlink(confirmBlinkDelay);
                // Once the blink has run all eight steps the new game confirmation (117) opens.
                if (confirmBlinkStep == confirmBlinkSteps) {
                    setGameState(117);
                }
                if (hasKey(131072)) {
                    setGameState(104);
                }
                break;
            case 111:
                paintActors(graphics);
                updateState();
                // Intro dialog: the head slides in from -140 with speed falling by 5 to at least
                // 5, then the box pops in and shows the current line; the overlay blinks once per
                // glyph of that line.
                drawBlinkingIcon(headSlideX, 140, gameFont[dialogLine].length);
                headSlideX = (headSlideX += headSlideSpeed) > 0 ? 0 : headSlideX;
                headSlideSpeed = (headSlideSpeed -= 5) < 5 ? 5 : headSlideSpeed;
                if (headSlideX == 0) {
                    stepTransition(120, 250, dialogBg.getWidth(), dialogBg.getHeight());
                    if (popInDone) {
                        drawText(gameFont[dialogLine], screenGraphics, 40, 230, 160, 0, 0xffffff);
                        screenGraphics.drawImage(goImage, 197, 263 + bobFrame, 0);
                        bobFrame = ++bobFrame < 3 ? bobFrame : 0;
                    }
                }
                if (hasKey(1048576)) {
                    blinkCount = 0;
                    if (dialogLine == 35) {
                        if (worldIndex == 0 && levelIndex == 0) {
                            setGameState(113);
                            trainingActive = true;
                            break;
                        }
                        setGameState(10);
                        resetTransition();
                        trainingActive = false;
                        break;
                    }
                    dialogLine = ++dialogLine > 35 ? 35 : dialogLine;
                }
                break;
            case 112:
                updateGame();
                paintActors(graphics);
                updateState();
                // The board keeps running behind the time-over banner.
                drawRevealTransition();
                break;
            case 113:
                updateGame();
                paintActors(graphics);
                updateState();
                drawBlinkingIcon(50, 147, 20);
                bobFrame = ++bobFrame < 3 ? bobFrame : 0;
                // Tutorial screen: the dialog box shows the text of the current step, and some
                // steps blink a marker on the related HUD element.
                stepTransition(120, 245, dialogBg.getWidth(), dialogBg.getHeight());
                if (popInDone) {
                    screenGraphics.drawImage(goImage, 197, 263 + bobFrame + 5 - 10, 0);
                    drawText(gameFont[22 + trainingIndex], screenGraphics, 40, 225, 160, 0, 0xffffff);
                    // blink the hint marker that belongs to the current tutorial step
                    if (trainingIndex == 12) {
                        updateBlink(200L);
                        if (blinkFlag) {
                            screenGraphics.drawImage(hpImage, 203, 70, 0);
                        }
                    } else if (trainingIndex != 13 && trainingIndex != 16 && trainingIndex != 17 && trainingIndex != 18) {
                        if (trainingIndex == 21) {
                            updateBlink(200L);
                            if (blinkFlag) {
                                screenGraphics.drawImage(hpImage, 17, 70, 0);
                            }
                        } else if (trainingIndex == 22 || trainingIndex == 23) {
                            updateBlink(200L);
                            if (blinkFlag) {
                                screenGraphics.drawImage(poundImage, 180, 20, 0);
                            }
                        }
                    } else {
                        updateBlink(200L);
                        if (blinkFlag) {
                            screenGraphics.drawImage(huluImage, 38, 285, 0);
                        }
                    }
                }
                // Outside tutorial mode 2 the left soft key skips training; the frame actor goes
                // to (-25600, -25600), which is -100 pixels in 8.8 fixed point, off screen.
                if (gameMode != 2) {
                    screenGraphics.drawImage(skipButtonImage, 1, 320 - skipButtonImage.getHeight() - hudMargin, 0);
                    if (hasKey(65536)) {
                        levelTimer.stop();
                        clockTimer.stop();
                        trainingFinished = true;
                        setGameState(10);
                        resetTransition();
                        trainingActive = false;
                        blinkCount = 0;
                        trainingFrameActor.posX = -25600;
                        trainingFrameActor.posY = -25600;
                    }
                }
                break;
            case 114:
                paintActors(graphics);
                updateState();
                drawRankingResult();
                screenGraphics.drawImage(replayButtonImage, 1, 320 - replayButtonImage.getHeight() - hudMargin, 0);
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(), softKeyImage.getHeight() / 2,
                        0, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                // Left soft key replays: the shop opens again with the score reset to 0.
                if (hasKey(65536)) {
                    loadCmImages();
                    loadUgImages();
                    playMusic(4, REPEAT_FOREVER);
                    totalScore = 0L;
                    stopMusic();
                    if (musicOn) {
                        playMusic(4, REPEAT_FOREVER);
                    }
                    setGameState(106);
                    if (rankFontImage != null) {
                        rankFontImage = null;
                    }
                    if (rankHeaderImage != null) {
                        rankHeaderImage = null;
                    }
                }
                if (hasKey(131072)) {
                    restart();
                    releaseConfirmImages();
                    unloadLevelImages();
                    loadToModeMenu = true;
                    setGameState(90);
                    if (rankFontImage != null) {
                        rankFontImage = null;
                    }
                    if (rankHeaderImage != null) {
                        rankHeaderImage = null;
                    }
                }
                break;
            case 115: {
                paintActors(graphics);
                updateState();
                fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
                stepTransition(120, 160, dialogBg.getWidth(), dialogBg.getHeight());
                if (popInDone) {
                    drawShadowedText(gameFont[49], screenGraphics, 120, 140, 170, 2, 0xffffff, 0);
                }
                if (softKeyImage != null) {
                    screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0,
                            320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                }
                // Left soft key ends training and reloads into the mode menu.
                if (hasKey(65536)) {
                    restart();
                    releaseConfirmImages();
                    unloadLevelImages();
                    loadToModeMenu = true;
                    cleanupGame();
                    setGameState(90);
                    if (softKeyImage != null) {
                        softKeyImage = null;
                    }
                }
                break;
            }
            case 116:
                fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
                // Counts bossX2 from 199 up by 20 to 300 (219, 239, 259, 279, 299, 300), then
                // opens the story screen.
                if (bossX2 == 300) {
                    setGameState(16);
                    break;
                }
                bossX2 = (bossX2 += 20) < 300 ? bossX2 : 300;
                bossY = (bossY += 20) < 300 ? bossY : 300;
                advanceSoftKeyBlink(1000);
                break;
            case 117:
                fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
                stepTransition(120, 150, dialogBg.getWidth(), dialogBg.getHeight());
                if (popInDone) {
                    drawText(gameFont[47], screenGraphics, 40, 135, 160, 0, 0xffffff);
                    screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0,
                            320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                    screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                            softKeyImage.getHeight() / 2, 0, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - hudMargin, 0);
                }
                // Confirming starts over: all progress, tools and score return to zero, the saved
                // record is overwritten, and the story screen opens.
                if (hasKey(65536) || hasKey(1048576) || hasKey(512)) {
                    // start a new game from scratch
                    gameMode = 0;
                    worldIndex = 0;
                    levelIndex = 0;
                    savedWorld = 0;
                    savedLevel = 0;
                    trainingIndex = 0;
                    upgradePoints = 0;
                    earnedUpgradePoints = 0;
                    timeToolLevel = 0;
                    arrowBombLevel = 0;
                    typeBombLevel = 0;
                    hintToolLevel = 0;
                    randomBombSpriteLevel = 0;
                    timeSpriteLevel = 0;
                    stageBoxSpriteLevel = 0;
                    stageBombSpriteLevel = 0;
                    totalScore = 0L;
                    savedScore = 0L;
                    for (int toolSlot = 0; toolSlot < 8; toolSlot++) {
                        newToolSeen[toolSlot] = -1;
                    }
                    for (int toolSlot = 0; toolSlot < toolLevels.length; toolSlot++) {
                        toolLevels[toolSlot] = 0;
                    }
                    trainingActive = true;
                    Actor.started = false;
                    resetProgress();
                    setGameState(16);
                }
                if (hasKey(131072)) {
                    setGameState(110);
                }
                break;
            case 118: {
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.setClip(0, 70, 240, 165);
                screenGraphics.setColor(0x333333);
                screenGraphics.fillRect(0, 70, 240, 165);
                // Ending text scrolls up one pixel per frame inside a grey band and moves to the
                // credits at -270, 270 frames later.
                drawText(gameFont[50], screenGraphics, 20, 240 + textScrollY, 200, 0, 0xffffff);
                textScrollY = --textScrollY < -270 ? -270 : textScrollY;
                screenGraphics.setClip(0, 0, 240, 320);
                drawSoftKeys(1);
                if (textScrollY <= -270) {
                    restart();
                    releaseConfirmImages();
                    unloadLevelImages();
                    setGameState(119);
                }
                // Right soft key skips the ending, clears all progress and returns to the main
                // menu through loading.
                if (hasKey(131072)) {
                    restart();
                    releaseConfirmImages();
                    unloadLevelImages();
                    loadToMainMenu = true;
                    gameMode = 0;
                    worldIndex = 0;
                    levelIndex = 0;
                    savedWorld = 0;
                    savedLevel = 0;
                    trainingIndex = 0;
                    upgradePoints = 0;
                    earnedUpgradePoints = 0;
                    timeToolLevel = 0;
                    arrowBombLevel = 0;
                    typeBombLevel = 0;
                    hintToolLevel = 0;
                    randomBombSpriteLevel = 0;
                    timeSpriteLevel = 0;
                    stageBoxSpriteLevel = 0;
                    stageBombSpriteLevel = 0;
                    totalScore = 0L;
                    savedScore = 0L;
                    for (int toolSlot = 0; toolSlot < 8; toolSlot++) {
                        newToolSeen[toolSlot] = -1;
                    }
                    for (int toolSlot = 0; toolSlot < toolLevels.length; toolSlot++) {
                        toolLevels[toolSlot] = 0;
                    }
                    trainingActive = true;
                    Actor.started = false;
                    resetProgress();
                    setGameState(90);
                }
                break;
            }
            case 119:
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                // Credits scroll inside the band; right soft key clears progress and returns to
                // the main menu.
                drawScrolling();
                screenGraphics.setClip(0, 0, 240, 320);
                drawSoftKeys(1);
                if (hasKey(131072)) {
                    loadToMainMenu = true;
                    gameMode = 0;
                    worldIndex = 0;
                    levelIndex = 0;
                    savedWorld = 0;
                    savedLevel = 0;
                    trainingIndex = 0;
                    upgradePoints = 0;
                    earnedUpgradePoints = 0;
                    timeToolLevel = 0;
                    arrowBombLevel = 0;
                    typeBombLevel = 0;
                    hintToolLevel = 0;
                    randomBombSpriteLevel = 0;
                    timeSpriteLevel = 0;
                    stageBoxSpriteLevel = 0;
                    stageBombSpriteLevel = 0;
                    totalScore = 0L;
                    savedScore = 0L;
                    for (int toolSlot = 0; toolSlot < 8; toolSlot++) {
                        newToolSeen[toolSlot] = -1;
                    }
                    for (int toolSlot = 0; toolSlot < toolLevels.length; toolSlot++) {
                        toolLevels[toolSlot] = 0;
                    }
                    trainingActive = true;
                    Actor.started = false;
                    resetProgress();
                    setGameState(90);
                }
                break;
            case 250: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(logoImage, 120, 160, 3);
                graphics.setColor(0xffffff);
                graphics.drawString("确认", 1, 319, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("退出", 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
                // Left soft key or fire starts ExitAppTask; right soft key closes the app at once.
                if (!hasKey(65536) && !hasKey(1048576)) {
                    if (hasKey(131072)) {
                        Main.instance.destroyApp(true);
                    }
                    break;
                }
                new ExitAppTask(this).start();
                break;
            }
            default:
                break;
            }
            frameCount++;
        } catch (Exception e) {
            reportError("CGame paint", e);
        }
        // release the soft keys handled in this frame
        if (hasKey(65536)) {
            keyReleased(-6);
        } else if (hasKey(131072)) {
            keyReleased(-7);
        }
        graphics.setColor(0xffffff);
    }


    /**
     * Moves the confirm blink one step each time delay milliseconds pass, up to confirmBlinkSteps
     * (8) where blinking stops; callers act when the step equals 8. At 100 ms this takes 800 ms.
     */
    private static void advanceSoftKeyBlink(long delay) {
        if(confirmBlinking && System.currentTimeMillis() - lastConfirmBlinkTime >= delay) {
          confirmBlinkStep = ++confirmBlinkStep > confirmBlinkSteps ? confirmBlinkSteps : confirmBlinkStep;
      		if(confirmBlinkStep == confirmBlinkSteps) {
      		  confirmBlinking = false;
      		}
  			lastConfirmBlinkTime = System.currentTimeMillis();
        }
    }


    /**
     * Story menu: new game and continue rows with selection wings; the third picture cell covers
     * the continue row when there is no save. The left soft key is hidden on continue without a
     * save and blinks on odd steps while confirming.
     */
    private static void drawStoryMenu() {
        fillScreen(screenGraphics , 0 ,0 ,240 ,320 ,0x80ceefff);
        drawBackground(screenGraphics);
        for(int i = 0; i < 2; i++) {
         screenGraphics.drawRegion(newGameMenuImage,0,0+(i*(newGameMenuImage.getHeight()/3)),newGameMenuImage.getWidth(),newGameMenuImage.getHeight()/3,0,120,80+(i*80),17);
        }
        if(savedWorld == 0 &&  savedLevel == 0) {
         screenGraphics.drawRegion(newGameMenuImage,0,0+(2*(newGameMenuImage.getHeight()/3)),newGameMenuImage.getWidth(),newGameMenuImage.getHeight()/3,0,120,160,17);
        }
        screenGraphics.drawImage(selectWingsImage,30-animFrame, 115+ menuCursor*80, 0 );
        screenGraphics.drawRegion(selectWingsImage, 0, 0, selectWingsImage.getWidth(), selectWingsImage.getHeight(), 2, 210 + animFrame-20 ,115 + menuCursor*80, 0);
        animFrame = ++animFrame>3 ? 0 : animFrame;
        if( (savedWorld !=0 || savedLevel != 0 || menuCursor != 1) &&
            (!confirmBlinking || confirmBlinkStep == 1 || confirmBlinkStep == 3 || confirmBlinkStep == 5 || confirmBlinkStep == 7 )) {
          screenGraphics.drawRegion(softKeyImage, 0, 0 , softKeyImage.getWidth(), softKeyImage.getHeight()/2, 0, 0, 320-(softKeyImage.getHeight()/2)-hudMargin, 0 );
        }
        screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight()/2 , softKeyImage.getWidth(), softKeyImage.getHeight()/2, 0, 240-softKeyImage.getWidth(), 320-(softKeyImage.getHeight()/2)-hudMargin, 0);
        // Down and up cycle between the two rows.
        if(hasKey(2)) {
            menuCursor = ++menuCursor > 1 ? 0 : menuCursor;
        }
        if(hasKey(1)) {
            menuCursor = --menuCursor < 0 ? 1 : menuCursor;
        }
    }


    /**
     * Loads the story picture, footer and continue marker when still null.
     */
    private static void loadStoryImages() {
        try {
            if(storyWorldImage == null) {
                storyWorldImage = Image.createImage("/gs_world.png");
            }
            if(footerImage == null) {
                footerImage = Image.createImage("/gs_opBG.png");
            }
            if(goImage == null) {
                goImage = Image.createImage("/gs_go.png");
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }


    private static void releaseStoryImages() {
        if(storyWorldImage != null) {
            storyWorldImage = null;
        }
        if(footerImage != null) {
            footerImage = null;
        }
        if(goImage != null) {
            goImage = null;
        }
        System.gc();
    }


    /**
     * Moves the story text one color step every delay milliseconds, stopping on the last entry.
     */
    private static void advanceAnim(int delay) {
        if(System.currentTimeMillis() - animStartTime >= delay) {
            animIndex = ++animIndex < storyTextColors.length ? animIndex : storyTextColors.length - 1;
            animStartTime = System.currentTimeMillis();
        }
    }


  // Draws the text in the outline color one pixel off on each side, then in white on top.
  private static void drawOutlinedText(byte[][] font, Graphics graphics, int x, int y, int wrapWidth, int alignment, int rgb, int outlineColor) {
  	drawText(font, graphics, x, y-1, wrapWidth, alignment, outlineColor);
  	drawText(font, graphics, x, y+1, wrapWidth, alignment, outlineColor);
  	drawText(font, graphics, x-1, y, wrapWidth, alignment, outlineColor);
  	drawText(font, graphics, x+1, y, wrapWidth, alignment, outlineColor);
  	drawText(font, graphics, x, y, wrapWidth, alignment, 0x00ffffff);
  }


  /**
   * Draws the text one pixel down and right in the shadow color, then in the text color on top.
   */
  private static void drawShadowedText(byte[][] font, Graphics graphics, int x, int y, int wrapWidth, int alignment, int textColor, int shadowColor) {
  	drawText(font, graphics, x+1, y+1, wrapWidth, alignment, shadowColor);
  	drawText(font, graphics, x, y, wrapWidth, alignment, textColor);
  }


    /**
     * World map: draws the background, the worlds (all four in non-story modes; in story mode
     * earlier ones plus the current one fading in), the title panel with the chosen world's
     * picture, the bobbing marker and both soft keys.
     */
    private void drawWorldMap() {
        screenGraphics.drawImage(mapImages[6], 0, 0, 0);

        if(mapWorldPixels == null) {
            mapWorldPixels = new int[4][];
            for(int i = 0; i < 4; i++) {
                mapWorldPixels[i] = new int[mapImages[i].getWidth()*mapImages[i].getHeight()];
                mapImages[i].getRGB(mapWorldPixels[i], 0, mapImages[i].getWidth(), 0, 0, mapImages[i].getWidth(), mapImages[i].getHeight());
            }
        }

        screenGraphics.setClip(0, 0, 240, 320);
            if(gameMode != 0) {
                fadeAlpha = 0xff;
                for(int i = 0; i < 4; i ++) {
                    screenGraphics.drawImage(mapImages[i],mapWorldPositions[i][1],mapWorldPositions[i][2], 0);
                }
            } else {
                choiceIndex = worldIndex;
                if(worldIndex > 0) {
                    for(int i = 0; i < worldIndex; i ++) {
                        screenGraphics.drawImage(mapImages[i],mapWorldPositions[i][1],mapWorldPositions[i][2], 0);
                    }
                }
                // Story mode fades the current world in by 50 alpha per frame: 50, 100, 150, 200,
                // 250, then 255. The passed value is clamped, while fadeAlpha itself keeps rising.
                screenGraphics.drawImage(createFadedImage(mapWorldPixels[choiceIndex],mapImages[choiceIndex].getWidth(),mapImages[choiceIndex].getHeight(),(fadeAlpha+= 50)>0xff ? 0xff : fadeAlpha ),mapWorldPositions[choiceIndex][1],mapWorldPositions[choiceIndex][2],20 );
            }

            characterFrame = gameMode == 0 ? worldIndex : characterFrame;
            screenGraphics.drawImage(mapImages[5],0x78,0+titlePanelY, 17 );
            screenGraphics.drawImage(mapImages[9+(characterFrame)],0x78,0+titlePanelY+3,17 );
            // When the choice changes the panel slides up until hidden, swaps its picture, and
            // then slides back down with speed falling to at least 2.
            if(inputChanged) {
                titlePanelY -= titlePanelSpeed;
                titlePanelY = titlePanelY < -mapImages[5].getHeight() ? -mapImages[5].getHeight() : titlePanelY;
                titlePanelSpeed = ++titlePanelSpeed > 5 ? 5 : titlePanelSpeed;
                if(titlePanelY == -mapImages[5].getHeight()) {
                    characterFrame = choiceIndex;
                    inputChanged = false;
                    titlePanelSpeed = 5;
                }
            } else {
                titlePanelY += titlePanelSpeed;
                titlePanelY = titlePanelY > 0 ? 0 : titlePanelY;
                titlePanelSpeed = --titlePanelSpeed < 2 ? 2 : titlePanelSpeed;
            }

            int i = choiceIndex;
            i = gameMode == 0 ? worldIndex : i;
            screenGraphics.drawImage(mapImages[7],mapMarkerPositions[i][0],mapMarkerPositions[i][1]+markerBob,3);
            markerBob = ++markerBob > 3 ? 0 : markerBob;

        drawSoftKeys(2);
    }


  // 0 draws the left soft-key button, 1 the right one, 2 both.
  private static void drawSoftKeys(int buttons) {
  	switch(buttons) {
  		case 0:
  			{
                // The button image holds the left and right labels side by side; each half is
                // drawn hudMargin from its corner.
                screenGraphics.drawRegion(buttonImage, 0, 0, buttonImage.getWidth()>>1, buttonImage.getHeight(), 0, hudMargin, 320-buttonImage.getHeight()-hudMargin, 0 );
  			}
  			break;
  		case 1:
  			{
                screenGraphics.drawRegion(buttonImage, buttonImage.getWidth()>>1,0, buttonImage.getWidth()>>1, buttonImage.getHeight(), 0, 240-(buttonImage.getWidth()>>1)-hudMargin, 320-buttonImage.getHeight()-hudMargin, 0 );
  			}
  			break;
  		case 2:
  			{
                screenGraphics.drawRegion(buttonImage, 0, 0, buttonImage.getWidth()>>1, buttonImage.getHeight(), 0, hudMargin, 320-buttonImage.getHeight()-hudMargin, 0 );
                screenGraphics.drawRegion(buttonImage, buttonImage.getWidth()>>1,0, buttonImage.getWidth()>>1, buttonImage.getHeight(), 0, 240-(buttonImage.getWidth()>>1)-hudMargin, 320-buttonImage.getHeight()-hudMargin, 0 );
  			}
  			break;
  	}
  }


    private static void drawScrolling() {
        screenGraphics.setClip(0, 70, 240, 165);
        screenGraphics.setColor(0x00333333);
        screenGraphics.fillRect(0, 70, 240, 165);
        for(int i = 0; i< 27; i++) {
            drawText(menuFont[i+101],screenGraphics,0x78,240+i*20+textScrollY,0xc8,2,0x00ffffff);
        }
        drawText(menuFont[128],screenGraphics,0x78,860+textScrollY,0xc8,2,0x00ffffff);
        drawText(menuFont[129],screenGraphics,0x78,880+textScrollY,0xc8,2,0x00ffffff);
        textScrollY = (textScrollY-=2) < -720 ? -720 : textScrollY;
    }


 	/**
 	 * Reads the five ranking values as ints from the first record of the ranking store; false when
 	 * the store is empty or reading fails, leaving rankScores unchanged.
 	 */
 	private static boolean loadRanking() {
        try {
          RecordStore rs = RecordStore.openRecordStore(rankKey, true);
          if(rs.getNumRecords() == 0) {
          	rs.closeRecordStore();
            return false;
          }
          RecordEnumeration re = rs.enumerateRecords(null, null, false);
          ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(re.nextRecordId()));
          DataInputStream dis = new DataInputStream(bais);
          for(byte i = 0; i < rankScores.length; i++) {
            rankScores[i] = dis.readInt();
          }
          dis.close();
          rs.closeRecordStore();
          return true;
        } catch(Exception ex) {
          ex.printStackTrace();
          return false;
        }
    }


  /**
   * Writes the five ranking values as ints, adding the record the first time and overwriting the
   * first record afterwards.
   */
  private static void saveRanking() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    byte[] data = null;

    try {
      for(byte i = 0; i < rankScores.length; i++) {
        dos.writeInt(rankScores[i]);
      }
    } catch(IOException ex) {
      ex.printStackTrace();
    }
    data = baos.toByteArray();

    try {
      RecordStore rs = RecordStore.openRecordStore(rankKey, true);
      if(rs.getNumRecords() == 0) {
        rs.addRecord(data, 0, data.length);
      } else {
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        rs.setRecord(re.nextRecordId(), data, 0, data.length);
      }
      rs.closeRecordStore();
    } catch(RecordStoreException ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Saves world, level and earned points as bytes in record 1 of "GameData", then the total score
   * as a long in record 1 of "RMSSCORE", adding each record when its store is empty.
   */
  private static void saveProgress() {
    try {
        RecordStore rs = RecordStore.openRecordStore("GameData",true);
        saveBuffer[0] = (byte)savedWorld;
        saveBuffer[1] = (byte)savedLevel;
        saveBuffer[2] = (byte)earnedUpgradePoints;
        if(rs.getNumRecords() == 0) {
            rs.addRecord(saveBuffer,0,saveBuffer.length);
        }else{
            rs.setRecord(1,saveBuffer,0,saveBuffer.length);
        }
        rs.closeRecordStore();
        savedScore = totalScore;
        RecordStore rs2 = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try{
            rs2 = RecordStore.openRecordStore("RMSSCORE",true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeLong(savedScore);
            byte[] data = baos.toByteArray();
            if(rs2.getNumRecords()==0){
                rs2.addRecord(data,0,data.length);
            }else{
                rs2.setRecord(1,data,0,data.length);
            }
        }catch(Exception e){
          e.printStackTrace();
        }finally{
            try{
                if(baos!=null) baos.close();
            }catch(IOException e){
              e.printStackTrace();
            }
            try{
                if(rs2!=null) rs2.closeRecordStore();
            }catch(Exception e){
              e.printStackTrace();
            }
        }
    }catch(Exception e){
      e.printStackTrace();
    }
  }


  /**
   * Resets stored progress to world 0, level 0, no points and no score, and writes it out at once.
   */
  private static void resetProgress() {
  	savedWorld = 0;
  	savedLevel = 0;
  	earnedUpgradePoints = 0;
    savedScore = 0;
  	saveProgress();
  }


    // Scales each pixel's alpha by alpha/255; pixels whose color ends up fully transparent are cleared.
    private static Image createFadedImage(int[] colors, int width, int height, int alpha) {
        int[] fadedColors = new int[colors.length];
        for(int i = 0; i < fadedColors.length; i++) {
            if(colors[i] == 0) {
                fadedColors[i] = colors[i];
            } else {
                // Alpha scales by alpha / 255: an alpha of 0x80 at fade 128 becomes 128 × 128 /
                // 255 = 64, giving 0x40 with the color kept.
                fadedColors[i] = ((((colors[i] & 0xff000000) >>> 24) * alpha / 0xff) << 24) | (colors[i] & 0x00ffffff);
                // A pixel whose RGB is 0 becomes fully transparent, whatever its alpha.
                if(((fadedColors[i] & 0x00ffffff) << 8) == 0) {
                    fadedColors[i] = 0;
                }
            }
        }
        return Image.createRGBImage(fadedColors, width, height, true);
    }


  /**
   * Upgrade shop: eight tool slots with levels 0 to 3 bought with points. In story mode a notice
   * first shows newly opened tools. Up and down switch rows, left and right move the cursor or,
   * once a tool is picked, change its level; the right soft key blinks and then loads the level.
   */
  private void paintToolShop() {
      int i;
      GameCanvas.screenGraphics.drawImage(GameCanvas.mapImages[6], 0, 0, 0);
      GameCanvas.fillScreen(GameCanvas.screenGraphics, 0, 0, 240, 320, -2130706433);
      if (gameMode == 0) {
          int slot = 0;
          while (slot < 8) {
              // A tool whose slot value is 0 and which has not been announced raises the notice.
              if (levelParams[worldIndex][levelIndex][slot + 4] == 0 && newToolSeen[slot] == -1) {
                  newToolNotice = true;
              }
              ++slot;
          }
      }
      i = 0;
      while (i < shopSlotPositions.length) {
          GameCanvas.screenGraphics.drawRegion(upgradeImages[5], 0, 0, upgradeImages[5].getWidth() / 2, upgradeImages[5].getHeight(), 0, shopSlotPositions[i][0], shopSlotPositions[i][1], 0);
          if (gameMode == 1) {
              // Slots use the top half of the icon strip when open and the bottom half when
              // locked; in the timed mode slots 0 and 5 use the bottom half.
              if (!(i == 0 || i == 5)) {
                  GameCanvas.screenGraphics.drawRegion(upgradeImages[2], upgradeImages[2].getWidth() / 8 * i, 0, upgradeImages[2].getWidth() / 8, upgradeImages[2].getHeight() / 2, 0, shopSlotPositions[i][0] + 9, shopSlotPositions[i][1] + 7, 0);
              } else {
                  GameCanvas.screenGraphics.drawRegion(upgradeImages[2], upgradeImages[2].getWidth() / 8 * i, upgradeImages[2].getHeight() / 2, upgradeImages[2].getWidth() / 8, upgradeImages[2].getHeight() / 2, 0, shopSlotPositions[i][0] + 9, shopSlotPositions[i][1] + 7, 0);
              }
          } else if (levelParams[worldIndex][levelIndex][i + 4] == -1) {
              GameCanvas.screenGraphics.drawRegion(upgradeImages[2], upgradeImages[2].getWidth() / 8 * i, upgradeImages[2].getHeight() / 2, upgradeImages[2].getWidth() / 8, upgradeImages[2].getHeight() / 2, 0, shopSlotPositions[i][0] + 9, shopSlotPositions[i][1] + 7, 0);
          } else {
              GameCanvas.screenGraphics.drawRegion(upgradeImages[2], upgradeImages[2].getWidth() / 8 * i, 0, upgradeImages[2].getWidth() / 8, upgradeImages[2].getHeight() / 2, 0, shopSlotPositions[i][0] + 9, shopSlotPositions[i][1] + 7, 0);
          }
          GameCanvas.screenGraphics.drawImage(upgradeImages[6], shopSlotPositions[i][0] + 5, shopSlotPositions[i][1] + upgradeImages[5].getHeight(), 0);
          ++i;
      }
      GameCanvas.screenGraphics.drawRegion(upgradeImages[5], upgradeImages[5].getWidth() / 2, 0, upgradeImages[5].getWidth() / 2, upgradeImages[5].getHeight(), 0, shopSlotPositions[shopCursor][0], shopSlotPositions[shopCursor][1], 0);
      if (shopToolPicked) {
          GameCanvas.screenGraphics.drawImage(upgradeImages[10], shopSlotPositions[shopCursor][0], shopSlotPositions[shopCursor][1], 0);
      }
      i = 0;
      while (i < shopSlotPositions.length) {
          GameCanvas.screenGraphics.drawRegion(upgradeImages[4], 0, 0, upgradeImages[4].getWidth() / 2, upgradeImages[4].getHeight(), 0, shopSlotPositions[i][0] + 10, shopSlotPositions[i][1] + upgradeImages[5].getHeight() + 4, 0);
          if (gameMode == 1 || levelParams[worldIndex][levelIndex][i + 4] != -1) {
              GameCanvas.screenGraphics.drawRegion(upgradeImages[2], upgradeImages[2].getWidth() / 8 * i, 0, upgradeImages[2].getWidth() / 8, upgradeImages[2].getHeight() / 2, 0, shopSlotPositions[i][0] + 9, shopSlotPositions[i][1] + 7, 0);
          } else {
              GameCanvas.screenGraphics.drawRegion(upgradeImages[2], upgradeImages[2].getWidth() / 8 * i, upgradeImages[2].getHeight() / 2, upgradeImages[2].getWidth() / 8, upgradeImages[2].getHeight() / 2, 0, shopSlotPositions[i][0] + 9, shopSlotPositions[i][1] + 7, 0);
          }
          GameCanvas.screenGraphics.drawRegion(upgradeImages[4], 0, 0, upgradeImages[4].getWidth() / 2, upgradeImages[4].getHeight(), 2, shopSlotPositions[i][0] + 28, shopSlotPositions[i][1] + upgradeImages[5].getHeight() + 4, 0);
          GameCanvas.drawNumber(upgradeImages[8], toolLevels[i], shopSlotPositions[i][0] + 24, shopSlotPositions[i][1] + upgradeImages[5].getHeight() + 4, 8, 0, 2, GameCanvas.screenGraphics);
          ++i;
      }
      if (cloudImages != null) {
          GameCanvas.screenGraphics.drawImage(cloudImages[0], 0, 0, 0);
          GameCanvas.screenGraphics.drawImage(cloudImages[1], 0, 320 - cloudImages[1].getHeight(), 0);
      }
      if (!newToolNotice) {
          GameCanvas.screenGraphics.drawRegion(upgradeImages[0], 0, 0, upgradeImages[0].getWidth() / 2, upgradeImages[0].getHeight(), 0, 3, 320 - upgradeImages[0].getHeight() - hudMargin, 0);
          if (!confirmBlinking || confirmBlinkStep == 1 || confirmBlinkStep == 3 || confirmBlinkStep == 5 || confirmBlinkStep == 7) {
              GameCanvas.screenGraphics.drawRegion(upgradeImages[0], upgradeImages[0].getWidth() / 2, 0, upgradeImages[0].getWidth() / 2, upgradeImages[0].getHeight(), 0, 240 - upgradeImages[0].getWidth() / 2 - 3, 320 - upgradeImages[0].getHeight() - hudMargin, 0);
          }
      }
      GameCanvas.screenGraphics.drawImage(GameCanvas.mapImages[5], 120, 0, 17);
      GameCanvas.screenGraphics.drawImage(upgradeImages[1], 120, 2, 17);
      // The points display shows on blink frames 1, 3 and 5; outside a flash, flashFrame rests on
      // 5 so it stays visible.
      if (flashFrame == 5 || flashFrame == 1 || flashFrame == 3) {
          GameCanvas.screenGraphics.drawImage(upgradeImages[3], 120, 320 - upgradeImages[3].getHeight() + 2, 17);
          GameCanvas.drawNumber(upgradeImages[9], upgradePoints, 139, 320 - upgradeImages[9].getHeight() - 7, 14, 0, 2, GameCanvas.screenGraphics);
      }
      if (pointsFlashing) {
          if (System.currentTimeMillis() - lastBlinkTime >= 100) {
              if (flashFrame >= 5) {
                  flashFrame = 5;
              } else {
                  ++flashFrame;
              }
              lastBlinkTime = System.currentTimeMillis();
          }
      }
      GameCanvas.screenGraphics.drawImage(upgradeImages[7], 120, 195, 20);
      GameCanvas.screenGraphics.drawRegion(upgradeImages[7], 0, 0, upgradeImages[7].getWidth(), upgradeImages[7].getHeight(), 2, 120 - upgradeImages[7].getWidth(), 195, 20);
      if (!newToolNotice) {
          if (gameMode == 1 || levelParams[worldIndex][levelIndex][4 + shopCursor] != -1) {
              GameCanvas.drawShadowedText(menuFont[8 + shopCursor], GameCanvas.screenGraphics, 120, 210, 160, 2, 0xFFFFFF, 0);
          } else {
              GameCanvas.drawShadowedText(menuFont[8 + shopCursor], GameCanvas.screenGraphics, 120, 210, 160, 2, 0xBABABA, 0);
          }
      }
      // Notice dialog: dims the shop, blinks the newly opened slots every 100 ms, and on confirm
      // marks them announced so the notice does not return.
      if (newToolNotice && gameMode == 0) {
          GameCanvas.fillScreen(GameCanvas.screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
          stepTransition(120, 230, dialogBg.getWidth(), dialogBg.getHeight());
          if (popInDone) {
              if (newToolBlinkOn) {
                  int slot = 0;
                  while (slot < 8) {
                      if (levelParams[worldIndex][levelIndex][slot + 4] == 0 && newToolSeen[slot] == -1) {
                          GameCanvas.screenGraphics.drawRegion(upgradeImages[5], 0, 0, upgradeImages[5].getWidth() / 2, upgradeImages[5].getHeight(), 0, shopSlotPositions[slot][0], shopSlotPositions[slot][1], 0);
                          GameCanvas.screenGraphics.drawRegion(upgradeImages[2], upgradeImages[2].getWidth() / 8 * slot, 0, upgradeImages[2].getWidth() / 8, upgradeImages[2].getHeight() / 2, 0, shopSlotPositions[slot][0] + 9, shopSlotPositions[slot][1] + 7, 0);
                      }
                      ++slot;
                  }
              }
              if (System.currentTimeMillis() - lastPulseTime >= 100) {
                  newToolBlinkOn = !newToolBlinkOn;
                  lastPulseTime = System.currentTimeMillis();
              }
              drawOutlinedText(menuFont[16], GameCanvas.screenGraphics, 120, 210, 160, 2, 0xFFFFFF, 0xFF0000);
          }
          GameCanvas.drawSoftKeys(0);
          if (GameCanvas.hasKey(65536) || GameCanvas.hasKey(0x100000) || GameCanvas.hasKey(512)) {
              int slot = 0;
              while (slot < 8) {
                  if (levelParams[worldIndex][levelIndex][slot + 4] == 0 && newToolSeen[slot] == -1) {
                      newToolSeen[slot] = 0;
                  }
                  ++slot;
              }
              newToolNotice = false;
              buttonImage = null;
          }
          return;
      }
      // Up and down move between the two rows: slot 2 goes to 6 and 6 back to 2.
      if (GameCanvas.hasKey(1) || GameCanvas.hasKey(64)) {
          GameCanvas.resetClip();
          if (!shopToolPicked) {
              if (shopCursor < 4) {
                  shopCursor += 4;
              } else {
                  shopCursor -= 4;
              }
          }
      }
      if (GameCanvas.hasKey(2) || GameCanvas.hasKey(4096)) {
          GameCanvas.resetClip();
          if (!shopToolPicked) {
              if (shopCursor < 4) {
                  shopCursor += 4;
              } else {
                  shopCursor -= 4;
              }
          }
      }
      if (GameCanvas.hasKey(4) || GameCanvas.hasKey(256)) {
          GameCanvas.resetClip();
          if (shopToolPicked) {
              // Left on a picked tool refunds one point and lowers its level; at level 0 the
              // points flash instead.
              if (toolLevels[shopCursor] > 0) {
                  ++upgradePoints;
                  toolLevels[shopCursor] = --toolLevels[shopCursor] < 0 ? 0 : toolLevels[shopCursor];
                  switch (shopCursor) {
                      case 0: {
                          timeToolLevel = --timeToolLevel < 0 ? 0 : timeToolLevel;
                          break;
                      }
                      case 1: {
                          arrowBombLevel = --arrowBombLevel < 0 ? 0 : arrowBombLevel;
                          break;
                      }
                      case 2: {
                          hintToolLevel = --hintToolLevel < 0 ? 0 : hintToolLevel;
                          break;
                      }
                      case 3: {
                          typeBombLevel = --typeBombLevel < 0 ? 0 : typeBombLevel;
                          break;
                      }
                      case 4: {
                          randomBombSpriteLevel = --randomBombSpriteLevel < 0 ? 0 : randomBombSpriteLevel;
                          break;
                      }
                      case 5: {
                          timeSpriteLevel = --timeSpriteLevel < 0 ? 0 : timeSpriteLevel;
                          break;
                      }
                      case 6: {
                          stageBombSpriteLevel = --stageBombSpriteLevel < 0 ? 0 : stageBombSpriteLevel;
                          break;
                      }
                      case 7: {
                          stageBoxSpriteLevel = --stageBoxSpriteLevel < 0 ? 0 : stageBoxSpriteLevel;
                      }
                  }
              } else {
                  pointsFlashing = true;
                  flashFrame = 0;
              }
              GameCanvas.screenGraphics.drawRegion(upgradeImages[4], upgradeImages[4].getWidth() / 2, 0, upgradeImages[4].getWidth() / 2, upgradeImages[4].getHeight(), 0, shopSlotPositions[shopCursor][0] + 10, shopSlotPositions[shopCursor][1] + upgradeImages[5].getHeight() + 4, 0);
          } else {
              // Without a pick, left moves the cursor back, wrapping from 0 to 7.
              shopCursor = --shopCursor < 0 ? shopSlotPositions.length - 1 : shopCursor;
          }
      }
      if (GameCanvas.hasKey(8) || GameCanvas.hasKey(1024)) {
          GameCanvas.resetClip();
          if (shopToolPicked) {
              // Right buys one level when a point is free and the tool is below 3: 2 points and
              // level 1 give 1 point and level 2. Otherwise the points flash.
              if (upgradePoints > 0 && toolLevels[shopCursor] < 3) {
                  upgradePoints = --upgradePoints < 0 ? 0 : upgradePoints;
                  toolLevels[shopCursor] = ++toolLevels[shopCursor] < 4 ? toolLevels[shopCursor] : 3;
                  switch (shopCursor) {
                      case 0: {
                          timeToolLevel = ++timeToolLevel > 3 ? 3 : timeToolLevel;
                          break;
                      }
                      case 1: {
                          arrowBombLevel = ++arrowBombLevel > 3 ? 3 : arrowBombLevel;
                          break;
                      }
                      case 2: {
                          hintToolLevel = ++hintToolLevel > 3 ? 3 : hintToolLevel;
                          break;
                      }
                      case 3: {
                          typeBombLevel = ++typeBombLevel > 3 ? 3 : typeBombLevel;
                          break;
                      }
                      case 4: {
                          randomBombSpriteLevel = ++randomBombSpriteLevel > 3 ? 3 : randomBombSpriteLevel;
                          break;
                      }
                      case 5: {
                          timeSpriteLevel = ++timeSpriteLevel > 3 ? 3 : timeSpriteLevel;
                          break;
                      }
                      case 6: {
                          stageBombSpriteLevel = ++stageBombSpriteLevel > 3 ? 3 : stageBombSpriteLevel;
                          break;
                      }
                      case 7: {
                          stageBoxSpriteLevel = ++stageBoxSpriteLevel > 3 ? 3 : stageBoxSpriteLevel;
                      }
                  }
              } else {
                  pointsFlashing = true;
                  flashFrame = 0;
              }
              GameCanvas.screenGraphics.drawRegion(upgradeImages[4], upgradeImages[4].getWidth() / 2, 0, upgradeImages[4].getWidth() / 2, upgradeImages[4].getHeight(), 2, shopSlotPositions[shopCursor][0] + 28, shopSlotPositions[shopCursor][1] + upgradeImages[5].getHeight() + 4, 0);
          } else {
              shopCursor = ++shopCursor < shopSlotPositions.length ? shopCursor : 0;
          }
      }
      // Fire, '5' or the left soft key toggles picking; a locked story tool shows the locked
      // message instead.
      if (GameCanvas.hasKey(0x100000) || GameCanvas.hasKey(512) || GameCanvas.hasKey(65536)) {
          if (gameMode == 1) {
              shopToolPicked = !shopToolPicked;
          } else if (levelParams[worldIndex][levelIndex][4 + shopCursor] != -1) {
              shopToolPicked = !shopToolPicked;
          } else {
              lockedToolMessage = true;
          }
      }
      // When the confirm blink finishes, the map and shop images are dropped and the level loads
      // (9).
      GameCanvas.advanceSoftKeyBlink(100L);
      if (confirmBlinkStep == confirmBlinkSteps) {
          finishTransition();
          if (mapImages != null) {
              i = 0;
              while (i < mapImages.length) {
                  mapImages[i] = null;
                  ++i;
              }
              mapImages = null;
          }
          if (upgradeImages != null) {
              i = 0;
              while (i < upgradeImages.length) {
                  upgradeImages[i] = null;
                  ++i;
              }
              upgradeImages = null;
          }
          GameCanvas.setGameState(9);
      }
      if (GameCanvas.hasKey(0x20000) && !newToolNotice) {
          confirmBlinking = true;
          System.out.println(new StringBuffer("upGradePoints_rms=").append(earnedUpgradePoints).toString());
      }
      if (lockedToolMessage) {
          GameCanvas.screenGraphics.setClip(38, 205, 163, 48);
          GameCanvas.screenGraphics.setColor(0x0FB6ED);
          GameCanvas.screenGraphics.fillRect(38, 205, 163, 48);
          GameCanvas.screenGraphics.setFont(toolMessageFont);
          GameCanvas.screenGraphics.setColor(0xFF0000);
          GameCanvas.screenGraphics.drawString("\u9053\u5177\u5c1a\u672a\u5f00\u542f!", 120, 220, 17);
          GameCanvas.screenGraphics.setClip(0, 0, 240, 320);
      }
      // The locked message clears at the next two-second mark, so it stays up for at most two
      // seconds.
      if (System.currentTimeMillis() - lastToolMessageTime >= 2000L) {
          lockedToolMessage = false;
          lastToolMessageTime = System.currentTimeMillis();
      }
      if (GameCanvas.hasKey(16)) {
          System.out.println(new StringBuffer("tool_time_level==").append(timeToolLevel).toString());
          System.out.println(new StringBuffer("tool_arrowBomb_level==").append(arrowBombLevel).toString());
          System.out.println(new StringBuffer("tool_showHint_level==").append(hintToolLevel).toString());
          System.out.println(new StringBuffer("tool_typeBomb_level==").append(typeBombLevel).toString());
          System.out.println(new StringBuffer("spite_randomBomb_level==").append(randomBombSpriteLevel).toString());
          System.out.println(new StringBuffer("spite_time_level==").append(timeSpriteLevel).toString());
          System.out.println(new StringBuffer("spite_stageBomb_level==").append(stageBombSpriteLevel).toString());
          System.out.println(new StringBuffer("spite_changeToStageBox_level==").append(stageBoxSpriteLevel).toString());
      }
  }


  /**
   * Restores the full-screen clip and hides the locked-tool message.
   */
  private static void resetClip() {
      lockedToolMessage = false;
      GameCanvas.screenGraphics.setClip(0, 0, 240, 320);
  }


  private static void loadAntImages() {
      if (mainAntImages == null) {
          mainAntImages = new Image[3];
          int i = 0;
          while (i < mainAntImages.length) {
              GameCanvas.mainAntImages[i] = createImageSafe(new StringBuffer("/game_main_ant_").append(i).append(".png").toString());
              ++i;
          }
      }
  }


  /**
   * Loads the 13 map images /cm_0.png to /cm_12.png once; they are shared with the shop.
   */
  private static void loadCmImages() {
      try {
          if (mapImages == null) {
              mapImages = new Image[13];
              int i = 0;
              while (i < mapImages.length) {
                  GameCanvas.mapImages[i] = Image.createImage(new StringBuffer("/cm_").append(i).append(".png").toString());
                  ++i;
              }
          }
      }
      catch (IOException iOException) {
          iOException.printStackTrace();
      }
  }


  /**
   * Loads the 11 shop images /ug_0.png to /ug_10.png once.
   */
  private static void loadUgImages() {
      try {
          if (upgradeImages == null) {
              upgradeImages = new Image[11];
              int i = 0;
              while (i < upgradeImages.length) {
                  GameCanvas.upgradeImages[i] = Image.createImage(new StringBuffer("/ug_").append(i).append(".png").toString());
                  ++i;
              }
          }
      }
      catch (IOException iOException) {
          iOException.printStackTrace();
      }
  }


  private static void loadBackgrounds() {
      if (cgBgImage == null) {
          cgBgImage = createImageSafe("/game_cg_BG.png");
      }
      if (bgImages == null) {
          bgImages = new Image[5];
          int i = 0;
          while (i < bgImages.length) {
              GameCanvas.bgImages[i] = createImageSafe(new StringBuffer("/gameBG_").append(i).append(".png").toString());
              ++i;
          }
      }
      if (bgImageC == null) {
          bgImageC = createImageSafe("/gameBG_c.png");
      }
      if (cloudImages == null) {
          cloudImages = new Image[2];
          int i = 0;
          while (i < cloudImages.length) {
              GameCanvas.cloudImages[i] = createImageSafe(new StringBuffer("/cloud_").append(i).append(".png").toString());
              ++i;
          }
      }
      if (gameMainAntImages == null) {
          gameMainAntImages = new Image[3];
          int i = 0;
          while (i < gameMainAntImages.length) {
              GameCanvas.gameMainAntImages[i] = createImageSafe(new StringBuffer("/game_main_ant_").append(i).append(".png").toString());
              ++i;
          }
      }
  }


  /**
   * Covers the whole 240x320 screen whatever the rectangle arguments say. An opaque color fills
   * directly; a translucent one builds a pixel buffer and blends it with drawRGB; a fully
   * transparent color draws nothing.
   */
  public static void fillScreen(Graphics graphics, int x, int y, int width, int height, int argb) {
      if ((argb & 0xFF000000) == 0xFF000000) {
          graphics.setColor(argb);
          graphics.fillRect(0, 0, 240, 320);
      } else if ((argb & 0xFF000000) != 0) {
          // Translucent: fill a full-screen pixel buffer by doubling copies and draw it with alpha.
          int[] pixels = new int[76800];
          // Fills 76800 pixels by doubling the copied run: 1, 2, 4 and so on up to 65536, then one
          // last copy of 11264, 17 copies in all.
          pixels[0] = argb;
          int count;
          int filled = 1;
          while (filled < pixels.length) {
              count = filled;
              if (filled + count > pixels.length) {
                  count = pixels.length - filled;
              }
              System.arraycopy(pixels, 0, pixels, filled, count);
              filled += count;
          }
          graphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
      }
  }


  /**
   * Loads everything needed before the first screen: the animation table from /a.bin, strings,
   * three glyph fonts and the splash, prompt, button, background and dialog images. A failure is
   * reported on screen and the rest is skipped.
   */
  private static void loadAssets() {
      try {
          GameCanvas.dataStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
          // /a.bin starts with an unsigned short entry count, then a flag byte and a long for each
          // entry.
          GameCanvas.rawData = new byte[animCount = GameCanvas.dataStream.readUnsignedShort()];
          TileMap.tempLongs = new long[animCount];
          int i = 0;
          while (i < animCount) {
              GameCanvas.rawData[i] = GameCanvas.dataStream.readByte();
              TileMap.tempLongs[i] = GameCanvas.dataStream.readLong();
              ++i;
          }
          animTable = new TileMap[animCount];
          TileMap.animHeaders = new int[animCount];
          i = 0;
          while (i < animCount) {
              // A flag with bit 7 set shares the TileMap of the entry in its low seven bits and
              // reads only a header int; others skip an unsigned short and read a full TileMap.
              if ((GameCanvas.rawData[i] & 128) != 0) {
                  GameCanvas.animTable[i] = GameCanvas.animTable[GameCanvas.rawData[i] & 127];
                  TileMap.animHeaders[i] = GameCanvas.dataStream.readInt();
              } else {
                  GameCanvas.dataStream.readUnsignedShort();
                  TileMap map = new TileMap();
                  GameCanvas.animTable[i] = map;
                  map.load(GameCanvas.dataStream);
                  TileMap.animHeaders[i] = map.header;
              }
              ++i;
          }
          GameCanvas.dataStream.close();
          GameCanvas.dataStream = null;
          GameCanvas.loadStrings();
          GameCanvas.loadGameFont();
          GameCanvas.loadMenuFont();
          GameCanvas.loadLoadingFont();
          if (splashLogoImage == null) {
              splashLogoImage = Image.createImage("/logo.png");
          }
          if (soundPromptImage == null) {
              soundPromptImage = Image.createImage("/shifou.png");
          }
          if (buttonImage == null) {
              buttonImage = Image.createImage("/anniu.png");
          }
          if (moreGameImage == null) {
              moreGameImage = Image.createImage("/moregame.png");
          }
          GameCanvas.loadBackgrounds();
          if (dialogBg == null) {
              dialogBg = Image.createImage("/messageBox_1.png");
          }
          if (loadingDigitsImage == null) {
              loadingDigitsImage = createImageSafe("/loadingStr.png");
          }
      }
      catch (Exception exception) {
          reportError("CGame LoadingLogoRes", exception);
      }
  }


  /**
   * Forgets all key state and empties the key queue.
   */
  private static void resetInput() {
      GameCanvas.previousKeys = 0;
      GameCanvas.keysPressed = 0;
      GameCanvas.keysDoubled = 0;
      GameCanvas.lastPressedKeys = 0;
      GameCanvas.framesSincePress = 0;
      GameCanvas.keysPending = 0;
      int i = 0;
      while (i < 6) {
          keyQueue[i] = 0;
          ++i;
      }
      keyQueueHead = 0;
      keyQueueTail = 0;
  }


  /**
   * Appends a key snapshot to the six-slot ring; one slot stays empty to tell full from empty, so
   * five fit, and a sixth is dropped with false.
   */
  private static boolean pushKey(int keys) {
      if ((keyQueueTail + 1) % 6 == keyQueueHead) {
          return false;
      }
      keyQueue[keyQueueTail] = keys;
      keyQueueTail = (keyQueueTail + 1) % 6;
      return true;
  }


  /**
   * True when any bit of flag was newly pressed this frame; held keys do not count.
   */
  static boolean hasKey(int flag) {
      if ((keysPressed & flag) != 0) {
          return true;
      }
      return false;
  }


  /**
   * While input is locked, presses are ignored; otherwise the key's flag joins the held set and
   * the new set is queued for a frame.
   */
  protected final void keyPressed(int keyCode) {
      if (inputLocked) {
          return;
      }
      int flag = GameCanvas.keyToFlag(keyCode);
      GameCanvas.pushKey(keysPending |= flag);
  }


  /**
   * Releases are never locked, so a key pressed before the lock can still be released.
   */
  protected final void keyReleased(int keyCode) {
      int flag = GameCanvas.keyToFlag(keyCode);
      GameCanvas.pushKey(keysPending &= ~flag);
  }


  /**
   * A tap in the 40x20 bottom-left corner acts as the left soft key and in the bottom-right corner
   * as the right one; paint releases them after the frame.
   */
  public final void pointerReleased(int x, int y) {
      if(x > 0 && x < 40 && y > 300 && y < 320) {
          keyPressed(-6);
      } else if(x > 200 && x < 240 && y > 300 && y < 320) {
          keyPressed(-7);
      }
  }


  /**
   * Maps key and game action codes to flag bits: directions 1, 2, 4, 8, fire 0x100000, soft keys
   * 65536 and 131072, digits 16 << n ('7' gives 2048), '*' 16384 and '#' 32768. Unknown codes give
   * 0.
   */
  private static int keyToFlag(int keyCode) {
      switch (keyCode) {
          case 1: 
          case -1: {
              return 1;
          }
          case 6: 
          case -2: {
              return 2;
          }
          case 2: 
          case -3: {
              return 4;
          }
          case 5: 
          case -4: {
              return 8;
          }
          case 20: 
          case -5: {
              return 0x100000;
          }
          case 21: 
          case -6: 
          case -21: {
              return 65536;
          }
          case 22: 
          case -7: 
          case -22: {
              return 131072;
          }
          case 48: {
              return 16;
          }
          case 49: {
              return 32;
          }
          case 50: {
              return 64;
          }
          case 51: {
              return 128;
          }
          case 52: {
              return 256;
          }
          case 53: {
              return 512;
          }
          case 54: {
              return 1024;
          }
          case 55: {
              return 2048;
          }
          case 56: {
              return 4096;
          }
          case 57: {
              return 8192;
          }
          case 42: {
              return 16384;
          }
          case 35: {
              return 32768;
          }
      }
      return 0;
  }


  /**
   * Reads all strings from /s.bin (an unsigned short count, then UTF strings) and parses the
   * current world's ten level rows into levelParams.
   */
  private static void loadStrings() {
      try {
          DataInputStream stream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
          int count = stream.readUnsignedShort();
          strings = new String[count];
          int i = 0;
          while (i < count) {
              GameCanvas.strings[i] = stream.readUTF();
              ++i;
          }
          stream.close();
          levelParams[worldIndex] = RandomUtil.parseRows(worldIndex * 10, 10);
      }
      catch (Exception exception) {
          exception.printStackTrace();
      }
  }


  /**
   * Flips blinkFlag every 200 ms.
   */
  private static void updateBlink(long interval) {
      if (System.currentTimeMillis() - lastFlickerTime >= 200L) {
          blinkFlag = !blinkFlag;
          lastFlickerTime = System.currentTimeMillis();
      }
  }


  /**
   * Sets up the current tutorial step: moves the board cursor to the step's cell, or off screen
   * for -1, and shows the highlight frame animation at the step's position, or hides it.
   */
  private static void applyTrainingStep() {
      if (trainingActive) {
          if (trainingSteps[trainingIndex][1] != -1) {
              Actor.cursorRow = trainingSteps[trainingIndex][1];
              Actor.cursorCol = trainingSteps[trainingIndex][2];
              // Cell to screen position in 8.8 fixed point: x = 36 + col × 23 and y = 201 - row ×
              // 22, so row 2, column 3 sits at (105, 157).
              Actor.cursorActor.posX = 36 + Actor.cursorCol * 23 << 8;
              Actor.cursorActor.posY = 201 - Actor.cursorRow * 22 << 8;
          } else {
              Actor.cursorActor.posX = -100;
              Actor.cursorActor.posY = -100;
          }
      }
      if (trainingSteps[trainingIndex][3] != -1) {
          trainingFrameActor.setAnimation(trainingSteps[trainingIndex][3], false);
          trainingFrameActor.posX = trainingSteps[trainingIndex][4] << 8;
          trainingFrameActor.posY = trainingSteps[trainingIndex][5] << 8;
      } else {
          trainingFrameActor.posX = -25600;
          trainingFrameActor.posY = -25600;
      }
  }


    /**
     * Loads the current level one step per call and returns the reached step.
     */
    private int loadLevel() {
        try {
            if (loadingProgress <= 0) {
                if (levelIndex == levelsPerWorld[worldIndex] - 1) {
                    int mode = gameMode;
                }
                Actor.allHaveTime = false;
                loadStrings();
                // Training runs on the first story level and in tutorial mode; its steps come from
                // row 41 with the row count in strings[40], the preset board from row 66.
                if (worldIndex == 0 && levelIndex == 0 && gameMode == 0 || gameMode == 2) {
                    trainingActive = true;
                    if (true != false) {
                        trainingIndex = 0;
                        System.out.println("InitTraining");
                        loadStrings();
                        trainingSteps = RandomUtil.parseRows(41, Integer.parseInt(strings[40]));
                        presetBoard = RandomUtil.parseRows(66, 8);
                    }
                } else {
                    trainingActive = false;
                }
                loadingProgress = 1;
            } else if (loadingProgress < 2) {
                resetLevel(true);
                System.out.println("LoadLevel;level === " + worldIndex);
                loadingProgress = 2;
            } else if (loadingProgress < 3) {
                loadingProgress = 3;
            } else if (loadingProgress < 3 + sprites.length) {
                int index = loadingProgress - 3;
                if (sprites[index] == null) {
                    sprites[index] = new Sprite();
                    sprites[index].load(gliNames[index]);
                    sprites[index].setPosition(0, 0);
                    sprites[index].reset();
                }
                new StringBuffer("loadGli : ").append(index).toString();
                System.out.println("IOD");
                loadingProgress++;
            } else if (loadingProgress < 68) {
                loadingProgress++;
            } else if (loadingProgress == 68) {
                loadingProgress = 69;
            } else if (loadingProgress == 69) {
                loadingProgress = 70;
            } else if (loadingProgress == 70) {
                loadingProgress = 71;
            } else if (loadingProgress == 71) {
                loadingProgress = 72;
            } else if (loadingProgress == 72) {
                loadingProgress = 73;
            } else if (loadingProgress == 73) {
                loadingProgress = 80;
            } else if (loadingProgress == 80) {
                loadHudImages();
                loadingProgress = 90;
            } else if (loadingProgress == 90) {
                loadLevelImages(worldIndex);
                barSlideOffset = 125;
                barSlideSpeed = 20;
                heroDamageShown = 0;
                bounceIndex = bounceTable.length - 1;
                monsterDamageShown = 0;
                monsterDamage = 0;
                heroDamage = 0;
                heroHealing = false;
                heroAction = 0;
                monsterAction = 0;
                heroDamageShown = 0;
                monsterDamageShown = 0;
                finalBlow = false;
                monsterInFront = 0;
                if (gameMode == 1) {
                    hpStep = 20;
                } else {
                    // Each special piece removes bar height / special count: a 100-pixel bar with
                    // 5 specials gives 20.
                    hpStep = hpBarImage.getHeight() / levelParams[worldIndex][levelIndex][1];
                }
                if (gameMode != 1) {
                    // Story levels 0 and 2 use monster 2, 3 and 5 use 3, 6 and 8 use 0, and 9 uses
                    // 1; other levels keep the previous value.
                    if (levelIndex == 0 || levelIndex == 2)
                        monsterVariant = 2;
                    else if (levelIndex == 3 || levelIndex == 5)
                        monsterVariant = 3;
                    else if (levelIndex == 6 || levelIndex == 8)
                        monsterVariant = 0;
                    else if (levelIndex == 9)
                        monsterVariant = 1;
                } else {
                    monsterVariant = RandomUtil.nextInt(0, 3);
                }
                loadingProgress++;
            } else if (loadingProgress < 99) {
                loadingProgress++;
            } else if (loadingProgress == 99) {
                actorSlotMap = new short[0];
                resetAll();
                loadingProgress++;
            } else if (loadingProgress == 100) {
                Actor.create(15, 0, 0, 0, false);
                stopMusic();
                if (musicOn) {
                    if (gameMode == 1)
                        playMusic(5, REPEAT_FOREVER);
                    else
                        playMusic(7, REPEAT_FOREVER);
                }
                // Non-story modes play against 60 seconds; story mode uses the level's time in
                // seconds.
                if (gameMode != 0) {
                    levelTimer.setDuration(60000L);
                    levelTimer.start();
                    lastTick = 60;
                } else {
                    levelTimer.setDuration(levelParams[worldIndex][levelIndex][3] * 1000);
                    levelTimer.start();
                    clockTimer.start();
                }
                // Training starts on screen 113 with the highlight frame actor off screen;
                // otherwise the game starts and both timers are paused.
                if (trainingActive) {
                    trainingIndex = 0;
                    (trainingFrameActor = Actor.create(9, 0, -25600, -25600, false)).timer = 20;
                    trainingStepCleared = false;
                    prepareTraining();
                    setGameState(113);
                } else {
                    setGameState(10);
                    levelTimer.pause();
                    clockTimer.pause();
                }
                timeSpriteAnim = -1;
                stageBoxSpriteAnim = -1;
                stageBombSpriteAnim = -1;
                randomBombSpriteAnim = -1;
                chargedKind = -1;
                matchedKind = 0;
                if (actors != null)
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].spareAnim = null;
                    }
                refreshesLeft = 2;
                Actor.removedCount = 0;
                Actor.maxCombo = 0;
                comboChain = 0;
                bonusCount = 0;
                // Non-story modes start from 0 points; story mode continues from the saved total.
                if (gameMode != 0)
                    totalScore = 0L;
                if (gameMode == 0)
                    totalScore = savedScore;
                System.gc();
            }
            new StringBuffer("loading level ").append(loadingProgress).append("%, : ").toString();
        } catch (Exception e) {
            reportError("CGame LoadLevel", e);
        }
        return loadingProgress;
    }


    /**
     * Loads the given world's HUD images, the HP bar, the alternate bar in timed mode and the hit
     * flash, each only when missing; returns early once the hit flash exists.
     */
    private static void loadLevelImages(int levelId) {

        try {
            if (hudImages == null) {
                hudImages = new Image[levelImageCounts[levelId]];
                for (int i = 0; i < levelImageCounts[levelId]; i++) {
                    hudImages[i] = Image.createImage("/l" + levelId + "/l" + levelId + "_" + i + ".png");
                }
            }
            if (hpBarImage == null) {
                hpBarImage = Image.createImage("/hp.png");

            }
            if (gameMode == 1 && hpImageAlt == null)
                hpImageAlt = Image.createImage("/hpforC.png");
            if (flashImage != null) {
                return;
            }
            flashImage = Image.createImage("/hitEFC.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the level images so loadLevelImages loads the next world's set.
     */
    private static void unloadLevelImages() {
        if (hudImages != null) {
            for (int i = 0; i < levelImageCounts[worldIndex]; i++)
                hudImages[i] = null;
            hudImages = null;
        }

        if (hpBarImage != null)
            hpBarImage = null;
        if (hpImageAlt != null)
            hpImageAlt = null;
        if (flashImage != null)
            flashImage = null;
    }


    /**
     * Loads the in-game HUD extras once: digits, hints, combo and cool banners, timers, bonus
     * icons, buttons and the warning border tiles.
     */
    private static void loadHudImages() {
        try {
            if (imageTextE == null) {
                imageTextE = Image.createImage("/s_num.img");
            }
            if (hintImage == null) {
                hintImage = Image.createImage("/hint.img");
            }
            if (helpHintImage == null) {
                helpHintImage = Image.createImage("/helpHint.png");
            }
            if (contNumImage == null) {
                contNumImage = Image.createImage("/conNum.png");
            }
            if (comboImage == null) {
                comboImage = Image.createImage("/gameCon.png");
            }
            if (coolImage == null) {
                coolImage = Image.createImage("/cool.png");
            }
            if (scorePopupImage == null) {
                scorePopupImage = Image.createImage("/gameScoreANI.png");
            }
            if (timeImages == null) {
                timeImages = new Image[2];
                timeImages[0] = createImageSafe("/gameTime_0.png");
                timeImages[1] = createImageSafe("/gameTime_1.png");
            }
            if (bonusIconImages == null) {
                bonusIconImages = new Image[3];
                for (int i = 0; i < 3; i++) {
                    bonusIconImages[i] = createImageSafe(("/keyEFC_" + i + ".png"));
                }
            }

            if (pauseButtonImage == null) {
                pauseButtonImage = createImageSafe("/op_pause.png");
            }
            if (skipButtonImage == null) {
                skipButtonImage = createImageSafe("/op_skip.png");
            }
            if (replayButtonImage == null) {
                replayButtonImage = createImageSafe("/op_replay.png");
            }

            if (hintNumImage == null)
                hintNumImage = createImageSafe("/hintNum.png");
            if (dangerBorderImages == null) {
                dangerBorderImages = new Image[2];
                for (int i = 0; i < dangerBorderImages.length; i++) {
                    dangerBorderImages[i] = createImageSafe("/timeOver_" + i + ".png");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads glyph strings: a short count, then per string a byte glyph count and 18 bytes per
     * glyph, one bit per pixel of a 12x12 cell.
     */
    private static void loadLoadingFont() {
        try {
            loadingFont = null;
            DataInputStream din = new DataInputStream("/loadingfont.bin".getClass()
                    .getResourceAsStream("/loadingfont.bin"));
            int len = din.readShort();
            loadingFont = new byte[len][][];
            byte bytes[][];
            for (int i = 0; i < len; i++) {
                bytes = new byte[din.readByte()][18];
                loadingFont[i] = bytes;
                for (int j = 0; j < bytes.length; j++)
                    din.read(loadingFont[i][j], 0, 18);
            }
            din.close();
        } catch (IOException e) {
        }
    }


    private static void loadGameFont() {
        try {
            gameFont = null;
            DataInputStream din = new DataInputStream("/gamefont.bin".getClass()
                    .getResourceAsStream("/gamefont.bin"));
            int len = din.readShort();
            gameFont = new byte[len][][];
            byte bytes[][];
            for (int i = 0; i < len; i++) {
                bytes = new byte[din.readByte()][18];
                gameFont[i] = bytes;
                for (int j = 0; j < bytes.length; j++)
                    din.read(gameFont[i][j], 0, 18);
            }
            din.close();
        } catch (IOException e) {
        }
    }


    private static void loadMenuFont() {
        try {
            menuFont = null;
            DataInputStream din = new DataInputStream("/menufont.bin".getClass()
                    .getResourceAsStream("/menufont.bin"));
            int len = din.readShort();
            menuFont = new byte[len][][];
            byte bytes[][];
            for (int i = 0; i < len; i++) {
                bytes = new byte[din.readByte()][18];
                menuFont[i] = bytes;
                for (int j = 0; j < bytes.length; j++)
                    din.read(menuFont[i][j], 0, 18);
            }
            din.close();
        } catch (IOException e) {
        }
    }


    /**
     * Draws a number with digit glyphs 0 to 9 from loadingFont, 12 pixels apart, starting at x
     * 115; returns the x after the last digit.
     */
    private static int drawNumber(int num, Graphics g, int x, int y, int anchor) {
        int numX = 115;
        String numStr = "" + num;
        for (int i = 0; i < numStr.length(); i++) {
            drawText(loadingFont[0 + Integer.parseInt(numStr.substring(i,
                    i + 1))], g, numX, y, -1, 0, 0);
            numX += 12;
        }

        return numX;
    }


    /**
     * Draws text at (x, y) with maxWidth, alignment, and color clr.
     *
     * @param data     = Image map of the (text) to be drawn
     * @param g        is the graphics object reference
     * @param x        indicate the start x-coord of the text
     * @param y        indicate the start y-coord of the text
     * @param maxWidth is the maximum width that the text can take up
     * @param position is alignment of the text 0=No alignment
     *                 2= CENTRE-Alignment
     */
    private static int drawText(byte[][] data, Graphics g, int x, int y,
                                int maxWidth, int position, int clr) {
        if (position == 0) {
            int tempx = x;
            for (int i = 0; i < data.length; i++) {
                drawGlyph(data[i], g, x, y, clr);
                x += 12;
                if (x - tempx + 12 > maxWidth && maxWidth != -1) {
                    y += 20 - 5;
                    x = tempx;
                }
            }
        } else if (position == 2) {
            // Centred mode puts maxWidth / 12 glyphs on each full line and centres the remainder:
            // maxWidth 110 gives 9 per line, so 20 glyphs make two full lines and a centred line
            // of 2.
            int w = 12;
            int n = maxWidth / w;
            int v = data.length / n;
            int m = data.length % n;
            int k = 0;
            int tx = x - (maxWidth >> 1);

            for (int i = 0; i < v; i++) {
                int tps = tx;
                for (int j = 0; j < n; j++) {
                    drawGlyph(data[j + k * n], g, tps, y, clr);
                    tps += w;
                }
                y += 15;
                k++;
            }

            if (m != 0) {
                tx = x - ((m * w) >> 1);

                for (int i = data.length - m; i < data.length; i++) {
                    drawGlyph(data[i], g, tx, y, clr);
                    tx += w;
                }
            }
        }
        return y;
    }


    /**
     * Draws a 12x12 one-bit glyph pixel by pixel.
     */
    private static void drawGlyph(byte[] data, Graphics g, int x, int y,
                                  int clr) {
        // Bits run most significant first across each 12-pixel row and carry on into the next
        // byte, so 144 bits fill 18 bytes.
        final int w = 12, h = 12;

        // Glyphs starting past the right or bottom edge are skipped.
        if (x >= 240) {
            return;
        } else if (y >= 320) {
            return;
        }

        g.setColor(clr);
        int mask = 0x80;
        int i = 0;

        int p1 = x;
        int p2 = y;
        for (int r = 0; r < h; r++) {
            int tempx = x;
            for (int c = 0; c < w; c++) {
                int tmp = data[i] & 0xFF;
                int bit = tmp & mask;
                mask >>= 1;
                if (mask < 0x01) {
                    mask = 0x80;
                    i++;
                }
                if (bit != 0) {
                    g.drawLine(p1, p2, p1, p2);
                }
                p1++;
            }
            x = tempx;
            y++;
            p2 = y;
            p1 = x;
        }
    }


    /**
     * Clears all level data, input and the actor pool, and drops the loaded sprite sheets and
     * their links from animTable so loadLevel loads them again.
     */
    private static void resetLevel(boolean unloadGli) {
        spanOffsets = null;
        actorSlotMap = null;
        mapTiles = null;
        mapBytes = null;
        tileLayers = null;
        frameData = null;
        pathSceneIndex = -1;
        tick = -1;
        pathSceneActorId = -1;
        focusSet = false;
        resetInput();
        resetActorList();
        frameTick = 0;
        pathSceneIndex = -1;
        tick = -1;
        pathSceneActorId = -1;
        focusActor = null;
        focusSet = false;
        resetCounters();
        slotCounters[0] = 0;
        slotCounters[1] = 0;
        slotCounters[2] = 0;
        slotCounters[3] = 0;

        System.gc();
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        for (int i = 0; i < animTable.length; i++) {
            animTable[i].sprite = null;
        }
        levelBytes = null;
        System.gc();
    }


    /**
     * Reads a big-endian number of len bytes from an array.
     */
    static int readBigEndian(byte bytes[], int start, int len) {
        // Shifts in one byte at a time: {0x01, 0x02} with len 2 gives 258.
        int ret = 0;

        for (int i = 0; i < len; i++) {
            ret <<= 8;
            ret |= bytes[start + i] & 0xff;
        }
        return ret;
    }


    /**
     * Combines two bytes into a big-endian signed short.
     */
    static short makeShort(byte b1, byte b2) {
        // The high byte keeps its sign: 0xFF, 0x80 gives -128.
        return (short) ((b1 << 8) | (b2 & 0xFF));
    }


    /**
     * Set Volume control.
     */
    private static void setVolume(int volume) {
        // Maps level 0 to 4 onto VolumeControl's 0 to 100 scale: 3 gives 60.
        VolumeControl vc = (VolumeControl) musicPlayer
                .getControl("VolumeControl");
        vc.setLevel(volume * 20);
    }


    /**
     * Play the sound with the given ID.
     */
    private static void playMusic(int id, int loop) {
        // Does nothing when music is off or the requested track already plays.
        if (!musicOn || id < 0)
            return;

        try {
            if (currentMusic == id)
                return;
            GameCanvas.stopMusic();
            currentMusic = id;
            // Tracks are MIDI resources named by musicNames plus ".mid".
            InputStream in = "".getClass().getResourceAsStream(musicNames[id] + ".mid");
            musicPlayer = Manager.createPlayer(in, "audio/midi");

            musicPlayer.realize();
            currentMusic = id;
            int volume = volumeLevel;
            setVolume(volume * 20);
            musicPlayer.setLoopCount(loop);
            musicPlayer.start();
            setVolume(volume);
        } catch (Exception e) {
            System.out.println("playsound=" + e.toString());
        }
    }


    /**
     * Stop the sound.
     */
    public static void stopMusic() {
        // currentMusic is cleared even without a player, so the next playMusic call always starts
        // its track.
        currentMusic = -1;
        try {
            if (musicPlayer == null) {
                return;
            }
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
            System.gc();
        } catch (Exception e) {
        }
    }


    /**
     * Wraps a read error so that it can be thrown where no checked exception may be.
     */
    static RuntimeException rethrow(Throwable e) {
        // Wraps any read error in an unchecked exception carrying its message.
        return new RuntimeException(e.toString());
    }


    /**
     * Read a signed byte from a stream.
     */
    static byte readSignedByte(DataInputStream din) {
        try {
            return din.readByte();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * Read an unsigned byte from a stream.
     */
    static byte readUnsignedByte(DataInputStream din) {
        try {
            return (byte) (din.readByte() & 0xFF);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * Read an unsigned short from a stream.
     */
    static int readUnsignedShort(DataInputStream din) {
        try {
            return (din.readByte() & 0xFF) << 8
                    | (din.readByte() & 0xFF);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * Read a signed short from a stream.
     */
    static short readShort(DataInputStream din) {
        try {
            // The first byte keeps its sign: 0x80, 0x00 gives -32768.
            return (short) (din.readByte() << 8 | (din.readByte() & 0xFF));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * Read a signed integer from a stream.
     */
    static int readInt(DataInputStream din) {
        try {
            // Big-endian: bytes 0, 0, 1, 0 give 256.
            return (din.readByte() & 0xFF) << 24
                    | (din.readByte() & 0xFF) << 16
                    | (din.readByte() & 0xFF) << 8
                    | (din.readByte() & 0xFF);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * Read bytes in bulk from a DataInputStream into the start of the array,
     * with bounds checking.
     */
    static int readFully(DataInputStream din, byte bytes[], int start, int len) {
        // Returns -1 when the array is null, too short, or a read fails; otherwise len.
        if (bytes == null)
            return -1;
        if (len > bytes.length)
            return -1;
        for (int i = 0; i < len; i++)
            try {
                bytes[i] = din.readByte();
            } catch (Exception e) {
                return -1;
            }
        return len;
    }


    /**
     * Draws an image region, ignoring any failure; the anchor is always top-left.
     */
    public static void drawRegionSafe(Image img, int x_src, int y_src,
                                      int width, int height, int transform, int x_dest, int y_dest,
                                      int anchor) {
        try {
            screenGraphics.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, Graphics.TOP|Graphics.LEFT);
        } catch (Exception e) {
        }
    }


    // Catch error, without affect the game

    private static void reportError(String where, Exception e) {
        // Prints the error and, once a Graphics is known, draws where and what went wrong in red
        // at the top of the screen.
        System.out.println("Catch Exception in: " + where);
        e.printStackTrace();
        if (screenGraphics == null) {
            return;
        }
        screenGraphics.setColor(0xff0000);
        screenGraphics.drawString(where, 10, 10, Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawString(e.toString(), 0, 50, Graphics.TOP
                | Graphics.LEFT);
    }


    /**
     * Returns null when the image cannot be created, after reporting the error; callers that draw
     * it must load it first.
     */
    private static Image createImageSafe(String file) {
        Image img = null;
        try {
            img = Image.createImage(file);
        } catch (Exception e) {
            reportError("CGame createImage=" + file, e);
        }
        return img;
    }



    /**
     * Draws the animated help hint over the piece in the given cell.
     */
    private static void drawHelpHint(int row, int col) {
        // Draws the hint only over a piece showing its plain or special animation, (kind << 5) or
        // (kind << 5) + 15; the hint picture cycles three frames.
        int index = Actor.board[row][col];
        if (index != -1 && index != -2 && actors[index] != null
                && (actors[index].animId == actors[index].kind << 5
                || actors[index].animId == (actors[index].kind << 5) + 15)) {
            screenGraphics.drawRegion(helpHintImage, 0 + hintFrame * (helpHintImage.getWidth() / 3), 0,
                    helpHintImage.getWidth() / 3, helpHintImage.getHeight(), 0,
                    (actors[index].posX + 11 >> 8) + 15, actors[index].posY >> 8, 0);
            hintFrame = ++hintFrame > 2 ? 0 : hintFrame;
        }
    }


    // Looks for three pieces of one kind that a single move would line up and
    // marks each starting cell as a hint. Board cells holding -1 or -2 have no piece.
    private static void drawMoveHints() {
        // Shape: the cell plus either (r+1, c+1) and (r+2, c+1), or (r+1, c+1) and (r+1, c+2), all
        // holding pieces of the same kind.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 5; col++)
                if (Actor.board[row][col] != -1
                        && Actor.board[row + 1][col + 1] != -1
                        && Actor.board[row + 2][col + 1] != -1
                        && Actor.board[row + 1][col + 1] != -1
                        && Actor.board[row + 1][col + 2] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row + 1][col + 1] != -2
                        && Actor.board[row + 2][col + 1] != -2
                        && Actor.board[row + 1][col + 1] != -2
                        && Actor.board[row + 1][col + 2] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && (Actor.board[row + 1][col + 1] != -1
                                && Actor.board[row + 2][col + 1] != -1
                                && Actor.board[row + 1][col + 1] != -1
                                && Actor.board[row + 1][col + 2] != -1
                                && Actor.board[row + 1][col + 1] != -2
                                && Actor.board[row + 2][col + 1] != -2
                                && Actor.board[row + 1][col + 1] != -2
                                && Actor.board[row + 1][col + 2] != -2
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col + 1]].kind
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 2][col + 1]].kind || GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col + 1]].kind
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col + 2]].kind))
                    drawHelpHint(row, col);

        }

        // Same shapes mirrored upward: (r-1, c+1) with (r-2, c+1) or with (r-1, c+2).
        for (int row = 7; row >= 2; row--) {
            for (int col = 0; col < 5; col++)
                if (Actor.board[row][col] != -1
                        && Actor.board[row - 1][col + 1] != -1
                        && Actor.board[row - 2][col + 1] != -1
                        && Actor.board[row - 1][col + 1] != -1
                        && Actor.board[row - 1][col + 2] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row - 1][col + 1] != -2
                        && Actor.board[row - 2][col + 1] != -2
                        && Actor.board[row - 1][col + 1] != -2
                        && Actor.board[row - 1][col + 2] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && (Actor.board[row - 1][col + 1] != -1
                                && Actor.board[row - 2][col + 1] != -1
                                && Actor.board[row - 1][col + 1] != -1
                                && Actor.board[row - 1][col + 2] != -1
                                && Actor.board[row - 1][col + 1] != -2
                                && Actor.board[row - 2][col + 1] != -2
                                && Actor.board[row - 1][col + 1] != -2
                                && Actor.board[row - 1][col + 2] != -2
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col + 1]].kind
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 2][col + 1]].kind || GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col + 1]].kind
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col + 2]].kind))
                    drawHelpHint(row, col);

        }

        // Same shapes mirrored leftward, moving down the board.
        for (int row = 0; row < 6; row++) {
            for (int col = 6; col >= 2; col--)
                if (Actor.board[row][col] != -1
                        && Actor.board[row + 1][col - 1] != -1
                        && Actor.board[row + 2][col - 1] != -1
                        && Actor.board[row + 1][col - 2] != -1
                        && Actor.board[row + 1][col - 2] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row + 1][col - 1] != -2
                        && Actor.board[row + 2][col - 1] != -2
                        && Actor.board[row + 1][col - 2] != -2
                        && Actor.board[row + 1][col - 2] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && (Actor.board[row + 1][col - 1] != -1
                                && Actor.board[row + 2][col - 1] != -1
                                && Actor.board[row + 1][col - 1] != -1
                                && Actor.board[row + 1][col - 2] != -1
                                && Actor.board[row + 1][col - 1] != -2
                                && Actor.board[row + 2][col - 1] != -2
                                && Actor.board[row + 1][col - 1] != -2
                                && Actor.board[row + 1][col - 2] != -2
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col - 1]].kind
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 2][col - 1]].kind || GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col - 1]].kind
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col - 2]].kind))
                    drawHelpHint(row, col);

        }

        // Same shapes mirrored left and up.
        for (int row = 7; row >= 2; row--) {
            for (int col = 6; col >= 2; col--)
                if (Actor.board[row][col] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row - 2][col - 1] != -1
                        && Actor.board[row - 1][col - 2] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && Actor.board[row - 2][col - 1] != -2
                        && Actor.board[row - 1][col - 2] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && (Actor.board[row - 1][col - 1] != -1
                                && Actor.board[row - 2][col - 1] != -1
                                && Actor.board[row - 1][col - 1] != -1
                                && Actor.board[row - 1][col - 2] != -1
                                && Actor.board[row - 1][col - 1] != -2
                                && Actor.board[row - 2][col - 1] != -2
                                && Actor.board[row - 1][col - 1] != -2
                                && Actor.board[row - 1][col - 2] != -2
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col - 1]].kind
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 2][col - 1]].kind || GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col - 1]].kind
                                && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col - 2]].kind))
                    drawHelpHint(row, col);

        }

        // Straight gaps: the cell with (r, c+2) and (r, c+3), or with (r+2, c) and (r+3, c).
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++)
                if (Actor.board[row][col] != -1
                        && Actor.board[row][col + 2] != -1
                        && Actor.board[row + 2][col] != -1
                        && Actor.board[row][col + 3] != -1
                        && Actor.board[row + 3][col] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row][col + 2] != -2
                        && Actor.board[row + 2][col] != -2
                        && Actor.board[row][col + 3] != -2
                        && Actor.board[row + 3][col] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && (Actor.board[row][col + 2] != -1
                                && Actor.board[row][col + 3] != -1
                                && Actor.board[row + 2][col] != -1
                                && Actor.board[row + 3][col] != -1
                                && Actor.board[row][col + 2] != -2
                                && Actor.board[row][col + 3] != -2
                                && Actor.board[row + 2][col] != -2
                                && Actor.board[row + 3][col] != -2
                                && actors[Actor.board[row][col]].kind == actors[Actor.board[row][col + 2]].kind
                                && actors[Actor.board[row][col]].kind == actors[Actor.board[row][col + 3]].kind || actors[Actor.board[row][col]].kind == actors[Actor.board[row + 2][col]].kind
                                && actors[Actor.board[row][col]].kind == actors[Actor.board[row + 3][col]].kind))
                    drawHelpHint(row, col);

        }

        // Straight gaps toward the top-left: (r, c-2) and (r, c-3), or (r-2, c) and (r-3, c).
        for (int row = 7; row >= 3; row--) {
            for (int col = 6; col >= 3; col--)
                if (Actor.board[row][col] != -1
                        && Actor.board[row][col - 2] != -1
                        && Actor.board[row][col - 3] != -1
                        && Actor.board[row - 3][col] != -1
                        && Actor.board[row - 2][col] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row][col - 2] != -2
                        && Actor.board[row][col - 3] != -2
                        && Actor.board[row - 3][col] != -2
                        && Actor.board[row - 2][col] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && (Actor.board[row][col - 2] != -1
                                && Actor.board[row][col - 3] != -1
                                && Actor.board[row - 2][col] != -1
                                && Actor.board[row - 3][col] != -1
                                && Actor.board[row][col - 2] != -2
                                && Actor.board[row][col - 3] != -2
                                && Actor.board[row - 2][col] != -2
                                && Actor.board[row - 3][col] != -2
                                && actors[Actor.board[row][col]].kind == actors[Actor.board[row][col - 2]].kind
                                && actors[Actor.board[row][col]].kind == actors[Actor.board[row][col - 3]].kind || actors[Actor.board[row][col]].kind == actors[Actor.board[row - 2][col]].kind
                                && actors[Actor.board[row][col]].kind == actors[Actor.board[row - 3][col]].kind))
                    drawHelpHint(row, col);

        }

        // Both cells diagonally below: (r+1, c+1) and (r+1, c-1).
        for (int row = 1; row < 7; row++) {
            for (int col = 1; col < 6; col++)
                if (Actor.board[row][col] != -1
                        && Actor.board[row + 1][col + 1] != -1
                        && Actor.board[row + 1][col - 1] != -1
                        && Actor.board[row + 1][col + 1] != -1
                        && Actor.board[row + 1][col - 1] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row + 1][col + 1] != -2
                        && Actor.board[row + 1][col - 1] != -2
                        && Actor.board[row + 1][col + 1] != -2
                        && Actor.board[row + 1][col - 1] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row + 1][col + 1] != -1
                        && Actor.board[row + 1][col - 1] != -1
                        && Actor.board[row + 1][col + 1] != -2
                        && Actor.board[row + 1][col - 1] != -2
                        && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col + 1]].kind
                        && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col - 1]].kind)
                    drawHelpHint(row, col);

        }

        // Both cells diagonally to the left: (r+1, c-1) and (r-1, c-1).
        for (int row = 1; row < 7; row++) {
            for (int col = 6; col > 0; col--)
                if (Actor.board[row][col] != -1
                        && Actor.board[row + 1][col - 1] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row + 1][col - 1] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row + 1][col - 1] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row + 1][col - 1] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col - 1]].kind
                        && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col - 1]].kind)
                    drawHelpHint(row, col);

        }

        // Both cells diagonally above: (r-1, c+1) and (r-1, c-1).
        for (int row = 6; row > 0; row--) {
            for (int col = 5; col > 0; col--)
                if (Actor.board[row][col] != -1
                        && Actor.board[row - 1][col + 1] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row - 1][col + 1] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row - 1][col + 1] != -1
                        && Actor.board[row - 1][col - 1] != -1
                        && Actor.board[row - 1][col + 1] != -2
                        && Actor.board[row - 1][col - 1] != -2
                        && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col + 1]].kind
                        && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col - 1]].kind)
                    drawHelpHint(row, col);

        }

        // Both cells diagonally to the right: (r+1, c+1) and (r-1, c+1).
        for (int row = 6; row > 0; row--) {
            for (int col = 1; col < 6; col++)
                if (Actor.board[row][col] != -1
                        && Actor.board[row + 1][col + 1] != -1
                        && Actor.board[row + 1][col + 1] != -1
                        && Actor.board[row - 1][col + 1] != -1
                        && Actor.board[row - 1][col + 1] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row + 1][col + 1] != -2
                        && Actor.board[row + 1][col + 1] != -2
                        && Actor.board[row - 1][col + 1] != -2
                        && Actor.board[row - 1][col + 1] != -2
                        && Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2
                        && Actor.board[row + 1][col + 1] != -1
                        && Actor.board[row - 1][col + 1] != -1
                        && Actor.board[row + 1][col + 1] != -2
                        && Actor.board[row - 1][col + 1] != -2
                        && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row + 1][col + 1]].kind
                        && GameCanvas.actors[Actor.board[row][col]].kind == GameCanvas.actors[Actor.board[row - 1][col + 1]].kind)
                    drawHelpHint(row, col);

        }

    }


    // Scores pieces of one randomly chosen kind; the mode sets how many are taken
    public static void clearTilesOfType(int mode) {
        // Picks one kind at random and scores its pieces row by row, skipping pieces already at
        // stage 5; mode 0 stops after 3, mode 1 after 5, mode 2 after 7, mode 3 after 9. The count
        // carries over to the next call when the board runs out first.
        int kind = RandomUtil.nextInt(0, 4);
        for (int row = 0; row < 8; row++)
            for (int col = 0; col < 7; col++)
                if (Actor.board[row][col] != -1
                        && Actor.board[row][col] != -2)
                    switch (mode) {
                    case 0:
                        if (Actor.board[row][col] != -1
                                && Actor.board[row][col] != -2
                                && !actors[Actor.board[row][col]]
                                        .isStage(5)
                                && Actor.board[row][col] != -1
                                && Actor.board[row][col] != -2
                                && actors[Actor.board[row][col]].kind != -1
                                && actors[Actor.board[row][col]].kind == kind) {
                            Actor.spawnMarker(row, col);
                            Actor.registerCombo();
                            actors[Actor.board[row][col]]
                                    .scorePiece(actors[Actor.board[row][col]]);
                            // A special piece counts toward the level's special goal and starts a
                            // hero attack, up to the goal.
                            if (actors[Actor.board[row][col]].special
                                    && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                                Actor.specialsCleared++;
                                triggerHeroAttack();
                            }
                            if (clearedCount < 2)
                                clearedCount++;
                            else {
                                clearedCount = 0;
                                return;
                            }
                        }
                        continue;

                    case 1:
                        if (Actor.board[row][col] != -1
                                && !actors[Actor.board[row][col]].isStage(5)
                                && Actor.board[row][col] != -1
                                && Actor.board[row][col] != -2
                                && actors[Actor.board[row][col]].kind != -1
                                && actors[Actor.board[row][col]].kind == kind) {
                            Actor.spawnMarker(row, col);
                            Actor.registerCombo();
                            actors[Actor.board[row][col]]
                                    .scorePiece(actors[Actor.board[row][col]]);
                            if (actors[Actor.board[row][col]].special
                                    && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                                Actor.specialsCleared++;
                                triggerHeroAttack();
                            }
                            if (clearedCount < 4)
                                clearedCount++;
                            else {
                                clearedCount = 0;
                                return;
                            }
                        }
                        continue;

                    case 2:
                        if (Actor.board[row][col] != -1
                                && !actors[Actor.board[row][col]].isStage(5)
                                && Actor.board[row][col] != -2
                                && Actor.board[row][col] != -1
                                && actors[Actor.board[row][col]].kind != -1
                                && actors[Actor.board[row][col]].kind == kind) {
                            Actor.spawnMarker(row, col);
                            Actor.registerCombo();
                            actors[Actor.board[row][col]]
                                    .scorePiece(actors[Actor.board[row][col]]);
                            if (actors[Actor.board[row][col]].special
                                    && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                                Actor.specialsCleared++;
                                triggerHeroAttack();
                            }
                            if (clearedCount < 6)
                                clearedCount++;
                            else {
                                clearedCount = 0;
                                return;
                            }
                        }
                        continue;

                    case 3:
                        if (Actor.board[row][col] != -1
                                && !actors[Actor.board[row][col]].isStage(5)
                                && Actor.board[row][col] != -2
                                && Actor.board[row][col] != -1
                                && actors[Actor.board[row][col]].kind != -1
                                && actors[Actor.board[row][col]].kind == kind) {
                            Actor.spawnMarker(row, col);
                            Actor.registerCombo();
                            actors[Actor.board[row][col]]
                                    .scorePiece(actors[Actor.board[row][col]]);
                            if (actors[Actor.board[row][col]].special
                                    && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                                Actor.specialsCleared++;
                                triggerHeroAttack();
                            }
                            if (clearedCount < 8)
                                clearedCount++;
                            else {
                                clearedCount = 0;
                                return;
                            }
                        }
                        break;
                    }
    }


    // Scores the pieces of a row, and for modes 2 and 3 also of a column
    public static void clearLineCross(int row, int col, int mode) {
        // Mode 0 scores the row left of col, mode 1 the whole row, mode 2 the row plus the column
        // from row downward, and mode 3 the row plus the whole column.
        int c;
        switch (mode) {
        case 0:
            for (c = 0; c < col; c++)
                if (Actor.board[row][c] != -2
                        && Actor.board[row][c] != -1
                        && actors[Actor.board[row][c]].kind != -1) {
                    if (actors[Actor.board[row][c]].special
                            && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                        Actor.specialsCleared++;
                        triggerHeroAttack();
                    }
                    Actor.registerCombo();
                    actors[Actor.board[row][c]]
                            .scorePiece(actors[Actor.board[row][c]]);
                }

            return;

        case 1:
            for (c = 0; c < 7; c++)
                if (Actor.board[row][c] != -2
                        && Actor.board[row][c] != -1
                        && actors[Actor.board[row][c]].kind != -1) {
                    if (actors[Actor.board[row][c]].special
                            && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                        Actor.specialsCleared++;
                        triggerHeroAttack();
                    }
                    Actor.registerCombo();
                    actors[Actor.board[row][c]]
                            .scorePiece(actors[Actor.board[row][c]]);
                }

            return;

        case 2:
            for (int c2 = 0; c2 < 7; c2++)
                if (Actor.board[row][c2] != -2
                        && Actor.board[row][c2] != -1
                        && actors[Actor.board[row][c2]].kind != -1) {
                    if (actors[Actor.board[row][c2]].special
                            && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                        Actor.specialsCleared++;
                        triggerHeroAttack();
                    }
                    Actor.registerCombo();
                    actors[Actor.board[row][c2]]
                            .scorePiece(actors[Actor.board[row][c2]]);
                }

            for (int r = row; r < 8; r++)
                if (Actor.board[r][col] != -2
                        && Actor.board[r][col] != -1
                        && actors[Actor.board[r][col]].kind != -1) {
                    if (actors[Actor.board[r][col]].special
                            && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                        Actor.specialsCleared++;
                        triggerHeroAttack();
                    }
                    Actor.registerCombo();
                    actors[Actor.board[r][col]]
                            .scorePiece(actors[Actor.board[r][col]]);
                }

            return;

        case 3:
            for (int c3 = 0; c3 < 7; c3++)
                if (Actor.board[row][c3] != -2
                        && Actor.board[row][c3] != -1
                        && actors[Actor.board[row][c3]].kind != -1) {
                    if (actors[Actor.board[row][c3]].special
                            && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                        Actor.specialsCleared++;
                        triggerHeroAttack();
                    }
                    Actor.registerCombo();
                    actors[Actor.board[row][c3]]
                            .scorePiece(actors[Actor.board[row][c3]]);
                }

            for (int r = 0; r < 8; r++)
                if (Actor.board[r][col] != -2
                        && Actor.board[r][col] != -1
                        && actors[Actor.board[r][col]].kind != -1) {
                    if (actors[Actor.board[r][col]].special
                            && Actor.specialsCleared < levelParams[worldIndex][levelIndex][1]) {
                        Actor.specialsCleared++;
                        triggerHeroAttack();
                    }
                    Actor.registerCombo();
                    actors[Actor.board[r][col]]
                            .scorePiece(actors[Actor.board[r][col]]);
                }
            break;
        }
    }


    /**
     * Scores special pieces still at stage 0, in story mode only up to the level's goal, each
     * starting a hero attack; stops after n + 3 pieces (n = 0 scores 3), with activatedCount
     * carrying over between calls.
     */
    public static void scoreSpecialPieces(final int n) {
        for (int i = 0;i < 8;i++) {
            for (int j = 0;j < 7;j++) {
                if (Actor.board[i][j] != -2 && Actor.board[i][j] != -1 && GameCanvas.actors[Actor.board[i][j]].special && GameCanvas.actors[Actor.board[i][j]].isStage(0) && GameCanvas.actors[Actor.board[i][j]].kind != -1 && ((GameCanvas.gameMode == 0 && Actor.specialsCleared < GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]) || GameCanvas.gameMode == 1)) {
                    Actor.registerCombo();
                    GameCanvas.actors[Actor.board[i][j]].scorePiece(GameCanvas.actors[Actor.board[i][j]]);
                    Actor.spawnCellEffect(1, i, j);
                    ++Actor.specialsCleared;
                    triggerHeroAttack();
                    if (GameCanvas.activatedCount >= n + 2) {
                        GameCanvas.activatedCount = 0;
                        return;
                    }
                    ++GameCanvas.activatedCount;
                }
            }
        }
    }


    /**
     * Makes n + 2 random attempts to turn a plain piece special with animation (kind << 5) + 15;
     * attempts that hit an empty, special or animation-192 cell are not retried, so fewer may
     * change.
     */
    public static void randomlyActivate(final int n) {
        for (int i = 0;i < n + 2;++i) {
            final int randomRow = RandomUtil.nextInt(1, 7);
            final int randomCol = RandomUtil.nextInt(1, 6);
            if (Actor.board[randomRow][randomCol] != -2 && Actor.board[randomRow][randomCol] != -1 && GameCanvas.actors[Actor.board[randomRow][randomCol]].kind != -1 && !GameCanvas.actors[Actor.board[randomRow][randomCol]].special && GameCanvas.actors[Actor.board[randomRow][randomCol]].animId != 192) {
                final short pieceIndex = Actor.board[randomRow][randomCol];
                GameCanvas.actors[pieceIndex].special = true;
                GameCanvas.actors[pieceIndex].animId = (GameCanvas.actors[pieceIndex].kind << 5) + 15;
            }
        }
        Actor.spawnCellEffect(0, 4, 3);
    }


    /**
     * Scores one board entry unless it is empty (-1 or -2) or has no kind, counting specials
     * toward the goal.
     */
    private static void processCell(final int actorIndex) {
        if (actorIndex != -2 && actorIndex != -1 && GameCanvas.actors[actorIndex].kind != -1) {
            if (GameCanvas.actors[actorIndex].special && Actor.specialsCleared < GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]) {
                ++Actor.specialsCleared;
                triggerHeroAttack();
            }
            Actor.registerCombo();
            GameCanvas.actors[actorIndex].scorePiece(GameCanvas.actors[actorIndex]);
        }
    }


    /**
     * Picks a random centre cell and scores a pattern around it: mode 0 a plus of 5 cells, 1 a 3x3
     * block of 9, 2 that block plus the four cells two away (13), 3 that plus the eight
     * knight-move cells (21).
     */
    public static void explodeRandomBomb(final int n) {
        GameCanvas.randomBombRow = RandomUtil.nextInt(2, 5);
        GameCanvas.randomBombCol = RandomUtil.nextInt(2, 4);
        // The centre is only recorded and marked when it holds a piece.
        if (Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol] != -1 && Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol] != -2 && Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol] != -1 && GameCanvas.actors[Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol]].kind != -1) {
            GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol];
            Actor.spawnCellEffect(4, GameCanvas.randomBombRow, GameCanvas.randomBombCol);
        }
        switch (n) {
        case 0: {
            processCell(GameCanvas.randomBombCell);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol + 1]);
            break;
        }
        case 1: {
            processCell(GameCanvas.randomBombCell);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol - 1]);
            break;
        }
        case 2: {
            processCell(GameCanvas.randomBombCell);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 2][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 2][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol + 2]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol - 2]);
            break;
        }
        case 3: {
            processCell(GameCanvas.randomBombCell);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 2][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 2][GameCanvas.randomBombCol]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol + 2]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow][GameCanvas.randomBombCol - 2]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 2][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 2][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol + 2]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol + 2]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 2][GameCanvas.randomBombCol + 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 2][GameCanvas.randomBombCol - 1]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow + 1][GameCanvas.randomBombCol - 2]);
            processCell(GameCanvas.randomBombCell = Actor.board[GameCanvas.randomBombRow - 1][GameCanvas.randomBombCol - 2]);
            break;
        }
        }
    }


    // Reads the long stored in the first record of the named store; 0 if the store is empty or unreadable.
    private static long readLongRecord(final String storeName) {
        // Both the stream and the store are closed in the finally block, whether the read worked
        // or not.
        RecordStore namedStore = null;
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            namedStore = RecordStore.openRecordStore(storeName, true);
            if (namedStore.getNumRecords() > 0) {
                dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(namedStore.getRecord(1)));
                return dataInputStream.readLong();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
            if (namedStore != null) {
                try {
                    namedStore.closeRecordStore();
                }
                catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        return 0L;
    }
}
