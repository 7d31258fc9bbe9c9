/*
 * Records screen size and runtime details in static fields when a canvas is constructed, so other
 * code can read them without holding the instance. The constructor stores the width and height and
 * derives the last valid pixel coordinates. It then reads three system properties to set the
 * platform, CLDC and MIDP codes; until a ScreenCanvas is built, the getters return the initial
 * values. The class also keeps three shared text strings behind static accessors, and its paint
 * draws nothing.
 */
package braretia.util;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScreenCanvas extends Canvas {

  public static final int MODE_DEFAULT = 0;
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  public static final int MODE_3 = 3;
  public static final int MODE_4 = 4;
  public static final int MODE_5 = 5;
  public static final int MODE_6 = 6;
  public static final int MODE_7 = 7;
  public static final int MODE_8 = 8;
  public static final int MODE_9 = 9;
  public static final int MODE_10 = 10;
  public static final int MODE_11 = 11;
  public static final int MODE_12 = 12;
  public static final int MODE_13 = 13;
  public static final int MODE_14 = 14;
  public static final int MODE_15 = 15;
  public static final int MODE_UNKNOWN = 99;

  public static final int PLATFORM_NOKIA = 10;
  public static final int CLDC_1_1_LEVEL = 11;


  public static final int PLATFORM_NOKIA_ALT = 10;
  public static final int MIDP_2_LEVEL = 20;

  /**
   * Before detection these hold 99, 10 and 10; detection only raises cldcLevel and midpLevel to
   * their constants, never lowers them.
   */
  private static int platformCode = MODE_UNKNOWN;
  private static int cldcLevel = CLDC_1_1_LEVEL - 1;
  private static int midpLevel = MIDP_2_LEVEL - 10;

  private static int screenWidth;
  private static int screenHeight;

  private static int maxX;
  private static int maxY;

  private static String firstText;
  private static String secondText;
  private static String thirdText;

  public ScreenCanvas() {
    screenWidth = getWidth();
    screenHeight = getHeight();

    // The largest drawable coordinate is one less than the size; for example, a 176-pixel width
    // gives maxX 175.
    maxX = screenWidth - 1;
    maxY = screenHeight - 1;

    initPlatform();
  }

  public static int getMaxX() {
    return maxX;
  }

  public static int getMaxY() {
    return maxY;
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  public static int getScreenHeight() {
    return screenHeight;
  }

  protected void paint(Graphics g) {
  }

  protected void showNotify() {
  }

  protected void hideNotify() {
  }

  private void initPlatform() {
    String s = System.getProperty("microedition.platform");
    // Lowercased so the substring checks ignore case. An unset property counts as empty.
    s = s == null ? "" : s.toLowerCase();
    platformCode = detectPlatformCode(s);

    String cfg = System.getProperty("microedition.configuration");
    cfg = cfg == null ? "" : cfg.toLowerCase();
    // Substring match on the lowercased value: "CLDC-1.1" matches, while "CLDC-1.0" leaves
    // cldcLevel at 10.
    if (cfg.indexOf("cldc-1.1") != -1) {
      cldcLevel = CLDC_1_1_LEVEL;
    }

    String prof = System.getProperty("microedition.profiles");
    prof = prof == null ? "" : prof.toLowerCase();
    // Any MIDP 2.x entry such as "MIDP-2.0" contains "midp-2" and sets midpLevel to 20.
    if (prof.indexOf("midp-2") != -1) {
      midpLevel = MIDP_2_LEVEL;
    }
  }

  public static int getPlatformCode() {
    return platformCode;
  }

  public static int getCldcLevel() {
    return cldcLevel;
  }

  public static int getMidpLevel() {
    return midpLevel;
  }

  private int detectPlatformCode(String platform) {
    // The first matching vendor substring wins and yields 10 or 14; anything else, including an
    // empty string, yields MODE_UNKNOWN.
    if (platform.indexOf("nokia") != -1) {
      return PLATFORM_NOKIA_ALT;
    }
    else if (platform.indexOf("sony") != -1) {
      return 14;
    }
    return MODE_UNKNOWN;
  }

  public static String getDefaultTicket() {
    return "010101010101";
  }

  public static void setFirstText(String text) {
    ScreenCanvas.firstText = text;
  }

  public static String getFirstText() {
    return firstText;
  }

  public static void setSecondText(String text) {
    ScreenCanvas.secondText = text;
  }

  public static String getSecondText() {
    return secondText;
  }

  public static void setThirdText(String text) {
    ScreenCanvas.thirdText = text;
  }

  public static String getThirdText() {
    return thirdText;
  }
}
