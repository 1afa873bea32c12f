import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    static final int DISPLAY_MODE;

    public static Sprite[] sprites;

    static TileMap[] stages;
    static Piece[] actors;
    // intrusive list of active actors
    private static short[] actorNext;
    private static int activeHead;
    // draw-order list, rebuilt every frame
    private static short[] actorTypeIds;
    private static int actorSpare;

    static byte[][][] frameData;

    static int cachedRow;
    static int tick;
    static int scrollOffset;
    static int timer;

    static int counterB;
    static int[] pressedKeys;
    private static int frameTick;
    private static int maxHeight;
    private static int moveSpeed;

    static int bestScore;
    static int cursorY2;
    static int scrollX;
    static int scrollY;

    private static int[] bounceTable;
    private static int bounceIndex;

    static boolean paused2;

    static int score;

    static boolean soundOn;

    private static int bonusB;

    static int hintTimer2;
    private static long lastTick2;
    static boolean exitRequested;
    private Image logoImage;

    // ===== Rendering / animation =====
    private static long lastTickA;
    private static long lastRepaintMillis;
    private static boolean keyLatch;

    static int arrowCount;
    private static boolean levelDone;
    static GameTimer gameTimer;
    private static Image imageBoxes;
    private static Image bannerBg;
    private static Image imageTools;
    private static Image imageDisappear;
    private static Image imageSprite;
    private static Image banner;
    private static Image imageWinLost;
    private static Image imageSpiteC;
    private static Image backdrop;
    private static Image headMainImage;
    private static boolean blinking;
    private static int bannerX;
    private static int bannerY;
    static int pendingState;
    static int cursor;
    static boolean demoMode;
    private static boolean interactive;
    private static int ballX2;
    private int menuStep;
    static int cursorX;
    static int flashTimer;
    static GameTimer menuTimer;
    private static Image bgImageB;
    private static Image buttonImage;
    private static int blinkCount;
    private static int bossPhase;
    private static int bossSpeed;
    private static int bossCooldown;
    private static Image kuanImage;
    private static Image imageBossB;
    private static Image imageBossD;
    private Image spriteAnimPtr;
    private static Image imageFlowerB;
    private static Image rankFontImage;
    private static Image imageFlowerF;
    private static boolean fadeOut;
    private static boolean continueRequested;
    private boolean inSubMenu;
    private byte keyMode;
    private boolean dragging2;
    private static Image[] actorImagesB;
    private static Image mainPointImage;
    private static int menuAnim;
    private static boolean hitFlash;
    private static boolean blink;
    private static boolean navUpFired;
    private static boolean hurt;
    private short shakeOffset;
    private boolean actorVisible;
    private int actorState;
    private static byte gridSize;
    private byte actorFacing;
    static int menuIndex;
    private static int gridHeight;
    private int rowSpacing;
    private static int antOffsetX;
    private static int antSpeed;
    private static int antFrameIndex;
    private static int[] currentX;
    private int[] fireIntervals;
    private static int actionTimer;
    static int currentScreen;
    private static int frameCount;
    static Graphics canvasGraphics;
    private static boolean flipped;
    private static int combo;
    private static Image imageHudA;
    private static Image goImage;
    private static Image hpImage;
    private static Image huluImage;
    private static Image imageHudF;
    private static int cursorX2;
    private static int cursorY;
    private static boolean cursorMoved;
    private static int fadeStep;
    private static int mapOffsetX;
    private static int animIndex;
    private static int bossX2;
    private static int bossY;
    private int[][] rowCells;
    private static int fadeAlpha;
    static int gameMode;
    private int[][] buttonPositions;
    private int rowLeft;
    private int hoverButton;
    private static int characterFrame;
    private static int choiceIndex;
    private static int highScoreB;
    private static int gateNumber;
    private static int rankBest;
    private static int dropOffset;
    static long celestialDruidBonus;
    private int[][] buttonGrid;
    private static int fadeTimer;
    private static boolean fadeDone;
    private static int coinTotal;
    private static int extraFlag;
    private static boolean animFlagA;
    private static boolean animFlagB;
    private static long animDelayA;
    private static long animDelayB;
    private static boolean animFlagC;
    private static boolean animFlagD;
    private static long animDelayC;
    private static int animSequenceIndex;
    private static byte pendingTransition;
    private static int effectCount;
    private static int animFrameB;
    private static int animFrameA;
    static boolean paused;
    private static byte[] saveBuffer;
    private static boolean inputLocked;
    static boolean trainingActive;
    private static short[][] trainingSteps;
    static int trainingIndex;
    static int trainingCount;
    static boolean trainingStepCleared;
    static boolean trainingFinished;
    static short[][] tileData;
    private static Image[] hudImages;
    static int backgroundMode;
    static Image backgroundImage;
    private static Image hpImageAlt;
    private static Image[] gameTimeImages;
    private static int cursorIndex2;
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
    static boolean canSave;
    static byte ballX;
    static byte ballY;
    static byte ballVx;
    static byte ballVy;
    static boolean actionReady;
    static boolean actionDone;

    public GameCanvas() {
        int[] difficulties = {32, 128, 2048, 8192};
        this.menuStep = 1;
        this.spriteAnimPtr = null;
        int[] despawnQueueLen = {-250, -230, -210, -180, -150};
        short[][] envObjectFlags = {{98, 193}, {171, 247}, {79, 17}, {109, 114}, {22, 241}, {216, 155}, {13, 76}, {17, 171}};
        new Random(8L);
        this.inSubMenu = false;
        this.keyMode = 0;
        this.dragging2 = false;
        this.shakeOffset = 270;
        this.actorVisible = false;
        this.actorState = 30;
        this.actorFacing = 1;
        this.rowSpacing = 20;
        this.fireIntervals = new int[]{30, 25, 20, 15, 10};
        String[] mainMenu = {"\u65b0\u7684\u65c5\ufffd\ufffd\ufffd", "\u65e7\u7684\u56de\u5fc6"};
        int[][] bannerRows = {{15, 240, 60}, {20, 150, 75}, {150, 100, 65}, {85, 65, 55}};
        this.rowCells = new int[][]{
                {0, 43, 200},
                {1, 61, 105},
                {2, 109, 126},
                {3, 132, 43}
        };
        this.buttonPositions = new int[][]{{90, 240}, {90, 190}, {165, 180}, {175, 85}};
        this.rowLeft = 0;
        this.hoverButton = 0;
        this.buttonGrid = new int[][]{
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

        initActorPool();
        initTables();
        loadLoadingFont();
        try {
            RecordStore recordStore;
            if ((recordStore = RecordStore.openRecordStore("GameData", true)).getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                highScoreB = saveBuffer[0];
                gateNumber = saveBuffer[1];
                extraFlag = saveBuffer[2];
            }
            recordStore.closeRecordStore();
            celestialDruidBonus = readLongRecord("RMSSCORE");
            System.out.println("load(RMSSCORE);==" + readLongRecord("RMSSCORE"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadSave();

        gameMode = 0;
        stopMusic();
        setGameState(46);
        this.setFullScreenMode(true);
        try {
            this.logoImage = Image.createImage("/logo/last.png");
        } catch (IOException exception4) {
            exception4.printStackTrace();
        }
    }


    final void startThread() {
        actionTimer = 0;
        new Thread(this).start();
    }

    static void exitApp() {
        Main.instance.destroyApp(true);
    }

    public final void run() {
        for (; ; ) {
            if (!Settings.locked && Main.visible) {
                if (Main.sound != null) {
                    if (Main.sound.player != null) {
                        Main.sound.player.deallocate();
                        Main.sound.player.close();
                        Main.sound.player = null;
                        Main.sound.player = null;
                    }
                    Main.sound = null;
                }
                if (!keyLatch) {
                    if (Settings.hardMode) {
                        cursorIndex2 = 4;
                        countA = 4;
                        paused = true;
                        stopMusic();
                        setGameState(90);
                        bgImageB = null;
                    } else {
                        cursorIndex2 = 0;
                        countA = 0;
                        paused = false;
                        interactive = false;
                        this.actorFacing = 0;
                        setGameState(90);
                        bgImageB = null;
                    }
                    keyLatch = true;
                    Display.getDisplay(Main.instance).setCurrent(this);
                    setGameState(90);
                }
            }
            lastTickA = System.currentTimeMillis();
            if (!exitRequested) {
                if (this.getWidth() == 240) {
                    this.getHeight();
                }
                // fpsController
                if (lastTickA >= lastRepaintMillis + (long) 80 || lastTickA < lastRepaintMillis) {
                    if (currentScreen == 9) {
                        lastRepaintMillis = System.currentTimeMillis() + 5L - (long) 80;
                    } else {
                        lastRepaintMillis = System.currentTimeMillis();
                    }
                    repaint();
                }
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException interruptedexception) {
                }
                continue;
            }
            stopMusic();
            Main.instance.destroyApp(true);
        }
    }

    protected final void hideNotify() {
        resetInput();
        stopMusic();
    }

    protected final void showNotify() {
        stopMusic();
        repaint();
        this.serviceRepaints();
        if (currentScreen != 7 && currentScreen != 104 && currentScreen != 6 && currentScreen != 103 && currentScreen != 22 && currentScreen != 97) {
            if (currentScreen == 113) {
                if (gameMode == 1) {
                    playMusic(5, -1);
                } else {
                    playMusic(7, -1);
                }
            } else if (currentScreen == 105 || currentScreen == 106) {
                playMusic(4, -1);
            } else if (currentScreen == 11 || currentScreen == 9
                    || currentScreen == 90 || currentScreen == 100 || currentScreen == 46 || currentScreen == 0
                    || currentScreen == 47) {
                stopMusic();
            } else if (currentScreen == 10 || currentScreen == 11) {
                stopMusic();
                setGameState(11);
            } else {
                playMusic(0, -1);
            }
        } else {
            playMusic(1, -1);
        }
    }

    private static void loadHeadImage() {
        if (headMainImage == null) {
            headMainImage = createImageSafe("/head_main.png");
        }
    }

    static void setBannerMode(int mode) {
        blinking = true;
        switch (mode) {
            case 0:
                bannerX = 30;
                bannerY = 225;
                return;
            case 1:
                bannerX = 150;
                bannerY = 225;
                break;
        }
    }

    static void setGameState(int state) {
        blink = false;
        hitFlash = false;
        navUpFired = false;
        hurt = false;
        menuIndex = 0;
        gridSize = 0;
        combo = 0;
        flipped = false;
        antOffsetX = -100;
        antSpeed = 20;
        antFrameIndex = 0;
        rankBest = 0;
        dropOffset = 0;
        bossX2 = 199;
        bossY = 199;
        canSave = false;
        blinkCount = 0;
        currentScreen = state;
        frameCount = 0;
        actionTimer = 0;
        ballX2 = 0;
        fadeAlpha = 0;
        inputLocked = false;
        actionReady = false;
        actionDone = false;
        choiceIndex = 0;
        characterFrame = 0;
        cursor = -1;
        ballVx = 0;
        ballX = 0;
        ballY = 0;
        ballVy = 4;
        resetInput2();
        resetMenuState();
        mapOffsetX = 0;
        animIndex = 0;
        fadeTimer = 0;
        fadeDone = false;
        bossPhase = -140;
        bossSpeed = 30;
        blinkCount = 0;
        resetTransition();
        stopVibration();
        resetMenuState();
        for (int i = 0; i < 5; i++) {
            currentX[i] = 0;
        }
        if (imageFlowerF != null) {
            imageFlowerF = null;
        }
        if (imageFlowerF != null) {
            imageFlowerF = null;
        }
        inputLocked = false;

        switch (state) {
            case 6:
                if (goImage == null) {
                    goImage = createImageSafe("/gs_go.png");
                }
                loadAnt(2);
                return;
            case 7:
                menuAnim = 0;
                loadImages();
                fadeOut = false;
                continueRequested = false;
                stopMusic();
                if (paused) {
                    playMusic(1, -1);
                    return;
                }
                break;
            case 9:
                if (imageFlowerF == null) {
                    imageFlowerF = createImageSafe("/loadingP.png");
                }
                if (gameMode == 0) {
                    bossCooldown = RandomUtil.nextInt(0, 9);
                }
                unloadLevelImages();
                Piece.scoreAccum = 0;
                stopMusic();
                return;
            case 10:
                bonusB = RandomUtil.nextInt(15, 40);
                if (paused) {
                    if (gameMode == 1) {
                        playMusic(5, -1);
                    } else {
                        playMusic(7, -1);
                    }
                }
                blinking = false;
                return;
            case 11:
                stopMusic();
                menuTimer.reset();
                gameTimer.reset();
                gridHeight = 0;
                if (kuanImage == null) {
                    kuanImage = createImageSafe("/kuan.png");
                }
                if (imageBossB == null) {
                    imageBossB = createImageSafe("/kuan_01.png");
                }
                if (buttonImage == null) {
                    buttonImage = createImageSafe("/anniu.png");
                }
                if (imageSprite == null) {
                    imageSprite = createImageSafe("/pause_markStr.png");
                }
                if (banner == null) {
                    banner = createImageSafe("/gameIn_op.png");
                }
                if (imageWinLost == null) {
                    imageWinLost = createImageSafe("/pause_str.png");
                }
                if (imageSpiteC == null) {
                    imageSpiteC = createImageSafe("/pause_selectBox.png");
                }
                break;
            case 16:
                fadeStep = 0;
                loadImages2();
                stopMusic();
                if (paused) {
                    playMusic(6, -1);
                }
                cursorY = 0;
                cursorX2 = 0;
                cursorMoved = false;
                return;
            case 22:
                if (goImage == null) {
                    goImage = createImageSafe("/gs_go.png");
                }
                loadAnt(2);
                gridHeight = 0;
                break;
            case 60:
                stopMusic();
                return;
            case 90:
                stopMusic();
                if (imageFlowerF == null) {
                    imageFlowerF = createImageSafe("/loadingP.png");
                    return;
                }
                break;
            case 92:
                System.out.println("GAME_STATE_TASKWIN");
                soundOn = false;
                cursorX = 4;
                inputLocked = true;
                Piece.applyResult(0);
                stopMusic();
                if (paused) {
                    playMusic(2, 1);
                    return;
                }
                break;
            case 93:
                cursorX = 5;
                inputLocked = true;
                Piece.applyResult(1);
                stopMusic();
                if (paused) {
                    playMusic(3, 1);
                    return;
                }
                break;
            case 97:
                if (gameTimeImages == null) {
                    gameTimeImages = new Image[2];
                    gameTimeImages[0] = createImageSafe("/gameTime_0.png");
                    gameTimeImages[1] = createImageSafe("/gameTime_1.png");
                }
                loadAnt(0);
                return;
            case 100:
                stopMusic();
                return;
            case 102:
                pendingTransition = 0;
                effectCount = -230;
                animFlagD = false;
                animFlagC = false;
                animFlagB = false;
                animFlagA = false;
                animFrameB = 0;
                animFrameA = 1;
                animSequenceIndex = 0;
                animDelayC = RandomUtil.nextInt(2, 15) * 1000;
                animDelayB = RandomUtil.nextInt(2, 10) * 1000;
                animDelayA = RandomUtil.nextInt(2, 10) * 1000;
                stopMusic();
                if (paused) {
                    playMusic(0, -1);
                    return;
                }
                break;
            case 103:
                stopMusic();
                if (paused) {
                    playMusic(1, -1);
                }
                loadAnt(1);
                return;
            case 104: {
                levelDone = false;
                if (actorImagesB == null) {
                    actorImagesB = new Image[3];
                    for (int index = 0; index < 3; index++) {
                        actorImagesB[index] = createImageSafe("/modeStr_" + index + ".png");
                    }

                }
                if (mainPointImage == null) {
                    mainPointImage = createImageSafe("/mainPoint.png");
                }
                break;
            }
            case 105: {
                System.out.println("RMSLevel = " + highScoreB);
                System.out.println("RMSgateNum = " + gateNumber);
                if (imageHudA != null) {
                    imageHudA = null;
                }
                stopMusic();
                if (paused) {
                    playMusic(4, -1);
                    break;
                }
                break;
            }
            case 106:
                if (gameMode == 0) {
                    coinTotal = extraFlag - bagPotion - arrowBombLevel - bagShield - bagRope - bagTorch - bagKey - bagMap - bagFood;
                    return;
                } else {
                    if (gameMode == 1) {
                        bagPotion = 0;
                        arrowBombLevel = 0;
                        bagShield = 0;
                        bagRope = 0;
                        bagTorch = 0;
                        bagKey = 0;
                        bagMap = 0;
                        bagFood = 0;
                        for (int i = 0; i < bagSlots.length; i++) {
                            bagSlots[i] = 0;
                        }
                        coinTotal = 24;
                        return;
                    }
                    break;
                }
            case 107:
                if (kuanImage == null) {
                    kuanImage = createImageSafe("/kuan.png");
                }
                if (imageBossB == null) {
                    imageBossB = createImageSafe("/kuan_01.png");
                }
                if (imageBoxes == null) {
                    imageBoxes = createImageSafe("/win_markStr.png");
                }
                if (bannerBg == null) {
                    bannerBg = createImageSafe("/win_line.png");
                }
                if (imageTools == null) {
                    imageTools = createImageSafe("/win_str.png");
                }
                if (imageDisappear == null) {
                    imageDisappear = createImageSafe("/win_num.png");
                }
                if (buttonImage == null) {
                    buttonImage = createImageSafe("/anniu.png");
                }
                break;
            case 108:
                if (banner == null) {
                    banner = createImageSafe("/gameIn_op.png");
                    return;
                }
                break;
            case 109:
                stopMusic();
                if (imageBossD != null) {
                    imageBossD = null;
                }
                if (banner != null) {
                    banner = null;
                }
                stopMusic();
                loadImages2();
                return;
            case 110:
                coinTotal = 0;
                if (imageBossD == null) {
                    imageBossD = createImageSafe("/gameNew.png");
                }
                if (banner == null) {
                    banner = createImageSafe("/gameIn_op.png");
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
                soundOn = false;
                cursorX = 5;
                if (banner == null) {
                    banner = createImageSafe("/gameIn_op.png");
                }
                if (backdrop == null) {
                    backdrop = createImageSafe("/timeOver.png");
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
                if (imageHudF == null) {
                    imageHudF = createImageSafe("/trainning_pound.png");
                }
                loadHeadImage();
                return;
            case 114:
                for (int i = 0; i < currentX.length; i++) {
                    System.out.println("tmpOutGame_ranking[i]" + currentX[i]);
                }
                if (rankFontImage == null) {
                    rankFontImage = createImageSafe("/paihangfont.png");
                }
                if (imageFlowerB == null) {
                    imageFlowerB = createImageSafe("/mcdf.png");
                }
                if (banner == null) {
                    banner = createImageSafe("/gameIn_op.png");
                    return;
                }
                break;
            case 115:
                if (banner == null) {
                    banner = createImageSafe("/gameIn_op.png");
                }
                if (hpImage != null) {
                    hpImage = null;
                }
                if (huluImage != null) {
                    huluImage = null;
                }
                if (imageHudF != null) {
                    imageHudF = null;
                    return;
                }
                break;
            case 116:
                stopMusic();
                if (imageBossD != null) {
                    imageBossD = null;
                }
                if (banner != null) {
                    banner = null;
                }
                stopMusic();
                loadImages2();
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

    static void updateMenuSelection() {
        hintTimer2 = 0;

        if (flashTimer == 0 && (cursorX == 0 || cursorX == -2) && !soundOn) {
            cursorX = RandomUtil.nextInt(1, 3);
            if (backgroundImage.getHeight() - scrollY <= score) {
                inputLocked = true;
                soundOn = true;
            }
        }
        if (flashTimer == 1) {
            cursorX = -3;
        }
    }

    static void setLastTick(long lastTick) {
        lastTick2 = lastTick;
    }

    private void paintActors(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        fillScreen(canvasGraphics, 0, 0, 240, 320, -2147483648);
        switch (backgroundMode) {
            case 0:
                canvasGraphics.drawImage(hudImages[0], 0, 0, 0);
                drawPanel();
                break;
            case 1:
                canvasGraphics.drawImage(hudImages[0], 0, 0, 0);
                drawPanel();
            case 2:
                canvasGraphics.drawImage(hudImages[0], 0, 0, 0);
                drawPanel();
                break;
            case 3:
                canvasGraphics.drawImage(hudImages[0], 0, 0, 0);
                drawPanel();
                break;
        }

        // ---- Sort visible actors by depth (insertion into a linked list) ----
        int head = -1;
        for (int cur2 = activeHead; cur2 >= 0; cur2 = actorNext[cur2]) {
            int d = actors[cur2].depth;
            if (d < 0) continue;

            int prePtr = -1, t = head;
            while (t >= 0 && actors[t].depth < d) {
                prePtr = t;
                t = actorTypeIds[t];
            }

            if (prePtr < 0) {
                head = cur2;
            } else {
                actorTypeIds[prePtr] = (short) cur2;
            }
            actorTypeIds[cur2] = (short) t;
        }

// ---- Render pass (back-to-front) ----
        actorSpare = head;
        while (actorSpare >= 0) {
            actors[actorSpare].draw(graphics);
            actorSpare = actorTypeIds[actorSpare];
        }

        resetClip2();
    }

    private static void drawPanel() {
        canvasGraphics.setClip(24, 81, backgroundImage.getWidth(), backgroundImage.getHeight());
        canvasGraphics.drawImage(backgroundImage, 24, 81 + maxHeight + bestScore, 0);

        canvasGraphics.setClip(210, 81, backgroundImage.getWidth(), backgroundImage.getHeight());
        if (gameMode == 1) {
            scrollX = 0;
            canvasGraphics.drawImage(backgroundImage, 210, 81 + maxHeight + scrollX, 0);
            canvasGraphics.drawImage(hpImageAlt, 210, 81 + scrollX, 0);
        } else {
            canvasGraphics.drawImage(backgroundImage, 210, 81 + maxHeight + scrollX, 0);
        }

        scrollX = Math.min((scrollX += 2), scrollY) + bounceTable[bounceIndex];
        if (paused2) {
            bestScore = (bestScore -= 2) < cursorY2 ? cursorY2 : bestScore;
            if (bestScore == cursorY2) {
                paused2 = false;
                menuIndex = 0;
            }
        } else {
            bestScore = (bestScore += 2) > cursorY2 ? cursorY2 : bestScore;
        }
        maxHeight = (maxHeight -= moveSpeed) < 0 ? 0 : maxHeight;
        moveSpeed = (moveSpeed -= 2) < 2 ? 2 : moveSpeed;
        canvasGraphics.setClip(0, 0, 240, 320);
    }

    private static void updateGame() {
        int current = activeHead;
        if (trainingActive) {
            // a training step is cleared once one of its expected keys is pressed
            boolean stepDone = false;
            boolean skipHint = false;
            for (int step = 0; step < trainingSteps[trainingIndex].length - 6; step++) {
                short action = trainingSteps[trainingIndex][step + 6];
                if (action < 10) {
                    if (isKeyDown(1 << (action + 4))) {
                        stepDone = true;
                    }
                } else {
                    switch (action) {
                        case 12:
                            if (isKeyDown(1)) {
                                stepDone = true;
                            }
                            break;
                        case 14:
                            if (isKeyDown(4)) {
                                stepDone = true;
                            }
                            break;
                        case 15:
                            if (isKeyDown(1048576)) {
                                stepDone = true;
                            }
                            break;
                        case 16:
                            if (isKeyDown(8)) {
                                stepDone = true;
                            }
                            break;
                        case 18:
                            if (isKeyDown(2)) {
                                stepDone = true;
                            }
                            break;
                        case 25:
                            if (isKeyDown(1048576) || isKeyDown(512)) {
                                stepDone = true;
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
                if (trainingIndex >= trainingSteps.length) {
                    trainingActive = false;
                    if (gameMode == 2) {
                        stopMusic();
                        playMusic(2, 1);
                        Piece.trainingMode = false;
                        setGameState(115);
                    } else {
                        menuTimer.stop();
                        gameTimer.stop();
                        Piece.trainingMode = false;
                        trainingFinished = true;
                        trainingCount++;
                        setGameState(10);
                    }
                } else {
                    startTrainingStep();
                }
            }
        }
        for (; current >= 0; current = actorSpare) {
            actorSpare = actorNext[current];
            actors[current].update();
        }
        if (cachedRow >= 0) {
            if (tick < 0) {
                beginSequence();
            } else {
                scrollOffset += 3;
                if (++tick >= ((short[]) null)[cachedRow]) {
                    endSequence();
                }
            }
        }
        frameTick++;
    }
}
