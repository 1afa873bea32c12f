import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    static final int CONFIG;
    public static Sprite[] sprites;
    static TileMap[] stages;
    static int tick;
    static int timer;
    static int counterB;
    static int bestScore;
    static int cursorY2;
    static int scrollX;
    static int scrollY;
    static boolean paused2;
    static int score;
    static int lastTick3;
    static boolean soundOn;
    static int hintTimer2;
    static Timer clockTimer;
    private static Image imageBoxes;
    private static Image bannerBg;
    private static Image imageTools;
    private static Image imageDisappear;
    private static Image imageSprite;
    private static Image banner;
    private static Image imageWinLost;
    private static Image imageSpiteC;
    private static Image backdrop;
    private static int imageCount2;
    static int frameBusy;
    static boolean confirmFlag;
    private static boolean interactive;
    private static boolean hintShown;
    private static int hintTimer;
    private static boolean flashing;
    private static int[] flashOffsets;
    private static int scrollLimit;
    private static int scrollPosition;
    private static int[] scrollPath;
    private static int scrollIndex;
    private static int animFrame;
    private static int ballX2;
    private static int ballY2;
    private static int ballSpeed;
    private static boolean dragging;
    private static boolean dropping;
    private static boolean extrasOpen;
    private int difficulty;
    private static int blinkPhase;
    private static int credits;
    static int cursorX;
    static int flashTimer;
    private static long lastFrameTime;
    private static int animStage;
    private static Image[] bgTiles;
    static Timer hudLeft;
    private static Image buttonImage;
    private static Image dialogBg;
    private static int revealW;
    private static int revealH;
    private static int hitX;
    private static int hitY;
    private static int[] dropOffsets;
    private static int[] dropSpeeds;
    private static boolean animating;
    private static Image kuanImage;
    private static Image imageBossB;
    private static Image imageBossC;
    private Image avatarImage;
    private static Image imageFlowerB;
    private static Image rankFontImage;
    private static Image helpImage;
    private static boolean continueRequested;
    private short shakeOffset;
    private static short floorY;
    private int actorState;
    private static byte gridSize;
    private static int arrowOffset;
    private static int gridHeight;
    private int rowSpacing;
    private static int[] currentX;
    private int[] fireIntervals;
    static int currentScreen;
    static Graphics screenGraphics;
    private static Image goImage;
    static int gameMode;
    static long elapsed;
    static short[][] levelData;
    private static Image[] hudImages;
    static int baseScore;
    static Image backgroundImage;
    private static Image[] timeImages;
    private static Image hintNumImage;
    private static byte[][][] frameData2;
    private int bobFrame;

    private void restart() {
        resetLevel(true);
    }

    static void vibrateFor(int duration) {
        if (interactive) {
            Display.getDisplay(Main.instance).vibrate(duration);
        }
    }

    static void vibrateBriefly(int duration) {
        if (interactive) {
            Display.getDisplay(Main.instance).vibrate(500);
        }
    }

    private static void stopVibration() {
        hintShown = false;
        flashing = false;
        hintTimer = 0;
    }

    private void drawIntroMenu() {
        if (shakeOffset > 0) {
            shakeOffset = (short) (shakeOffset - 100);
            if (shakeOffset <= 0) shakeOffset = 0;
        }
        shakeOffset = 0;
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        screenGraphics.drawImage(kuanImage, 120, 160, 3);
        screenGraphics.drawImage(imageBossB, 110, 26, 0);
        screenGraphics.drawRegion(imageFlowerB, 0, 0, 38, 22, 0, 61, 90 - shakeOffset, 20);
        screenGraphics.drawRegion(imageFlowerB, 38, 0, 38, 22, 0, 142, 90 - shakeOffset, 20);
        screenGraphics.drawImage(rankFontImage, 121, 43 - shakeOffset, 20);
        for (int i = 1; i < 4; i++) {
            screenGraphics.drawRegion(timeImages[0], 0 + i * timeImages[0].getWidth() / 11, 0, timeImages[0].getWidth() / 11, timeImages[0].getHeight(), 0, 73, 100 + i * (timeImages[0].getHeight() + 10) - shakeOffset, 0);
        }
        for (int i = 0; i < 3; i++) {
            Image image = timeImages[1];
            int x;
            // count each value up towards its target
            if (currentX[i] < flashOffsets[i]) {
                currentX[i] += fireIntervals[i];
                x = currentX[i];
            } else {
                x = flashOffsets[i];
            }
            drawNumber(image, x, 175, 100 + i * (timeImages[0].getHeight() + 10) + 25 - shakeOffset, timeImages[0].getWidth() / 11, 0, 1, screenGraphics);
        }
        if (hasKey(131072)) {
            unloadAnt();
            setGameState(7);
        }
    }

    private static void drawTitleScreen() {
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        if (kuanImage != null) {
            screenGraphics.drawImage(kuanImage, 120, 160 + scrollLimit + scrollPath[scrollIndex], 3);
            screenGraphics.drawImage(imageBossB, 110, 26 + scrollLimit + scrollPath[scrollIndex], 0);
            screenGraphics.drawImage(imageBoxes, 155, 55 + scrollLimit + scrollPath[scrollIndex], 3);
            screenGraphics.drawImage(bannerBg, 120, 130 + scrollLimit + scrollPath[scrollIndex], 17);
            screenGraphics.drawImage(bannerBg, 120, 200 + scrollLimit + scrollPath[scrollIndex], 17);
            screenGraphics.drawRegion(imageTools, 0, 0, imageTools.getWidth(), imageTools.getHeight() / 4, 0, 120, 85 + scrollLimit + scrollPath[scrollIndex], 17);
            if (gameMode == 0) {
                drawNumber(imageDisappear, 100 - bestScore * 100 / backgroundImage.getHeight(), 130, 110 + scrollLimit + scrollPath[scrollIndex], 16, 0, 1, screenGraphics);
                screenGraphics.drawRegion(imageDisappear, 176, 0, 16, 16, 0, 140, 110 + scrollLimit + scrollPath[scrollIndex], 0);
            } else if (gameMode == 1) {
                drawNumber(imageDisappear, 0, 130, 85 + scrollLimit + scrollPath[scrollIndex] + 25, 16, 0, 1, screenGraphics);
                screenGraphics.drawRegion(imageDisappear, 176, 0, 16, 16, 0, 140, 110 + scrollLimit + scrollPath[scrollIndex], 0);
            }
            if (gameMode == 0) {
                screenGraphics.drawRegion(imageTools, 0, 20, imageTools.getWidth(), imageTools.getHeight() / 4, 0, 96, 145 + scrollLimit + scrollPath[scrollIndex], 17);
                screenGraphics.drawRegion(imageTools, 0, 40, imageTools.getWidth(), imageTools.getHeight() / 4, 0, 96, 171 + scrollLimit + scrollPath[scrollIndex], 17);
            } else if (gameMode == 1) {
                screenGraphics.drawRegion(imageTools, 0, 40, imageTools.getWidth(), imageTools.getHeight() / 4, 0, 96, 171 + scrollLimit + scrollPath[scrollIndex] - 10, 17);
            }
            screenGraphics.drawRegion(imageTools, 0, 60, imageTools.getWidth(), imageTools.getHeight() / 4, 0, 120, 210 + scrollLimit + scrollPath[scrollIndex], 17);
            drawNumberLong(imageDisappear, elapsed, 120, 235 + scrollLimit + scrollPath[scrollIndex], 16, 0, 2, screenGraphics);
            if (gameMode == 0) {
                drawNumber(imageDisappear, Piece.maxCombo / 3, 127, 148 + scrollLimit + scrollPath[scrollIndex], 16, -3, 0, screenGraphics);
                drawNumber(imageDisappear, Piece.removedCount, 127, 175 + scrollLimit + scrollPath[scrollIndex], 16, -3, 0, screenGraphics);
            } else if (gameMode == 1) {
                drawNumber(imageDisappear, Piece.removedCount, 127, 175 + scrollLimit + scrollPath[scrollIndex] - 10, 16, -3, 0, screenGraphics);
            }
            animFrame = ++animFrame > 3 ? 0 : animFrame;
            scrollLimit = (scrollLimit += scrollPosition) > 0 ? 0 : scrollLimit;
            scrollPosition = (scrollPosition += 10) < 60 ? scrollPosition : 60;
            if (scrollLimit == 0) scrollIndex = ++scrollIndex < scrollPath.length ? scrollIndex : scrollPath.length - 1;
        }
        if (buttonImage != null) {
            int mode = gameMode;
            drawHudBar(0);
            ballY2 = (ballY2 -= ballSpeed) < 0 ? 0 : ballY2;
            ballSpeed = (ballSpeed -= 10) < 10 ? 2 : ballSpeed;
        }
    }

    private void drawMainMenu() {
        screenGraphics.setColor(16777215);
        screenGraphics.fillRect(0, 0, 240, 320);
        drawBackground(screenGraphics);
        if (dragging) {
            screenGraphics.drawImage(kuanImage, 120, 160 + scrollLimit + scrollPath[scrollIndex], 3);
            screenGraphics.drawImage(imageBossB, 110, 26 + scrollLimit + scrollPath[scrollIndex], 0);
            floorY = 0;
            screenGraphics.drawRegion(imageBossC, 0, 49, 115, 12, 0, 63, 113 - floorY, 20);
            screenGraphics.drawRegion(imageBossC, 1, 25, 39, 22, 0, 55, 72 - floorY, 20);
            screenGraphics.drawRegion(imageBossC, 1, 61, 39, 23, 0, 55, 200 - floorY - actorState, 20);
            screenGraphics.drawRegion(imageBossC, 37, 0, 45, 24, 0, 130, 45 - floorY, 20);
            paintCursor(screenGraphics);
            paintSoundToggle(screenGraphics);
            paintPauseIcons(screenGraphics);
            if (gridSize == 0) {
                screenGraphics.drawRegion(imageBossC, 7, 90, 20, 19, 0, 48 - arrowOffset, 110 - floorY, 20);
                screenGraphics.drawRegion(imageBossC, 7, 90, 20, 19, 2, 172 + arrowOffset, 110 - floorY, 20);
            } else if (gridSize == 1) {
                screenGraphics.drawRegion(imageBossC, 7, 90, 20, 19, 0, 48 - arrowOffset, 173 - floorY - actorState, 20);
                screenGraphics.drawRegion(imageBossC, 7, 90, 20, 19, 2, 172 + arrowOffset, 173 - floorY - actorState, 20);
            }
            arrowOffset = ++arrowOffset > 1 ? 0 : arrowOffset;
            paintAndHandleArrows(screenGraphics);
            if (hasKey(1)) gridSize = 0;
            if (hasKey(2)) gridSize = 2;
            if (hasKey(65536)) {
                if (imageBossC != null) imageBossC = null;
                dragging = false;
            }
            if (hasKey(131072)) {
                if (imageBossC != null) imageBossC = null;
                dragging = false;
            }
            if (banner != null) {
                screenGraphics.drawRegion(banner, 0, 0, banner.getWidth(), banner.getHeight() / 2, 0, 0, 320 - banner.getHeight() / 2 - 5, 0);
                ballY2 = (ballY2 -= ballSpeed) < 0 ? 0 : ballY2;
                ballSpeed = (ballSpeed -= 10) < 10 ? 2 : ballSpeed;
            }
        } else if (dropping) {
            if (kuanImage != null) {
                screenGraphics.drawImage(kuanImage, 120, 160 + scrollLimit + scrollPath[scrollIndex], 3);
                screenGraphics.drawImage(imageBossB, 110, 26 + scrollLimit + scrollPath[scrollIndex], 0);
                floorY = 0;
                screenGraphics.drawRegion(helpImage, 0, 0, 33, 19, 0, 138, 45 + scrollLimit + scrollPath[scrollIndex], 20);
                scrollLimit = (scrollLimit += scrollPosition) > 0 ? 0 : scrollLimit;
                scrollPosition = (scrollPosition += 10) < 60 ? scrollPosition : 60;
                if (scrollLimit == 0)
                    scrollIndex = ++scrollIndex < scrollPath.length ? scrollIndex : scrollPath.length - 1;
            }
            if (gridHeight < 82) {
                screenGraphics.drawImage(goImage, 177, 245 + bobFrame, 0);
                bobFrame = ++bobFrame < 3 ? bobFrame : 0;
            }
            shakeOffset = 0;
            // eight visible text lines, scrolled by gridHeight
            for (int i = 0; i < 8; i++) {
                drawText(frameData2[17 + gridHeight + i], screenGraphics, 120, 90 + i * rowSpacing - shakeOffset, 110, 2, 16777215);
            }
            if (hasKey(1048576) || hasKey(2)) gridHeight = ++gridHeight > 82 ? 82 : gridHeight;
            if (hasKey(1)) gridHeight = --gridHeight < 0 ? 0 : gridHeight;
            if (banner != null) {
                screenGraphics.drawRegion(banner, 0, banner.getHeight() / 2, banner.getWidth(), banner.getHeight() / 2, 0, 240 - banner.getWidth(), 320 - banner.getHeight() / 2 - 5, 0);
                ballY2 = (ballY2 -= ballSpeed) < 0 ? 0 : ballY2;
                ballSpeed = (ballSpeed -= 10) < 10 ? 2 : ballSpeed;
            }
            if (hasKey(131072)) {
                if (goImage != null) goImage = null;
                dropping = false;
                gridHeight = 0;
            }
        } else if (extrasOpen) {
            stepTransition(120, 160, dialogBg.getWidth(), dialogBg.getHeight());
            if (animating) {
                screenGraphics.drawRegion(avatarImage, 25, 17, 100, 23, 0, 110, 160, 3);
                screenGraphics.drawRegion(avatarImage, 171, 19, 13, 22, 0, 170, 160, 3);
            }
            if (banner != null) {
                screenGraphics.drawRegion(banner, 0, 0, banner.getWidth(), banner.getHeight() / 2, 0, 0, 320 - banner.getHeight() / 2 - 5, 0);
                screenGraphics.drawRegion(banner, 0, banner.getHeight() / 2, banner.getWidth(), banner.getHeight() / 2, 0, 240 - banner.getWidth(), 320 - banner.getHeight() / 2 - 5, 0);
            }
            if (hasKey(65536)) {
                restart();
                releaseImages();
                unloadLevelImages();
                continueRequested = true;
                setGameState(90);
            }
            if (hasKey(131072)) {
                extrasOpen = false;
                if (avatarImage != null) avatarImage = null;
            }
        } else {
            if (kuanImage != null) {
                screenGraphics.drawImage(kuanImage, 120, 160 + scrollLimit + scrollPath[scrollIndex], 3);
                screenGraphics.drawImage(imageBossB, 110, 26 + scrollLimit + scrollPath[scrollIndex], 0);
                screenGraphics.drawImage(imageSprite, 155, 55 + scrollLimit + scrollPath[scrollIndex], 3);
                screenGraphics.drawImage(imageSpiteC, 70 - imageCount2, 108 + ballX2 * 35 + scrollLimit + scrollPath[scrollIndex], 17);
                screenGraphics.drawRegion(imageSpiteC, 0, 0, imageSpiteC.getWidth(), imageSpiteC.getHeight(), 2, 173 + imageCount2, 108 + ballX2 * 35 + scrollLimit + scrollPath[scrollIndex], 17);
                imageCount2 = ++imageCount2 > 3 ? 0 : imageCount2;
                for (int i = 0; i < 4; i++) {
                    screenGraphics.drawRegion(imageWinLost, 0, i * (imageWinLost.getHeight() / 4), imageWinLost.getWidth(), imageWinLost.getHeight() / 4, 0, 80, 105 + i * 35 + scrollLimit + scrollPath[scrollIndex], 0);
                }
                scrollLimit = (scrollLimit += scrollPosition) > 0 ? 0 : scrollLimit;
                scrollPosition = (scrollPosition += 10) < 60 ? scrollPosition : 60;
                if (scrollLimit == 0)
                    scrollIndex = ++scrollIndex < scrollPath.length ? scrollIndex : scrollPath.length - 1;
            }
            if (banner != null) {
                screenGraphics.drawRegion(banner, 0, 0, banner.getWidth(), banner.getHeight() / 2, 0, 0, 320 - banner.getHeight() / 2 - 5, 0);
                screenGraphics.drawRegion(banner, 0, banner.getHeight() / 2, banner.getWidth(), banner.getHeight() / 2, 0, 240 - banner.getWidth(), 320 - banner.getHeight() / 2 - 5, 0);
                ballY2 = (ballY2 -= ballSpeed) < 0 ? 0 : ballY2;
                ballSpeed = (ballSpeed -= 10) < 10 ? 2 : ballSpeed;
            }
            // input is only taken once the slide-in animation has finished
            if (scrollIndex == scrollPath.length - 1) {
                if (hasKey(1) || hasKey(64)) {
                    ballX2 = --ballX2 < 0 ? 0 : ballX2;
                }
                if (hasKey(2) || hasKey(4096)) {
                    ballX2 = ++ballX2 < 4 ? ballX2 : 3;
                }
                if (hasKey(1048576) || hasKey(65536)) {
                    switch (ballX2) {
                        case 0:
                            if (hudLeft.isRunning()) hudLeft.stop();
                            if (clockTimer.isRunning()) clockTimer.stop();
                            stopMusic();
                            if (gameMode == 1) {
                                playMusic(5, -1);
                            } else {
                                playMusic(7, -1);
                            }
                            setGameState(10);
                            break;
                        case 1:
                            if (goImage == null) goImage = createImageSafe("/gs_go.png");
                            dropping = true;
                            break;
                        case 2:
                            if (imageBossC == null) imageBossC = createImageSafe("/shezhilingjian.png");
                            dragging = true;
                            break;
                        case 3:
                            extrasOpen = true;
                            if (avatarImage == null) avatarImage = createImageSafe("/jiashuyouxi.png");
                            break;
                    }
                }
                if (hasKey(131072)) {
                    resetMenuState();
                    if (hudLeft.isRunning()) hudLeft.stop();
                    if (clockTimer.isRunning()) clockTimer.stop();
                    stopMusic();
                    if (gameMode == 1) {
                        playMusic(5, -1);
                    } else {
                        playMusic(7, -1);
                    }
                    setGameState(10);
                    if (imageBossC != null) imageBossC = null;
                    if (avatarImage != null) avatarImage = null;
                }
            }
        }
    }

    private static void resetMenuState() {
        scrollLimit = -320;
        scrollIndex = 0;
        scrollPosition = 0;
        ballY2 = 50;
        ballSpeed = 20;
        dragging = false;
        dropping = false;
        extrasOpen = false;
    }

    private void drawRevealTransition() {
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        if (revealH == backdrop.getHeight() && revealW == backdrop.getWidth() && hitX == dropOffsets.length - 1 && hitY == dropOffsets.length - 1) {
            screenGraphics.drawImage(backdrop, 120, 160, 3);
        } else {
            screenGraphics.drawImage(Timer.scaleImage(backdrop, revealW + dropOffsets[hitY], revealH + dropSpeeds[hitX]), 120, 160, 3);
        }
        if (backdrop.getWidth() > backdrop.getHeight()) {
            revealW = (revealW += 50 * (backdrop.getWidth() / backdrop.getHeight())) < backdrop.getWidth() ? revealW : backdrop.getWidth();
            revealH = (revealH += 50) < backdrop.getHeight() ? revealH : backdrop.getHeight();
        } else {
            revealW = (revealW += 50) < backdrop.getWidth() ? revealW : backdrop.getWidth();
            revealH = (revealH += 50 * (backdrop.getHeight() / backdrop.getWidth())) < backdrop.getHeight() ? revealH : backdrop.getHeight();
        }
        if (difficulty >= backdrop.getWidth()) {
            difficulty = backdrop.getWidth();
            hitY = ++hitY < dropSpeeds.length ? hitY : dropSpeeds.length - 1;
        }
        if (revealH >= backdrop.getHeight()) {
            revealH = backdrop.getHeight();
            hitX = ++hitX < dropOffsets.length ? hitX : dropOffsets.length - 1;
        }
        screenGraphics.drawRegion(banner, 0, 0, banner.getWidth(), banner.getHeight() / 2, 0, 0, 320 - banner.getHeight() / 2 - 5, 0);
        if (hasKey(65536)) {
            if (gameMode == 1) {
                if (Piece.removedCount > flashOffsets[4]) flashOffsets[4] = Piece.removedCount;
                // sort the table in descending order
                for (int i = 0; i < flashOffsets.length; i++) {
                    for (int j = 0; j < flashOffsets.length - 1; j++) {
                        if (flashOffsets[j] < flashOffsets[j + 1]) {
                            int tmp = flashOffsets[j];
                            flashOffsets[j] = flashOffsets[j + 1];
                            flashOffsets[j + 1] = tmp;
                        }
                    }
                }
            }
            saveData();
            setGameState(107);
            if (banner != null) banner = null;
            if (backdrop != null) backdrop = null;
            difficulty = 1;
        }
    }

    private static void updateState() {
        confirmFlag = true;
        confirmFlag = false;
        if (Piece.scored) blinkPhase = ++blinkPhase < 2 ? blinkPhase : 0;
        else Piece.scored = false;
        if (currentScreen == 10) {
            if (bestScore >= backgroundImage.getHeight() && (cursorX != -1 && cursorX != 1 && cursorX != 2 && cursorX != 3)) {
                if (cursorX == 0 || (cursorX == -2)) {
                    if (flashTimer == 0 && (flashTimer != -1 && flashTimer != 1)) {
                        if (gameMode == 1) {
                            setGameState(112);
                        } else {
                            setGameState(93);
                        }
                    }
                }
            }
            if (scrollX >= backgroundImage.getHeight() && (cursorX != 1 && cursorX != 2 && cursorX != 3)) {
                if (cursorX == 0 || (cursorX == -2)) {
                    if (flashTimer == 0 && (flashTimer != -1)) setGameState(92);
                }
            }
        }
        switch (baseScore) {
            case 0:
                screenGraphics.drawImage(hudImages[1], 0, 0, 0);
                screenGraphics.drawRegion(hintNumImage, 30, 0, 10, 10, 0, 210, 28, 0);
                drawNumber(hintNumImage, credits, 220, 28, 10, 1, 0, screenGraphics);
                drawNumberLong(hudImages[2], elapsed, 170, 18, 10, 0, 1, screenGraphics);
                if (currentScreen == 10 || (currentScreen == 113)) {
                    if (bestScore > backgroundImage.getHeight() - backgroundImage.getHeight() / 4) animateScene(200);
                }
                break;
            case 1:
                screenGraphics.drawImage(hudImages[1], 0, 0, 0);
                screenGraphics.drawRegion(hintNumImage, 30, 0, 10, 10, 0, 210, 28, 0);
                drawNumber(hintNumImage, credits, 220, 28, 10, 1, 0, screenGraphics);
                drawNumberLong(hudImages[2], elapsed, 170, 18, 10, 0, 1, screenGraphics);
                if (currentScreen == 10 || (currentScreen == 113)) {
                    if (bestScore > backgroundImage.getHeight() - backgroundImage.getHeight() / 4) animateScene(200);
                }
                break;
            case 2:
                screenGraphics.drawImage(hudImages[1], 0, 0, 0);
                screenGraphics.drawRegion(hintNumImage, 30, 0, 10, 10, 0, 210, 28, 0);
                drawNumber(hintNumImage, credits, 220, 28, 10, 1, 0, screenGraphics);
                drawNumberLong(hudImages[2], elapsed, 170, 18, 10, 0, 1, screenGraphics);
                if (currentScreen == 10 || (currentScreen == 113)) {
                    if (bestScore > backgroundImage.getHeight() - backgroundImage.getHeight() / 4) animateScene(200);
                }
                break;
            case 3:
                screenGraphics.drawImage(hudImages[1], 0, 0, 0);
                screenGraphics.drawRegion(hintNumImage, 30, 0, 10, 10, 0, 210, 28, 0);
                drawNumber(hintNumImage, credits, 220, 28, 10, 1, 0, screenGraphics);
                drawNumberLong(hudImages[2], elapsed, 170, 18, 10, 0, 1, screenGraphics);
                if (currentScreen == 10 || (currentScreen == 113)) {
                    if (bestScore > backgroundImage.getHeight() - backgroundImage.getHeight() / 4) animateScene(200);
                }
                break;
        }
    }

    private static void drawBackgroundTiles() {
        screenGraphics.drawImage(bgTiles[0], 0, 0, 0);
        screenGraphics.drawRegion(bgTiles[0], 0, 0, bgTiles[0].getWidth(), bgTiles[0].getHeight(), 2, 240 - bgTiles[0].getWidth(), 0, 0);
        screenGraphics.drawRegion(bgTiles[0], 0, 0, bgTiles[0].getWidth(), bgTiles[0].getHeight(), 1, 0, 320 - bgTiles[0].getHeight(), 0);
        screenGraphics.drawRegion(bgTiles[0], 0, 0, bgTiles[0].getWidth(), bgTiles[0].getHeight(), 3, 240 - bgTiles[0].getWidth(), 320 - bgTiles[0].getHeight(), 0);
        for (int i = 0; i < 4; i++) {
            screenGraphics.drawImage(bgTiles[1], 40 + i * 40, 0, 0);
            screenGraphics.drawRegion(bgTiles[1], 0, 0, bgTiles[1].getWidth(), bgTiles[1].getHeight(), 3, 40 + i * 40, 300, 0);
        }
        for (int i = 0; i < 7; i++) {
            screenGraphics.drawRegion(bgTiles[1], 0, 0, bgTiles[1].getWidth(), bgTiles[1].getHeight(), 5, 220, 20 + i * 40, 0);
            screenGraphics.drawRegion(bgTiles[1], 0, 0, bgTiles[1].getWidth(), bgTiles[1].getHeight(), 6, 0, 20 + i * 40, 0);
        }
    }

    private static void animateScene(int duration) {
        cursorX = -2;
        screenGraphics.setColor(16711680);
        switch (animStage) {
            case 0:
                drawBackgroundTiles();
                break;
            case 1:
                break;
            case 2:
                drawBackgroundTiles();
                break;
            case 3:
                break;
        }
        if (System.currentTimeMillis() - lastFrameTime >= 200) {
            animStage = ++animStage > 3 ? 0 : animStage;
            lastFrameTime = System.currentTimeMillis();
        }
    }
}
