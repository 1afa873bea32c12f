import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   static final int CAPACITY;
   public static Sprite[] sprites;
   static TileMap[] stages;
   static int tick;
   static boolean exitRequested;
   static int levelIndex;
   static Timer clockTimer;
   static final short[][][] levelData2;
   private static Image headMainImage;
   static int levelNumber;
   private static Image aboutImage;
   private static Image bgImageB;
   private static Image dialogBg;
   private static int revealW;
   private static int revealH;
   private static int hitX;
   private static int hitY;
   private static int[] dropOffsets;
   private static int[] dropSpeeds;
   private static boolean animating;
   private static int bossX;
   private static int blinkCount;
   private static long bossTime;
   private static int blinkState;
   private static int bossDamage;
   private static int bossCooldown;
   private Image avatarImage;
   private static Image buttonSheet;
   private static Image imageFlowerF;
   private static int bgLayer0Offset;
   private static int bgLayer1Offset;
   private static int bgLayer2Offset;
   private static int bgLayer3Offset;
   private static int bgLayer4Offset;
   private static int bgLayer0Step;
   private static int bgLayer1Step;
   private static int bgLayer2Step;
   private static int bgLayer3Step;
   private static int bgLayer4Step;
   private static int freezeTimer;
   private static int penaltyTimer;
   private static int flashOffset;
   private static int flashStep;
   private static boolean flashPeak;
   private static boolean blinkReady;
   private static long lastCursorToggle;
   private static boolean cursorVisible;
   private static int blinkCounter;
   private static boolean[] keyPressed;
   private static double angleCos;
   private static double angleSin;
   private static byte[] keyState;
   private static Image[] actorImagesA;
   private static Image[] actorImagesB;
   private static Image mainPointImage;
   private static short floorY;
   private static int actionTimer;
   static int currentScreen;
   static Graphics screenGraphics;
   static int gameMode;
   private static Image bgImage;
   private static Image[] animFrames2;
   private static Image[] animFramesB;
   private static boolean animFlagA;
   private static boolean animFlagB;
   private static long animTimeA;
   private static long animDelayA;
   private static long animTimeB;
   private static long animDelayB;
   private static boolean animFlagC;
   private static boolean animFlagD;
   private static long animTimeC;
   private static long animDelayC;
   private static int[] animSequence;
   private static int animSequenceIndex;
   private static int[] animBounds;
   private static boolean sceneFading;
   private static int effectX;
   private static int effectY;
   private static int effectTime;
   private static int effectCount;
   private static int effectSpeed;
   private static int[] effectOffsets;
   private static int effectIndex;
   private static int animFrameB;
   private static int animFrameA;
   private static Image bgImage2;
   private static Image anyKeyImage;
   private static Image fadeImage;
   private static Image[] bgImages;
   private static Image bgImageC;
   private static Image[] cloudImages;
   private static Image imageTextA;
   static int baseScore;
   private static byte[][][] textBitmaps;
   private static int displayScoreA;
   private static int displayScoreB;

   // Draws the decimal digits of value from a horizontal digit strip; align 0 = left, 1 = right, 2 = centred.
   private static void drawNumber(Image digits, int value, int x, int y, int digitWidth, int spacing, int align, Graphics g) {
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
         for(int index = text.length() - 1; index >= 0; --index) {
            x -= digitWidth;
            int digit = text.charAt(index) - 48;
            g.setClip(x, y, digitWidth, height);
            g.drawImage(digits, x + digit * -digitWidth, y, 0);
            x -= spacing;
         }
      } else if (align == 2) {
         int cursor = x - text.length() * digitWidth / 2;

         for(int index = 0; index < text.length(); ++index) {
            int digit = text.charAt(index) - 48;
            g.setClip(cursor, y, digitWidth, height);
            g.drawImage(digits, cursor + digit * -digitWidth, y, 0);
            cursor += digitWidth + spacing;
         }
      }

      g.setClip(0, 0, 240, 320);
   }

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

   private static void clearScreen(Graphics g, int color) {
      g.setColor(color == 0 ? 0 : 16777215);
      g.fillRect(0, 0, 240, 320);
   }

   private static void drawBlinkingIcon(int x, int y, int count) {
      screenGraphics.drawRegion(headMainImage, 0, 0, 70, 63, 0, x - 20, y, 0);
      if (animating) {
         if (blinkState == 1) {
            screenGraphics.drawRegion(headMainImage, 70, 45, 9, 16, 0, x + 30 - 20, y + 45, 0);
         }

         final int blinkLimit = count;
         count = 50;
         if (System.currentTimeMillis() - bossTime >= (long) count) {
            if (blinkCount < blinkLimit) {
               ++blinkCount;
               blinkState = ++blinkState > 1 ? 0 : blinkState;
            } else {
               blinkState = 1;
            }

            bossTime = System.currentTimeMillis();
         }
      }

   }

   private static void resetTransition() {
      revealW = 1;
      revealH = 1;
      hitX = 0;
      hitY = 0;
      animating = false;
      bossX = 0;
   }

   // Grows the dialog background step by step until it reaches the target size.
   private static void stepTransition(int x, int y, int targetW, int targetH) {
      if (revealH == dialogBg.getHeight() && revealW == dialogBg.getWidth() && hitX == dropOffsets.length - 1 && hitY == dropOffsets.length - 1) {
         screenGraphics.drawImage(dialogBg, 120, y, 3);
      } else {
         screenGraphics.drawImage(Timer.resize(dialogBg, revealW + dropOffsets[hitY], revealH + dropSpeeds[hitX]), 120, y, 3);
      }

      if (targetW > targetH) {
         revealW = (revealW += 50 * (targetW / targetH)) < targetW ? revealW : targetW;
         revealH = (revealH += 50) < targetH ? revealH : targetH;
      } else {
         revealW = (revealW += 50) < targetW ? revealW : targetW;
         revealH = (revealH += 50 * (targetH / targetW)) < targetH ? revealH : targetH;
      }

      if (revealW >= targetW) {
         revealW = targetW;
         hitY = ++hitY < dropSpeeds.length ? hitY : dropSpeeds.length - 1;
      }

      if (revealH >= targetH) {
         revealH = targetH;
         hitX = ++hitX < dropOffsets.length ? hitX : dropOffsets.length - 1;
      }

      if (hitX == dropOffsets.length - 1 && hitY == dropOffsets.length - 1) {
         animating = true;
      } else {
         animating = false;
      }

   }

   private void drawMenu(Graphics g, int nextScreen) {
      if (currentScreen == 90) {
         g.setColor(13561855);
         g.fillRect(0, 0, 240, 320);
      } else {
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);
      }

      drawBackground(screenGraphics);
      if (currentScreen != 9) {
         if (imageFlowerF != null) {
            int left = 240 - imageFlowerF.getWidth() >> 1;
            // scrolling strip drawn twice for a seamless loop
            screenGraphics.setClip(left + 6, 166, 175, 14);
            screenGraphics.drawRegion(imageFlowerF, 2, 25, 180, 12, 0, left + 6 + bossDamage - 180 - 4, 166, 0);
            screenGraphics.drawRegion(imageFlowerF, 2, 25, 180, 12, 0, left + 6 + bossDamage - 4, 166, 0);
            bossDamage = (bossDamage += 15) > 180 ? 0 : bossDamage;
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.drawRegion(imageFlowerF, 0, 0, imageFlowerF.getWidth(), 24, 0, left, 160, 0);
            drawOutlinedTile(textBitmaps[16], screenGraphics, 75, 190, 200, 0, 16777215, 0);
            drawValue(actionTimer, screenGraphics, 115, 190, 0);
            drawOutlinedTile(textBitmaps[12], screenGraphics, 150, 190, 200, 0, 16777215, 0);
         }
      } else {
         if (gameMode == 1) {
            drawOutlinedTile(textBitmaps[28], screenGraphics, 120, 110, 200, 2, 16777215, 0);
         } else if (gameMode == 2) {
            drawOutlinedTile(textBitmaps[27], screenGraphics, 120, 110, 200, 2, 16777215, 0);
         } else {
            displayScoreA = baseScore + 1;
            displayScoreB = levelIndex + 1;
            if (gameMode != 2) {
               drawNumber(imageTextA, displayScoreA, 90, 50, imageTextA.getWidth() / 11, 0, 1, screenGraphics);
               screenGraphics.drawRegion(imageTextA, 10 * (imageTextA.getWidth() / 11), 0, imageTextA.getWidth() / 11, imageTextA.getHeight(), 0, 120, 60, 3);
               drawNumber(imageTextA, displayScoreB, 150, 50, imageTextA.getWidth() / 11, 0, 0, screenGraphics);
            }

            drawOutlinedTile(textBitmaps[17 + bossCooldown], screenGraphics, 120, 140, 200, 2, 16777215, 0);
         }

         drawOutlinedTile(textBitmaps[16], screenGraphics, 75, 305, 200, 0, 16777215, 0);
         drawValue(actionTimer, screenGraphics, 115, 305, 0);
         drawOutlinedTile(textBitmaps[12], screenGraphics, 150, 305, 200, 0, 16777215, 0);
      }

      if (nextScreen == 100) {
         if (aboutImage != null) {
            aboutImage = null;
         }

         if (bgImageB != null) {
            bgImageB = null;
         }
      }

   }

   private static void drawBackground(Graphics g) {
      g.drawImage(bgImage2, 0, 0, 0);
      g.drawImage(bgImages[0], 0, 320 - bgImages[0].getHeight() - bgLayer0Offset, 0);
      g.drawImage(bgImages[1], 90, 250 - bgLayer1Offset, 0);
      angleSin = (angleSin -= 5.0D) > 360.0D ? 0.0D : angleSin;
      g.drawImage(bgImages[2], 0, 0 + bgLayer2Offset, 0);
      g.drawImage(bgImages[3], 130, 35 + bgLayer3Offset, 0);
      g.drawImage(bgImages[4], 12, 95 + bgLayer4Offset, 0);
      angleCos = (angleCos += 2.0D) > 360.0D ? 0.0D : angleCos;
      long delay;
      if (currentScreen == 7 || currentScreen == 104 || currentScreen == 102) {
         delay = animDelayC;
         g.drawRegion(animFrames2[3], 0 + animSequence[animSequenceIndex] * (animFrames2[3].getWidth() / 2), 0, animFrames2[3].getWidth() / 2, animFrames2[3].getHeight(), 0, 205 + effectX, 150 + effectY + effectCount, 3);
         if (System.currentTimeMillis() - animTimeC >= delay) {
            if (animSequenceIndex == animSequence.length - 1) {
               animSequenceIndex = 0;
               animTimeC = System.currentTimeMillis();
               animDelayC = (long)(RandomUtil.nextInRange(2, 15) * 1000);
            } else {
               animSequenceIndex = ++animSequenceIndex > animSequence.length - 1 ? animSequence.length - 1 : animSequenceIndex;
            }
         }

         g.drawImage(bgImage, 120 + effectX, 160 + effectY + effectCount, 3);
         g.drawRegion(animFrames2[2], 0 + 0 * (animFrames2[2].getWidth() / 3), 0, animFrames2[2].getWidth() / 3, animFrames2[2].getHeight(), 0, 115 + effectX, 180 + effectY + effectCount, 3);
         g.drawRegion(animFrames2[1], 0 + animFrameA * (animFrames2[1].getWidth() / 4), 0, animFrames2[1].getWidth() / 4, animFrames2[1].getHeight(), 0, 117 + effectX, 158 + effectY + effectCount, 3);
         // play frames forward to 3, then back to 1, then wait a random delay
         if (animFlagC) {
            if (animFlagD) {
               if ((animFrameA = --animFrameA <= 0 ? 1 : animFrameA) == 1) {
                  animFlagD = false;
                  animFlagC = false;
                  animDelayB = (long)(RandomUtil.nextInRange(2, 10) * 1000);
               }
            } else {
               animFrameA = ++animFrameA > 3 ? 3 : animFrameA;
            }

            if (animFrameA == 3) {
               animFlagD = true;
            }
         }

         delay = animDelayB;
         if (System.currentTimeMillis() - animTimeB >= delay) {
            animFlagC = true;
            animTimeB = System.currentTimeMillis();
         }

         g.drawRegion(animFrames2[0], 0 + animFrameB * (animFrames2[0].getWidth() / 3), 0, animFrames2[0].getWidth() / 3, animFrames2[0].getHeight(), 0, 65 + effectX, 185 + effectY + effectCount, 3);
         if (animFlagA) {
            if (animFlagB) {
               if ((animFrameB = --animFrameB < 0 ? 0 : animFrameB) == 0) {
                  animFlagB = false;
                  animFlagA = false;
                  animDelayA = (long)(RandomUtil.nextInRange(2, 10) * 1000);
               }
            } else {
               animFrameB = ++animFrameB > 2 ? 2 : animFrameB;
            }

            if (animFrameB == 2) {
               animFlagB = true;
            }
         }

         delay = animDelayA;
         if (System.currentTimeMillis() - animTimeA >= delay) {
            animFlagA = true;
            animTimeA = System.currentTimeMillis();
         }

         g.drawRegion(animFramesB[0], 50, 0, 25, animFramesB[0].getHeight(), 0, 75 + effectX, 195 + effectY + effectCount, 0);
         g.drawRegion(animFramesB[1], 94, 0, 47, animFramesB[1].getHeight(), 0, 107 + effectX, 180 + effectY + effectCount, 0);
         g.drawRegion(animFramesB[2], 32, 0, 32, animFramesB[2].getHeight(), 0, 178 + effectX, 195 + effectY + effectCount, 0);
         if (currentScreen == 102) {
            effectCount = (effectCount += effectSpeed) > 0 ? 0 : effectCount;
            effectSpeed = (effectSpeed -= 2) < 2 ? 2 : effectSpeed;
            if (effectCount >= 0) {
               effectCount += effectOffsets[effectIndex];
               effectIndex = ++effectIndex > effectOffsets.length - 1 ? effectOffsets.length - 1 : effectIndex;
            }
         }

         if (sceneFading) {
            effectX = (effectX -= effectTime) < animBounds[0] ? animBounds[0] : effectX;
            effectY = (effectY += effectTime) > animBounds[1] ? animBounds[1] : effectY;
            effectTime = (effectTime += 2) > 8 ? 4 : effectTime;
            if (effectX <= animBounds[0] && effectY >= animBounds[1]) {
               sceneFading = false;
            }
         }
      }

      if (currentScreen != 90 && currentScreen != 102 && currentScreen != 100 && !sceneFading) {
         g.drawRegion(bgImageC, 0, 0, bgImageC.getWidth(), freezeTimer, 0, 240 - bgImageC.getWidth(), 0, 0);
         freezeTimer = (freezeTimer += penaltyTimer) > bgImageC.getHeight() ? bgImageC.getHeight() : freezeTimer;
         penaltyTimer = (penaltyTimer += 10) > 80 ? 80 : penaltyTimer;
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

   private static void drawFadeScreen(Graphics g) {
      drawBackground(g);
      fillScreen(screenGraphics, 0, 0, 240, 320, 16777215);
      screenGraphics.drawImage(fadeImage, 120, 320 - fadeImage.getHeight(), 17);
      if (effectIndex == effectOffsets.length - 1) {
         g = screenGraphics;
         Image source = fadeImage;
         int brightness = flashOffset;
         double factor = 1.0D;
         int width = source.getWidth();
         int height = source.getHeight();
         int[] pixels = Timer.getPixels(source);

         // brighten every pixel by the current flash offset, clamped to 0..255
         for(int row = 0; row < height; ++row) {
            for(int col = 0; col < width; ++col) {
               int pixel;
               int alpha = (pixel = pixels[row * width + col]) >> 24;
               int red = pixel >> 16 & 255;
               int green = pixel >> 8 & 255;
               int blue = pixel & 255;
               red = (int)((double)red + factor * (double)brightness);
               green = (int)((double)green + factor * (double)brightness);
               blue = (int)((double)blue + factor * (double)brightness);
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

         g.drawImage(Timer.createImage(pixels, width, height), 120, 320 - fadeImage.getHeight(), 17);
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
         if (System.currentTimeMillis() - lastCursorToggle >= interval) {
            ++blinkCounter;
            cursorVisible = !cursorVisible;
            lastCursorToggle = System.currentTimeMillis();
         }

         if (cursorVisible) {
            screenGraphics.drawImage(anyKeyImage, 120, 200, 17);
         }

         if (blinkCounter >= 2 && (hasKey(1048576) || hasKey(65536)) && flashOffset == 0 && effectIndex == effectOffsets.length - 1) {
            sceneFading = true;
            freezeTimer = 0;
            if (fadeImage != null) {
               fadeImage = null;
            }

            if (anyKeyImage != null) {
               anyKeyImage = null;
            }

            System.gc();
            resetInput2();
            setGameState(7);
         }
      }

   }

   private static void resetInput2() {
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
      floorY = 266;
   }

   private void releaseImages2() {
      if (avatarImage != null) {
         avatarImage = null;
      }

      if (buttonSheet != null) {
         buttonSheet = null;
      }

      System.gc();
   }

   private static void releaseStrings() {
      if (actorImagesB != null) {
         for(int index = 0; index < 3; ++index) {
            actorImagesB[index] = null;
         }

         actorImagesB = null;
      }

   }

   private static void loadImages() {
      if (actorImagesA == null) {
         actorImagesA = new Image[5];

         for(int index = 0; index < actorImagesA.length; ++index) {
            actorImagesA[index] = createImageSafe((new StringBuffer()).append("/mainStr_").append(index).append(".png").toString());
         }
      }

      if (mainPointImage == null) {
         mainPointImage = createImageSafe("/mainPoint.png");
      }

   }

}
