import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    static final int CAPACITY;
    public static Sprite[] sprites;
    static TileMap[] stages;
    static byte[][][] frameData;
    static int tick;
    static int timer;
    static int counterB;
    static int[] pressedKeys;
    static int bestScore;
    static int cursorY2;
    static int scrollX;
    static boolean exitRequested;
    static int levelIndex;
    static final short[][][] levelData2;
    static int frameBusy;
    private static boolean interactive;
    private static int[] flashOffsets;
    private static Image imageBomb;
    private static Image kuanImage;
    private static Image imageBossB;
    private static Image imageBossC;
    private Image avatarImage;
    private static Image buttonSheet;
    private static Image imageFlowerB;
    private static Image rankFontImage;
    private static Image aboutTextImage;
    private static Image helpImage;
    private static Image imageFlowerG;
    private static int freezeTimer;
    private boolean inSubMenu;
    private byte keyMode;
    private static Image[] actorImagesA;
    private static Image[] actorImagesB;
    private static Image mainPointImage;
    private static byte actorKind;
    private static int[][] levelSpawnPoints;
    private static int[][] levelWallPoints;
    private static int menuAnim;
    private static boolean hitFlash;
    private static boolean blink;
    private static boolean navUpFired;
    private static boolean hurt;
    private short shakeOffset;
    private static short floorY;
    private boolean actorVisible;
    private int actorState;
    private static byte gridSize;
    private byte actorFacing;
    private static int arrowOffset;
    private static int gridHeight;
    private int rowSpacing;
    private static Image antImage;
    private static int antOffsetX;
    private static int antSpeed;
    private static int[] antOffsets;
    private static int antFrameIndex;
    static int currentScreen;
    static Graphics screenGraphics;
    static int menuKind;
    private static Image goImage;
    static int gameMode;
    private static int columnIndex;
    private static byte pendingTransition;
    private static boolean moveFlag;
    private static Image bgImageC;
    static boolean paused;
    static int lastState;
    static int baseScore;
    private static Image[] timeImages;
    private static byte[][][] frameData2;
    private int bobFrame;
    private static int cursorIndex;
    static int countA;

    private void paintLoading(Graphics g) {
        drawBackground(screenGraphics);
        if (freezeTimer >= bgImageC.getHeight()) {
            int i;
            drawHudBar(0);
            screenGraphics.drawImage(imageBomb, 156, 265, 0);
            if (blink || hitFlash || navUpFired || hurt) {
                g.drawImage(Timer.tint(imageFlowerG), 240 - imageFlowerG.getWidth() - 2, (320 - imageFlowerG.getHeight() >> 1) + 15, 0);
            } else {
                g.drawImage(imageFlowerG, 240 - imageFlowerG.getWidth() - 2, (320 - imageFlowerG.getHeight() >> 1) + 15, 0);
            }
            // the five entries rotate around a ring of 15 positions
            for (i = 0; i < 5; i++) {
                g.drawImage(actorImagesA[i], levelSpawnPoints[(i * 3 + menuAnim) % 15][0], levelSpawnPoints[(i * 3 + menuAnim) % 15][1] + 15, 0);
            }
            if (!blink && !hitFlash && !navUpFired && !hurt) {
                g.drawRegion(mainPointImage, 0, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 0, 175, 120 - actorKind + 15, 0);
                g.drawRegion(mainPointImage, 0, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 1, 175, 175 + actorKind + 15, 0);
            }
            actorKind = actorKind++ > 2 ? (byte) 0 : actorKind;
            if (!inSubMenu) {
                if (navUpFired) {
                    menuAnim = --menuAnim < 0 ? 14 : menuAnim;
                    navUpFired = false;
                } else if (hurt) {
                    menuAnim = ++menuAnim > 14 ? 0 : menuAnim;
                    hurt = false;
                }
                if (hitFlash) {
                    menuAnim = --menuAnim < 0 ? 14 : menuAnim;
                    hitFlash = false;
                    navUpFired = true;
                } else if (blink) {
                    menuAnim = ++menuAnim > 14 ? 0 : menuAnim;
                    blink = false;
                    hurt = true;
                } else if (hasKey(1) || hasKey(64)) {
                    menuAnim = ++menuAnim > 14 ? 0 : menuAnim;
                    columnIndex = ++columnIndex > 4 ? 0 : columnIndex;
                    blink = true;
                    moveFlag = true;
                } else if (hasKey(2) || hasKey(4096)) {
                    menuAnim = --menuAnim < 0 ? 14 : menuAnim;
                    columnIndex = --columnIndex < 0 ? 4 : columnIndex;
                    hitFlash = true;
                    moveFlag = true;
                }
                if ((menuAnim == 0 || menuAnim == 3 || menuAnim == 6 || menuAnim == 9 || menuAnim == 12)
                        && (hasKey(65536) || hasKey(1048576) || hasKey(512))) {
                    switch (menuAnim) {
                        case 0:
                            setGameState(104);
                            break;
                        case 3:
                            inSubMenu = true;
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
                    if (menuAnim != 3 && actorImagesA != null) {
                        for (i = 0; i < 5; i++) {
                            actorImagesA[i] = null;
                        }
                        actorImagesA = null;
                    }
                }
                if (hasKey(131072)) {
                    try {
                        Main.app.platformRequest("http://portal.example/go/more");
                        Main.app.destroyApp(true);
                    } catch (Exception e) {
                    }
                }
            } else {
                fillScreen(screenGraphics, 0, 0, 240, 320, -2130706433);
                if (keyMode == 0) {
                    g.drawImage(avatarImage, 12, 113, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(buttonSheet, 45, 162, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(buttonSheet, 0, 0, 20, 19, 2, 90, 162, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(avatarImage, 12, 113, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(buttonSheet, 118, 162, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(buttonSheet, 0, 0, 20, 19, 2, 165, 162, Graphics.TOP | Graphics.LEFT);
                }
                drawHudBar(2);
                if (hasKey(4) || hasKey(256)) {
                    keyMode = 0;
                } else if (hasKey(8) || hasKey(1024)) {
                    keyMode = 1;
                }
                if (hasKey(65536)) {
                    if (keyMode == 0) {
                        System.gc();
                        countA = 0;
                        paused = false;
                        stopMusic();
                        setGameState(250);
                    } else {
                        inSubMenu = false;
                    }
                } else if (hasKey(131072)) {
                    inSubMenu = false;
                }
            }
            pendingTransition = 1;
            return;
        }
    }

    private void paintMainMenu(Graphics g) {
        int i;
        drawBackground(screenGraphics);
        drawHudBar(2);
        if (blink || hitFlash) {
            g.drawImage(Timer.tint(imageFlowerG), 240 - imageFlowerG.getWidth() - 2, (320 - imageFlowerG.getHeight() >> 1) + 15, 0);
        } else {
            g.drawImage(imageFlowerG, 240 - imageFlowerG.getWidth() - 2, (320 - imageFlowerG.getHeight() >> 1) + 15, 0);
        }
        for (i = 0; i < 3; i++) {
            g.drawImage(actorImagesB[i], levelWallPoints[(i * 3 + menuAnim) % 9][0], levelWallPoints[(i * 3 + menuAnim) % 9][1] + 15, 0);
        }
        if (navUpFired) {
            menuAnim = --menuAnim < 0 ? 8 : menuAnim;
            navUpFired = false;
            System.out.println("mainMenuIndexArray==" + menuAnim);
        } else if (hurt) {
            menuAnim = ++menuAnim > 8 ? 0 : menuAnim;
            hurt = false;
        }
        if (hitFlash) {
            menuAnim = --menuAnim < 0 ? 8 : menuAnim;
            hitFlash = false;
            navUpFired = true;
        } else if (blink) {
            menuAnim = ++menuAnim > 8 ? 0 : menuAnim;
            blink = false;
            hurt = true;
        } else if (hasKey(1) || hasKey(64)) {
            g.drawRegion(mainPointImage, mainPointImage.getWidth() >> 1, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 1, 175, 175 + actorKind + 15, 0);
            menuAnim = ++menuAnim > 8 ? 0 : menuAnim;
            blink = true;
        } else if (hasKey(2) || hasKey(4096)) {
            g.drawRegion(mainPointImage, mainPointImage.getWidth() >> 1, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 1, 175, 175 + actorKind + 15, 0);
            menuAnim = --menuAnim < 0 ? 8 : menuAnim;
            hitFlash = true;
        }

        if (!blink && !hitFlash && !navUpFired && !hurt) {
            g.drawRegion(mainPointImage, 0, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 0, 175, 120 - actorKind + 15, 0);
            g.drawRegion(mainPointImage, 0, 0, mainPointImage.getWidth() >> 1, mainPointImage.getHeight(), 1, 175, 175 + actorKind + 15, 0);
        }
        actorKind = actorKind++ > 2 ? (byte) 0 : actorKind;
        if ((menuAnim == 0 || menuAnim == 3 || menuAnim == 6)
                && (hasKey(65536) || hasKey(1048576))) {
            switch (menuAnim) {
                case 0:
                    gameMode = 2;
                    baseScore = 0;
                    levelIndex = 0;
                    lastState = 0;
                    setGameState(9);
                    break;
                case 3:
                    gameMode = 0;
                    menuKind = 0;
                    setGameState(110);
                    break;
                case 6:
                    gameMode = 1;
                    setGameState(105);
                    break;
            }
            releaseStrings();
        }
        if (hasKey(131072)) {
            setGameState(7);
        }
    }

    private void paintLevelSelect(Graphics g) {
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawBackground(screenGraphics);
        paintHeader(g);
        screenGraphics.setClip(45, 86, 150, 158);
        if (gridHeight < 82) {
            g.drawImage(goImage, 187, 230 + bobFrame, 0);
            bobFrame = ++bobFrame < 3 ? bobFrame : 0;
        }
        for (int i = 0; i < 8; i++) {
            drawText(frameData2[17 + gridHeight + i],
                    screenGraphics, 120, 90 + i * rowSpacing - shakeOffset, 150, 2, 16777215);
        }
        if (hasKey(1048576) || hasKey(2) || hasKey(4096)) {
            gridHeight = ++gridHeight > 82 ? 82 : gridHeight;
        }
        if (hasKey(1) || hasKey(64)) {
            gridHeight = --gridHeight < 0 ? 0 : gridHeight;
        }
        if (hasKey(131072)) {
            if (goImage != null) {
                goImage = null;
            }
            resetInput2();
            unloadAnt();
            setGameState(7);
            gridHeight = 0;
        }
    }

    private void paintHeader(Graphics g) {
        if (shakeOffset > 0) {
            shakeOffset -= 100;
            if (shakeOffset <= 0) {
                shakeOffset = 0;
            }
        }
        shakeOffset = 0;
        drawHudBar(1);
        screenGraphics.drawImage(kuanImage, 120, 160, 3);
        screenGraphics.drawImage(imageBossB, 110, 26, 0);
        if (currentScreen == 6) {
            g.drawImage(aboutTextImage, 132, 43 - shakeOffset, Graphics.TOP | Graphics.LEFT);
            paintAnt(g);
        }
        if (currentScreen == 22) {
            g.drawImage(helpImage, 120, 46 - shakeOffset, Graphics.TOP | Graphics.LEFT);
            paintAnt(g);
        }
    }

    private static void paintCursor(Graphics g) {
        g.drawRegion(imageBossC, 90, 8, 25, 33, 0, 65 + cursorIndex * 22, 100 - floorY,
                Graphics.TOP | Graphics.LEFT);
    }

    private void paintSoundToggle(Graphics g) {
        if (gridSize == 2) {
            actorVisible = !actorVisible;
            if (actorVisible) {
                g.drawRegion(imageBossC, 67, 69, 25, 33, 0, 144, 225 - floorY - actorState,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(imageBossC, 67, 69, 25, 33, 0, 146, 225 - floorY - actorState,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawRegion(imageBossC, 67, 69, 25, 33, 0, 145, 225 - floorY - actorState,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.drawRegion(imageBossC, 93, 69, 25, 33, 0, 90, 225 - floorY - actorState,
                Graphics.TOP | Graphics.LEFT);
    }

    private void paintPauseIcons(Graphics g) {
        if (gridSize == 2) {
            if (actorFacing == 0) {
                g.drawRegion(imageBossC, 7, 90, 20, 19, 0, 70, 235 - floorY - actorState,
                        Graphics.TOP | Graphics.LEFT);
                g.drawRegion(imageBossC, 7, 90, 20, 19, 2, 115, 235 - floorY - actorState,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(imageBossC, 7, 90, 20, 19, 0, 125, 235 - floorY - actorState,
                        Graphics.TOP | Graphics.LEFT);
                g.drawRegion(imageBossC, 7, 90, 20, 19, 2, 170, 235 - floorY - actorState,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void paintAndHandleArrows(Graphics g) {
        switch (gridSize) {
            case 0:
                if (cursorIndex == 0) {
                    g.drawRegion(imageBossC, 0, 4, 11, 15, 0, 175, 122 - floorY,
                            Graphics.TOP | Graphics.LEFT);
                } else if (cursorIndex == 4) {
                    g.drawRegion(imageBossC, 0, 4, 11, 15, 2, 53, 122 - floorY,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawRegion(imageBossC, 0, 4, 11, 15, 0, 175, 122 - floorY,
                            Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(imageBossC, 0, 4, 11, 15, 2, 53, 122 - floorY,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (hasKey(4)) {
                    if (--cursorIndex > 0) {
                        paused = true;
                        g.drawRegion(imageBossC, 13, 2, 16, 19, 2, 50, 120 - floorY, Graphics.TOP | Graphics.LEFT);
                        stopMusic();
                        if (currentScreen == 11 && gameMode == 1) {
                            playMusic(5, -1);
                        } else if (currentScreen == 11) {
                            playMusic(7, -1);
                        } else {
                            playMusic(1, -1);
                        }
                    } else {
                        cursorIndex = 0;
                        stopMusic();
                        paused = false;
                    }
                }
                if (hasKey(8)) {
                    paused = true;
                    if (++cursorIndex > 4) {
                        cursorIndex = 4;
                    } else {
                        g.drawRegion(imageBossC, 13, 2, 16, 19, 0, 172, 121 - floorY, Graphics.TOP | Graphics.LEFT);
                        stopMusic();
                        if (currentScreen == 11 && gameMode == 1) {
                            playMusic(5, -1);
                        } else if (currentScreen == 11) {
                            playMusic(7, -1);
                        } else {
                            playMusic(1, -1);
                        }
                    }
                }
                break;

            case 1:
                if (countA == 0) {
                    g.drawRegion(imageBossC, 0, 4, 11, 15, 0, 175, 175 - floorY,
                            Graphics.TOP | Graphics.LEFT);
                } else if (countA == 4) {
                    g.drawRegion(imageBossC, 0, 4, 11, 15, 2, 53, 175 - floorY,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawRegion(imageBossC, 0, 4, 11, 15, 0, 175, 175 - floorY,
                            Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(imageBossC, 0, 4, 11, 15, 2, 53, 175 - floorY,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (hasKey(4)) {
                    if (--countA > 0) {
                        g.drawRegion(imageBossC, 13, 2, 16, 19, 2, 50, 175 - floorY, Graphics.TOP | Graphics.LEFT);
                        System.gc();
                    } else {
                        countA = 0;
                    }
                }
                if (hasKey(8)) {
                    if (++countA > 4) {
                        countA = 4;
                    } else {
                        g.drawRegion(imageBossC, 13, 2, 16, 19, 0, 172, 175 - floorY, Graphics.TOP | Graphics.LEFT);
                        System.gc();
                    }
                }
                break;
            case 2:
                if (hasKey(4)) {
                    actorFacing = 0;
                }
                if (hasKey(8)) {
                    actorFacing = 1;
                }
                if (hasKey(1048576)) {
                    if (actorFacing == 1) {
                        interactive = true;
                        vibrateFor(500);
                    } else {
                        interactive = false;
                    }
                }
                break;
        }
    }

    private void paintOptionsScreen(Graphics g) {
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawBackground(screenGraphics);
        if (floorY > 0) {
            floorY -= 100;
            if (floorY <= 0) {
                floorY = 0;
            }
        }
        floorY = 0;
        screenGraphics.drawImage(kuanImage, 120, 160, 3);
        screenGraphics.drawImage(imageBossB, 110, 26, 0);

        g.drawRegion(imageBossC, 0, 49, 115, 12, 0, 63, 113 - floorY, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(imageBossC, 1, 25, 39, 22, 0, 55, 72 - floorY, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(imageBossC, 1, 61, 39, 23, 0, 55, 200 - floorY - actorState, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(imageBossC, 37, 0, 45, 24, 0, 130, 45 - floorY, Graphics.TOP | Graphics.LEFT);
        paintCursor(g);
        paintSoundToggle(g);
        paintPauseIcons(g);
        paintAndHandleArrows(g);
        paintAnt(g);
        if (floorY == 0) {
            drawHudBar(0);
        }

        if (hasKey(65536)) {
            unloadAnt();
            setGameState(7);
        }
        if (hasKey(1)) {
            gridSize = 0;
        }
        if (hasKey(2)) {
            gridSize = 2;
        }
        if (gridSize == 0) {
            g.drawRegion(imageBossC, 7, 90, 20, 19, 0, 48 - arrowOffset, 110 - floorY, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(imageBossC, 7, 90, 20, 19, 2, 172 + arrowOffset, 110 - floorY, Graphics.TOP | Graphics.LEFT);
        } else if (gridSize == 1) {
            g.drawRegion(imageBossC, 7, 90, 20, 19, 0, 48 - arrowOffset, 173 - floorY, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(imageBossC, 7, 90, 20, 19, 2, 172 + arrowOffset, 173 - floorY, Graphics.TOP | Graphics.LEFT);
        }
        arrowOffset = ++arrowOffset > 1 ? 0 : arrowOffset;
    }

    private void paintCreditsScreen(Graphics g) {
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawBackground(screenGraphics);
        paintHeader(g);
        if (gridHeight < 82) {
            g.drawImage(goImage, 177, 245 + bobFrame, 0);
            bobFrame = ++bobFrame < 3 ? bobFrame : 0;
        }
        for (int i = 0; i < 7; i++) {
            drawText(frameData2[17 + gridHeight + i],
                    screenGraphics, 123, 90 + i * rowSpacing - shakeOffset, 110, 2, 16777215);
        }
        if (hasKey(1048576) || hasKey(2) || hasKey(4096)) {
            gridHeight = ++gridHeight > 82 ? 82 : gridHeight;
        }
        if (hasKey(1) || hasKey(64)) {
            gridHeight = --gridHeight < 0 ? 0 : gridHeight;
        }
        if (hasKey(131072)) {
            unloadAnt();
            setGameState(7);
        }
    }

    private void paintSplashTimeout(Graphics g) {
        clearScreen(g, 0);
        if (hasKey(65536)) {
            exitRequested = true;
        }
        if (hasKey(131072)) {
            resetInput2();
            setGameState(7);
        }
    }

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

    private void paintScores(Graphics g) {
        if (shakeOffset > 0) {
            shakeOffset -= 100;
            if (shakeOffset <= 0) {
                shakeOffset = 0;
            }
        }
        shakeOffset = 0;
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawBackground(screenGraphics);
        screenGraphics.drawImage(kuanImage, 120, 160, 3);
        screenGraphics.drawImage(imageBossB, 110, 26, 0);
        g.drawRegion(imageFlowerB, 0, 0, 38, 22, 0, 61, 90 - shakeOffset, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(imageFlowerB, 38, 0, 38, 22, 0, 142, 90 - shakeOffset, Graphics.TOP | Graphics.LEFT);
        g.drawImage(rankFontImage, 121, 43 - shakeOffset, Graphics.TOP | Graphics.LEFT);
        paintAnt(g);
        drawHudBar(1);
        for (int i = 1; i < 4; i++) {
            screenGraphics.drawRegion(timeImages[0],
                    0 + i * timeImages[0].getWidth() / 11, 0, timeImages[0].getWidth() / 11, timeImages[0].getHeight(), 0, 73,
                    100 + i * (timeImages[0].getHeight() + 10) - shakeOffset, 0);
        }
        for (int i = 0; i < 3; i++) {
            screenGraphics.drawString(flashOffsets[i] + "", 150, 100 + i * 20 + 25 - shakeOffset, 0);
        }
        if (hasKey(131072)) {
            unloadAnt();
            setGameState(7);
        }
    }
}
