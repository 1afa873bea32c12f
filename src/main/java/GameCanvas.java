import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean selecting;
    private static String[] gliNames;
    static final int CAPACITY;
    public static Sprite[] sprites;
    static TileMap[] stages;
    static byte[] levelBytes;
    private static int actorCursor;
    static Piece[] actors;
    private static short[] actorNext;
    private static short[] actorPrevLink;
    private static int activeHead;
    private static int freeHead;
    private static short[] actorTypeIds;
    private static int actorSpare;
    private static int[] actorIdTokens;
    private static int activeActorCount;
    static int frameIndex;
    private static short[] mapTiles;
    private static byte[] mapBytes;
    private static short[][] tileLayers;
    static byte[][][] frameData;
    static int cachedRow;
    static int tick;
    static int scrollOffset;
    private static int cachedCol;
    private static Piece focusActor;
    private static boolean focusSet;
    static int timer;
    static int counterB;
    private static short[] slotCounters;
    static int[] pressedKeys;
    private static short[] actorSlotMap;
    private static int frameTick;
    private static int lastSlot;
    private static int maxHeight;
    private static int moveSpeed;
    static int screenState;
    static int nextScreen;
    static int subState;
    static int stateTimer;
    private static int[] bounceTable;
    private static int bounceIndex;
    static boolean shaking;
    static int shakeX;
    static int shakeY;
    static boolean soundOn;
    private static int soundVolume;
    private static int vibrateTime;
    static int loadStep;
    private static long startTime;
    private static long frameDelay;
    static boolean running;
    private Image offscreen;
    private static long pauseStart;
    private static long pauseTotal;
    private static boolean keyLatch;
    private static int[] heartCosts;
    static int levelIndex;
    private static boolean levelLoaded;
    static Timer clockTimer;
    static final short[][][] levelData2;
    private static Image imageBackground;
    private static Image imageLogo;
    private static Image imageTitle;
    private static Image imageMenu;
    private static Image imageMenuItems;
    private static Image imageArrow;
    private static Image imageSoundOn;
    private static Image imageSoundOff;
    private static Image imageLoading;
    private static int loadingFrame;
    private static Image imageLoadingBar;
    private static int loadingWidth;
    private static boolean loadingDone;
    private static int menuOffsetX;
    private static int menuOffsetY;
    static int levelNumber;
    static int selectedLevel;
    static int cursor;
    private static String[] helpLines;
    static boolean helpShown;
    private static boolean interactive;
    private static boolean menuOpen;
    private static int menuSelection;
    private static boolean menuMoving;
    private static int[] flashOffsets;
    private static int scrollLimit;
    private static int scrollPos;
    private static int[] scrollPath;
    private static int scrollPathIndex;
    private static int pathX;
    private static int pathY;
    private static int ballSpeed;
    private static int ballX2;
    private static boolean dragging;
    private static boolean dropping;
    private static boolean extrasOpen;
    private int keyRepeat;
    private static int dragStartX;
    private static int dragStartY;
    static int cursorX;
    static int flashTimer;
    private static long flashStart;
    private static int flashCount;
    private static Image[] numberImages;
    static Timer hudLeft;
    private static Image bannerBg;
    private static Image imageTools;
    private static Image imageDisappear;
    private static Image imageSprite;
    private static Image banner;
    private static int bannerX;
    private static int bannerY;
    private static int bannerWidth;
    private static int bannerHeight;
    private static int[] dropOffsets;
    private static int[] dropSpeeds;
    private static boolean animating;
    private static int animStep;
    private static int animTarget;
    private static long lastFrameTime;
    private static int bossHealth;
    private static int bossPhase;
    private static int bossSpeed;
    private static int bossX;
    private static int bossFrame;
    private static Image kuanImage;
    private static Image imageBossB;
    private static Image imageBossC;
    private static Image imageBossD;
    private Image bufferImage;
    private static Image buttonSheet;
    private static Image imageFlowerB;
    private static Image rankFontImage;
    private static Image aboutTextImage;
    private static Image helpImage;
    private static Image imageStory;
    private static Image imageStoryHero;
    private static boolean storyShown;
    private static boolean storyDone;
    private static int storyPage;
    private static int storyLine;
    private static int storyScroll;
    private static int bgLayer0X;
    private static int bgLayer1X;
    private static int bgLayer1Step;
    private static int bgLayer2Step;
    private static int bgLayer3Step;
    private static int bgLayer4Step;
    private static int bgLayer0Step;
    private static int penaltyCount;
    private static int penaltyTimer;
    private static int flashLevel;
    private static int flashPeak;
    private static boolean flashRising;
    private static boolean flashActive;
    private static long lastCursorToggle;
    private static boolean cursorVisible;
    private static int pressedKey;
    private static boolean[] keyPressed;
    private static double angle;
    private static double angleStep;
    private static byte[] keyState;
    private boolean repainting;
    private byte softKey;
    private boolean painted;
    private static Image[] tileImages;
    private static Image[] itemImages;
    private static Image imageCursor;
    private static byte cursorFrame;
    private static Image[] effectImages;
    private static int[][] levelSpawnPoints;
    private static int[][] levelWallPoints;
    private static int pathIndex;
    private static boolean pathDone;
    private static boolean winShown;
    private static boolean lostShown;
    private static boolean bossShown;
    private short moveCounter;
    private static short floorY;
    private boolean waitingInput;
    private int waitCounter;
    private static byte gridSize;
    private byte menuState;
    static int menuIndex;
    private static int menuTop;
    private static int menuBottom;
    private int drawCount;
    private static Image imageAnt;
    private static int antOffsetX;
    private static int antSpeed;
    private static int[] antOffsets;
    private static int antIndex;
    private static int[] currentX;
    private int[] itemCounts;
    private static int actionTimer;
    static int score;
    private static int frameCount;
    static Graphics screenGraphics;
    static int gameMode;
    private static boolean fadeIn;
    private static int fadeAlpha;
    private static int frameLimit;
    private static int hudScale;
    private static long hudTime;
    private static Image imageStar;
    private static Image imageScore;
    private static Image imageTime;
    private static Image imageLife;
    private static Image imageLevel;
    private static Image imageBomb;
    private static int starCount;
    private static int starIndex;
    private int[] starX;
    private static int clearedCount;
    private static int clearedTarget;
    private static boolean cleared;
    private static int comboCount;
    private static int comboTimer;
    private static int[] animFrames;
    private static int animIndex;
    private static long animTime;
    private static int bossX2;
    private static int bossY;
    private int[][] matchGrid;
    private int[][] markGrid;
    private static int matchCount;
    static int gridCols;
    static int gridRows;
    private int selectedX;
    private int[][] fallGrid;
    private int selectedY;
    private int swapDir;
    private boolean swapping;
    private static int swapStep;
    private static int swapX;
    private static int swapY;
    private static int displayScoreA;
    private static long scoreTime;
    private static int scoreStep;
    private static int scoreTarget;
    private static String rankKey;
    static long totalTime;
    static int rankCount;
    private int[][] rankTable;
    private static int rankIndex;
    private static boolean rankSaved;
    private static boolean rankLoaded;
    private static int coinTotal;
    private static int extraFlag;
    private static int[] nameChars;
    private boolean editingName;
    private static long hintTime;
    private static long idleTime;
    private static boolean animFlagB;
    private static int animDelayA;
    private static long animDelayTime;
    private static boolean hintShown;
    private static Image imageHint;
    private static Image[] heroFrames;
    private static Image[] heroEffectFrames;
    private static boolean heroMoving;
    private static boolean heroHit;
    private static long heroMoveTime;
    private static long heroHitTime;
    private static long heroAttackTime;
    private static long heroSkillTime;
    private static boolean heroAttacking;
    private static boolean heroSkilling;
    private static long itemTime;
    private static long effectTime;
    private static int[] animSequence;
    private static int sequenceStep;
    private static int sequenceFrame;
    private static byte heroDirection;
    private static boolean heroVisible;
    private static int[] animBounds;
    private static boolean bounceUp;
    private static int bounceY;
    private static int bounceX;
    private static int effectX;
    private static int effectFrame;
    private static int effectSpeed;
    private static int[] effectOffsets;
    private static int effectStep;
    private static int effectIndex;
    private static int effectY;
    private static Image[] toolImages;
    private static Image[] toolIconImages;
    private static Image imageToolsBar;
    private static Image imageFrog;
    private static Image imageFrogGreen;
    private static Image[] shoeImages;
    private static Image imageShoe;
    private static Image[] shootImages;
    private static Font fontSmall;
    private static Font fontLarge;
    static boolean paused;
    private static byte[] saveBuffer;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static int textLine;
    private static int textLines;
    private static int[] keyQueue;
    private static int keyQueueHead;
    private static int keyQueueTail;
    private static boolean flagR;
    public static String[] texts;
    private static byte[] textData;
    static boolean textLoaded;
    private static short[][] textOffsets;
    static int pageCount;
    static int pageIndex;
    static boolean pageUp;
    static boolean pageDown;
    private static Piece heroActor;
    private static long heroTime;
    private static boolean heroReady;
    static short[][] mapLayers;
    private static Image imageMap;
    private static Image[] mapImages;
    private static int[] levelImageCounts;
    static int baseScore;
    static Image imageShared;
    private static Image imageWin;
    private static Image imageLost;
    private static Image imageResultBg;
    private static Image imageResultText;
    private static Image imageNextButton;
    private static Image imageRetryButton;
    private static Image imageMenuButton;
    private static Image imageScoreText;
    private static Image imageTimeText;
    private static Image[] digitImages;
    private static Image[] smallDigitImages;
    private static Image imageChooseBg;
    private static Image imageChooseFrame;
    private static Image imageLockIcon;
    private static Image imageStarIcon;
    private static byte[][][] spriteFramesA;
    private static byte[][][] spriteFramesB;
    private static byte[][][] spriteFramesC;
    private int loadIndex;
    private static int loadTotal;
    private static int loadCount;
    private static DataInputStream dataStream;
    private static int currentMusic;
    private static Player musicPlayer;
    private static String[] musicNames;
    private static int cursorIndex;
    static int countA;
    static int bagPotion;
    static int arrowBombLevel;
    static int bagShield;
    private static int bagRope;
    static int bagTorch;
    static int bagKey;
    static int bagMap;
    static int bagFood;
    private static int[] bagSlots;
    static int bagIndex;
    static long bagTime;
    private static byte bagState;
    static boolean bagOpen;
    private static long heroClock;
    private static int heroScore;
    private static int heroLives;
    private static int heroLevel;
    private static boolean heroDead;
    private static byte heroFlags;
    private static int heroCombo;
    static byte ballX;
    static byte ballY;
    static byte ballVx;
    static byte ballVy;
    static int actionA;
    static int actionB;
    static int actionC;
    private static int actionX;
    private static int actionY;
    private static int actionStep;
    private static int actionFrame;
    static int actionKind;
    private static int actionCount;
    private static int actionLimit;
    static boolean actionReady;
    static int actionIndex;
    private static int actionDelay;
    static boolean actionDone;
    static long actionStart;
    private static long actionTime;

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
        sprites = new Sprite[CAPACITY = (gliNames = new String[]{"boxes.img", "select_rect.img", "toolsbox.img", "disAppEfc.img", "sprite.img",
                "spriteEFC.img", "winORlost.img", "spite_C.img", "spite_G.img", "kuang.img", "hero.img", "shejing.img",
                "xiezi.img", "hama.img", "hamalv.img"}).length];
        frameIndex = 0;
        slotCounters = new short[4];
        lastSlot = -1;
        maxHeight = 125;
        moveSpeed = 20;
        int[] bounce = new int[6];
        bounce[1] = 4;
        bounce[2] = -4;
        bounce[3] = 2;
        bounce[4] = -2;
        bounceTable = bounce;
        bounceIndex = bounce.length - 1;
        soundOn = false;
        Runtime.getRuntime();
        keyLatch = false;
        heartCosts = new int[]{10, 10, 10, 10};
        levelIndex = 0;
        clockTimer = new Timer(3600000L);
        levelData2 = new short[4][10][4];
        levelNumber = 22;
        cursor = -1;
        interactive = true;
        System.currentTimeMillis();
        flashOffsets = new int[5];
        scrollLimit = -320;
        int[] scrollSteps = new int[6];
        scrollSteps[1] = 8;
        scrollSteps[2] = -8;
        scrollSteps[3] = 4;
        scrollSteps[4] = -4;
        scrollPath = scrollSteps;
        String[] labelsText = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                "\ufffd\ufffd\u51fa\u6e38\ufffd\ufffd"};
        ballSpeed = 30;
        ballX2 = 20;
        dragging = false;
        dropping = false;
        extrasOpen = false;
        int[] zigzag = new int[6];
        zigzag[1] = 2;
        zigzag[2] = -2;
        zigzag[3] = 1;
        zigzag[4] = -1;
        cursorX = 0;
        flashTimer = 0;
        hudLeft = new Timer(0L);
        bannerBg = null;
        imageTools = null;
        imageDisappear = null;
        imageSprite = null;
        banner = null;
        bannerX = 1;
        bannerY = 1;
        int[] dropX = new int[7];
        dropX[1] = 15;
        dropX[2] = 6;
        dropX[3] = 12;
        dropX[4] = 3;
        dropX[5] = 9;
        dropOffsets = dropX;
        int[] dropY = new int[7];
        dropY[1] = 15;
        dropY[2] = 6;
        dropY[3] = 12;
        dropY[4] = 3;
        dropY[5] = 9;
        dropSpeeds = dropY;
        animating = false;
        lastFrameTime = System.currentTimeMillis();
        bossPhase = -140;
        bossSpeed = 30;
        kuanImage = null;
        imageBossB = null;
        imageBossC = null;
        imageBossD = null;
        buttonSheet = null;
        imageFlowerB = null;
        rankFontImage = null;
        aboutTextImage = null;
        helpImage = null;
        bgLayer1Step = 1;
        bgLayer2Step = 1;
        bgLayer3Step = 1;
        bgLayer4Step = 1;
        bgLayer0Step = 1;
        penaltyTimer = 10;
        int[] comboVals = new int[6];
        comboVals[1] = 20;
        comboVals[2] = 5;
        comboVals[3] = 15;
        comboVals[4] = 10;
        flashPeak = 30;
        lastCursorToggle = System.currentTimeMillis();
        cursorVisible = true;
        keyPressed = new boolean[5];
        keyState = new byte[6];
        levelSpawnPoints = new int[][]{{70, 45}, {96, 51}, {113, 60}, {132, 78}, {142, 95}, {150, 112}, {155, 149}, {150, 178},
                {142, 200}, {132, 216}, {113, 235}, {96, 245}, {70, 250}, {495, 495}, {505, 505}};
        levelWallPoints = new int[][]{{132, 78}, {142, 95}, {150, 112}, {155, 149}, {150, 178}, {142, 200}, {132, 216}, {500, 500},
                {505, 505}};
        floorY = 266;
        gridSize = 0;
        menuIndex = 0;
        antOffsetX = -100;
        antSpeed = 20;
        int[] antTable = new int[4];
        antTable[0] = -2;
        antTable[1] = 1;
        antTable[2] = -1;
        antOffsets = antTable;
        currentX = new int[5];
        actionTimer = 0;
        frameCount = 0;
        frameLimit = 8;
        hudScale = 100;
        int[] barColors = new int[12];
        barColors[3] = 3355443;
        barColors[4] = 6710886;
        barColors[5] = 10066329;
        barColors[6] = 13421772;
        barColors[7] = 16777215;
        barColors[8] = 16777215;
        barColors[9] = 16777215;
        barColors[10] = 16777215;
        barColors[11] = 16777215;
        animFrames = barColors;
        animIndex = 0;
        bossX2 = 199;
        bossY = 199;
        displayScoreA = 0;
        rankKey = "toplist100426";
        rankSaved = false;
        coinTotal = 0;
        extraFlag = 0;
        nameChars = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
        animFlagB = false;
        animDelayA = 5;
        int[] reveal = new int[4];
        reveal[1] = 1;
        reveal[3] = 1;
        animSequence = reveal;
        animBounds = new int[]{-25, 25};
        effectSpeed = 30;
        int[] effectDeltas = new int[4];
        effectDeltas[0] = -6;
        effectDeltas[2] = -4;
        effectOffsets = effectDeltas;
        effectIndex = 0;
        effectY = 1;
        fontSmall = Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 0);
        fontSmall.getHeight();
        fontLarge = Font.getFont(0, 0, 8);
        Font.getFont(0, 1, 16);
        paused = true;
        saveBuffer = new byte[4];
        String[] messages = {"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u53eb\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u7686\u7334\ufffd\ufffd",
                "\u951f\u65a4\u62f7\u951f\u63a5\u6210\u7678\u62f7",
                "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7",
                "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
                "\u786e\u951f\u65a4\u62f7\u951f\u527f\u7b79\u62f7\u951f\u65a4\u62f7\u620f\u951f\u65a4\ufffd\ufffd",
                " \u951f\u89d2\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
                "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u527f\u7889\u62f7\u951f\u65a4\u62f7"};
        keyQueue = new int[6];
        flagR = false;
        byte[] counts = {4, 3, 4, 8, 4, 4, 4, 4, 3, 3};
        levelImageCounts = new int[]{3, 3, 3, 3};
        baseScore = 0;
        int[] hint = {30, 215};
        currentMusic = -1;
        musicPlayer = null;
        musicNames = new String[]{"/game_cg", "/game_menu", "/game_win", "/game_lost", "/game_chooseMap", "/game_boss",
                "/game_story", "/game_01", "/game_story_hero"};
        cursorIndex = 4;
        countA = 4;
        bagPotion = 0;
        arrowBombLevel = 0;
        bagShield = 0;
        bagRope = 0;
        bagTorch = 0;
        bagKey = 0;
        bagMap = 0;
        bagFood = 0;
        bagSlots = new int[]{bagPotion, arrowBombLevel, bagRope, bagShield, bagTorch, bagKey, bagFood, bagMap};
        heroScore = 10;
        heroLives = 10;
        heroFlags = 0;
        heroCombo = 0;
        ballX = -1;
        ballY = -1;
        ballVx = -1;
        ballVy = -1;
        actionA = -1;
        actionB = -1;
        actionC = -1;
        actionReady = false;
        actionDone = false;
        actionTime = 0L;
    }

    // Pool of 200 actor shells, kept in a doubly linked free list and active list.
    private static void initActorPool() {
        actors = new Piece[200];
        actorNext = new short[200];
        actorPrevLink = new short[200];
        actorTypeIds = new short[200];
        actorIdTokens = new int[200];
        for (int i = 0; i < 200; i++) {
            actors[i] = new Piece();
        }
        resetActorList();
    }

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
        actorPrevLink[0] = -1;
        actorNext[199] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    static Piece activateActor(int id, boolean force) {
        new StringBuffer("actor #").append(id).append(" has been already activated.").toString();
        short slot;
        if ((slot = (short) freeHead) < 0) {
            return null;
        }
        int canActivate;
        if ((canActivate = id >= 0 && !force && actorSlotMap[id] >= 0 ? 0 : 1) != 0 && actors[slot].loadFrom(slot, id)) {
            if (id >= 0) {
                actorSlotMap[id] = slot;
            } else {
                id = actors[slot].entryIndex = actorIdTokens[slot];
            }
            if ((freeHead = actorNext[slot]) >= 0) {
                actorPrevLink[freeHead] = -1;
            }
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
            if (id >= 0) {
                actors[slot].setupKind();
            }
            return actors[slot];
        }
        return null;
    }

    static Piece deactivateActor(int slot) {
        try {
            if (!actors[slot].release()) {
                return null;
            }
            int entry;
            if ((entry = actors[slot].entryIndex) >= 0) {
                actorSlotMap[entry] = -1;
            } else {
                actorIdTokens[slot] -= 64;
            }
            if (actorPrevLink[slot] >= 0) {
                actorNext[actorPrevLink[slot]] = actorNext[slot];
            } else {
                activeHead = actorNext[slot];
            }
            if (actorNext[slot] >= 0) {
                actorPrevLink[actorNext[slot]] = actorPrevLink[slot];
            }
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

    private static Piece getActor(int id) {
        int key = id;
        int index;
        if (id >= 0) {
            index = actorSlotMap[key];
        } else {
            int slotIndex = -key & 0x3f;
            index = key == actorIdTokens[slotIndex] ? slotIndex : -1;
        }
        int slotIndex = index;
        if (index < 0) {
            if (id >= 0) {
                Piece piece;
                return piece = activateActor(id, true);
            }
            return null;
        }
        return actors[slotIndex];
    }

    private static void refreshActors() {
        for (int id = activeHead; id >= 0; id = actorNext[id]) {
            actors[id].spare = -1;
        }
        tick = 0;
        scrollOffset = 0;
        for (int i = 0; i < ((byte[]) null)[cachedRow]; i++) {
            short token;
            Piece piece;
            (piece = getActor(token = ((short[]) null)[i])).spare = i;
            piece.keyIndex = 0;
            piece.sequenceIndex = 0;
            piece.handleTouch();
        }
        tick = 1;
        scrollOffset = 3;
        focusSet = true;
        focusSet = true;
    }

    private static void resetSelection() {
        cachedRow = -1;
        tick = -1;
        short token;
        if ((token = actorSlotMap[cachedCol]) >= 0) {
            ((int[]) null)[cachedCol] |= 0x40;
            deactivateActor(actors[token].slot);
        }
        cachedCol = -1;
        focusActor = null;
        focusSet = false;
        selecting = false;
        lastSlot = -1;
    }

    private static void resetCounters() {
        counterB = 0;
        timer = 0;
    }

    private static void resetAll() {
        resetActorList();
        frameTick = 0;
        cachedRow = -1;
        tick = -1;
        cachedCol = -1;
        focusActor = null;
        focusSet = false;
        resetCounters();
        slotCounters[0] = 0;
        slotCounters[1] = 0;
        slotCounters[2] = 0;
        slotCounters[3] = 0;
        System.gc();
    }
}
