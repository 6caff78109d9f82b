import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

  public static byte gameState;

  private static short spriteFrames[][][];

  public static byte cursor;

  public static byte configId;

  public static StringBuffer logBuffer;

  public static int lastCheck;

  public static byte inventory[];

  public static byte itemKinds[];

  public static int itemUnitCosts[];

  public static int itemPercents[];

  public static byte bonusBuffer[];

  public static short cells[];

  public static int highScores[];

  public static byte anim;

  public static byte stage;

  public static short counter;

  public static int bestStreak;

  public static byte[][] keyNames;

  public static void drawStatus(Graphics g) {
    // Draws nothing unless keyA equals the hash of strings[4] minus checkSeed.
    if (keyA != (hashString(strings[4])) - checkSeed) {
      return;
    }
    g.setColor(0xffffff);
    g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
    Utils.fillGradient(g, 0, 0, Engine.screenWidth, Engine.scaleY(gold), 0x596677, 0x476f65, (byte) 2);
    short text = 0;
    // A resultType of 0 selects the green accent and text 62; any other value selects red and text
    // 61.
    if (0 == resultType) {
      accentColor2 = 0x589732;
      text = 62;
    } else {
      accentColor2 = 0xde0000;
      text = 61;
    }
    damage = text;
    // classId is reused below as a small pixel offset for each element, not as a class id.
    classId = 0;
    int FRAME_X = 0;
    int FRAME_Y = Engine.scaleY(gold + gridY);
    int FRAME_WIDTH = Engine.screenWidth;
    int FRAME_HEIGHT = Engine.scaleY(cellSize2) + classId;
    g.setColor(accentColor2);
    g.fillRect(FRAME_X, FRAME_Y, FRAME_WIDTH, FRAME_HEIGHT);
    classId = 2;
    Engine.drawText(g, 7, 60, Engine.screenWidth / 2, Engine.scaleY(gold + gridY) + classId, 2);
    // underline below the title
    FRAME_WIDTH = Engine.textWidth(7, 60);
    FRAME_HEIGHT = 2;
    FRAME_X = Engine.screenWidth - FRAME_WIDTH >> 1;
    FRAME_Y = Engine.scaleY(gold + gridY) + Engine.fontHeight(7) + classId;
    g.setColor(0xffffff);
    g.fillRect(FRAME_X, FRAME_Y, FRAME_WIDTH, FRAME_HEIGHT);
    g.setColor(0);
    g.drawRect(FRAME_X, FRAME_Y, FRAME_WIDTH, FRAME_HEIGHT);
    classId = 1;
    // Config 15 shows titleText directly; other configs show text id 2048 plus the config id.
    if (15 == getConfigId()) {
      Engine.drawString(g, 6, titleText, Engine.screenWidth / 2, Engine.scaleY(gold + gridY) + 3 * Utils.lineHeight / 2 + classId, 2);
    } else {
      Engine.drawText(g, 6, 2048 + getConfigId(), Engine.screenWidth / 2, Engine.scaleY(gold + gridY) + 3 * Utils.lineHeight / 2 + classId, 2);
    }
    Engine.drawText(g, 6, 64, Engine.screenWidth / 2, Engine.scaleY(gold + gridY) + 5 * Utils.lineHeight / 2 + classId, 2);
    Engine.drawText(g, 6, 114, Engine.screenWidth / 2, Engine.scaleY(gold + gridY) + 7 * Utils.lineHeight / 2 + classId, 2);
    classId = 0;
    FRAME_WIDTH = Engine.screenWidth - 2 * Engine.scaleX(bestStreak);
    FRAME_HEIGHT = Engine.scaleY(listRowsHeight);
    FRAME_X = Engine.scaleX(bestStreak);
    FRAME_Y = Engine.scaleY(listTop) + classId;
    g.setColor(accentColor2);
    g.fillRect(FRAME_X, FRAME_Y, FRAME_WIDTH, FRAME_HEIGHT);
    FRAME_WIDTH = 7;
    classId = 3;
    Engine.drawText(g, FRAME_WIDTH, damage, Engine.screenWidth / 2, Engine.scaleY(listTop) + classId, 2);
    classId = 0;
    Engine.drawText(g, 6, 65, Engine.screenWidth / 2, Engine.scaleY(listTop + listRowsHeight) + Utils.lineHeight / 4 + classId, 2);
    Engine.drawSprite(g, 89, 0, Engine.screenWidth >> 1, Engine.scaleY(combo), 24);
    Engine.drawSprite(g, 89, 1, Engine.screenWidth >> 1, Engine.scaleY(combo), 20);
    classId = 1;
    // The figure shown is baseCost plus the high score for the current anim slot.
    Engine.drawString(g, 7, new StringBuffer().append(Engine.getText(55)).append(baseCost + highScores[anim]).toString(), Engine.screenWidth >> 1, Engine.scaleY(combo) + classId, 2);
    g.setColor(0x9dae84);
    g.fillRect(0, Engine.scaleY(gold + gridY + cellSize2 + bottomPad) - 4, Engine.screenWidth, 2);
  }

  public static short extraItems[];

  public static int creditCount;

  public static int debitCount;

  public static int rewardPoints;

  public static short power;

  /**
   * Lists the cart rows and sums their totals. power adds each item's bonus once, ignoring
   * quantity. rewardPoints adds unit cost times quantity, so the pair {3, 2} at cost 50 prints "2x
   * $50" and adds 100.
   */
  public static void drawSummary(Graphics g) {
    power = 0;
    rewardPoints = 0;
    creditCount = 0;
    debitCount = Engine.screenWidth - Engine.spriteWidth(94);
    // Each missing count2 step lowers the panel 19 px. count2 = 1 gives 135 + 38 minus the sprite
    // height.
    panelY = 135 + 19 * (3 - count2) - Engine.spriteHeight(94);
    Engine.drawSprite(g, 94, 0, debitCount, panelY, 20);
    // buffer holds (item id, quantity) pairs; an id of -1 marks an empty slot, which is skipped
    // and takes no row.
    for (byte bonusItems = 0; bonusItems < buffer.length; bonusItems += 2) {
      if (buffer[bonusItems] != -1) {
        // logBuffer is shared across the whole method, so it must be cleared before each row's
        // text is built.
        logBuffer.setLength(0);
        power += bonusBuffer[buffer[bonusItems]];
        rewardPoints += itemUnitCosts[buffer[bonusItems]] * buffer[bonusItems + 1];
        if (1 < buffer[bonusItems + 1]) {
          logBuffer.append(buffer[bonusItems + 1]);
          logBuffer.append("x $");
          logBuffer.append(itemUnitCosts[buffer[bonusItems]]);
        } else {
          logBuffer.append("$");
          logBuffer.append(itemUnitCosts[buffer[bonusItems]]);
        }
        // Row y is 49 + (icon height + 2) * row, so buffer and extraItems rows stack in one
        // column.
        Engine.drawString(g, 6, logBuffer.toString(), Engine.screenWidth - 8, 49 + (Engine.spriteHeight(86) + 2) * creditCount, 1);
        Engine.drawSprite(g, 86, buffer[bonusItems], (Engine.screenWidth - 8) - Engine.stringWidth(6, logBuffer.toString()), 48 + ((Engine.spriteHeight(86) + 2) * creditCount), 24);
        // Frames of sprite 95 come in pairs per item: even frames for buffer entries, odd frames
        // (id * 2 + 1) for extraItems.
        Engine.drawSprite(g, 95, (buffer[bonusItems]) * 2, debitCount + keyNames[buffer[bonusItems]][0], panelY + keyNames[buffer[bonusItems]][1], 20);
        ++creditCount;
      }
    }
    if (extraItems != null) {
      // extraItems pairs have no -1 check, so every pair is drawn.
      for (int bonusItems = 0; bonusItems < extraItems.length; bonusItems += 2) {
        logBuffer.setLength(0);
        power += bonusBuffer[extraItems[bonusItems]];
        rewardPoints += itemUnitCosts[extraItems[bonusItems]] * extraItems[bonusItems + 1];
        if (1 < extraItems[bonusItems + 1]) {
          logBuffer.append(extraItems[bonusItems + 1]);
          logBuffer.append("x $");
          logBuffer.append(itemUnitCosts[extraItems[bonusItems]]);
        } else {
          logBuffer.append("$");
          logBuffer.append(itemUnitCosts[extraItems[bonusItems]]);
        }
        Engine.drawString(g, 6, logBuffer.toString(), Engine.screenWidth - 8, 49 + (Engine.spriteHeight(86) + 2) * creditCount, 1);
        Engine.drawSprite(g, 86, extraItems[bonusItems], (Engine.screenWidth - 8) - Engine.stringWidth(6, logBuffer.toString()), 48 + ((Engine.spriteHeight(86) + 2) * creditCount), 24);
        Engine.drawSprite(g, 95, (extraItems[bonusItems]) * 2 + 1, debitCount + keyNames[extraItems[bonusItems]][0], panelY + keyNames[extraItems[bonusItems]][1], 20);
        ++creditCount;
      }
    }
    logBuffer.setLength(0);
    logBuffer.append(power);
    logBuffer.append("%");
    Engine.drawSprite(g, 88, 0, 3, 40, 36);
    Engine.drawString(g, 6, logBuffer.toString(), Engine.spriteHeight(88) + 5, 40, 256);
    Engine.drawSprite(g, 89, 1, Engine.screenWidth - 3, 45, 40);
    Engine.drawSprite(g, 89, 0, (Engine.screenWidth - 3) - Engine.spriteWidth(89), 45, 40);
    logBuffer.setLength(0);
    logBuffer.append("$");
    logBuffer.append(rewardPoints);
    Engine.drawString(g, 7, logBuffer.toString(), Engine.screenWidth - 8, 27, 769);
  }

  public static byte count2;

  public static short cartItems[];

  /**
   * In gameState 0 a cash header is drawn first, and the list is pushed down by its height plus 2.
   */
  public static void drawShopList(Graphics g, int x, int y, int width) {
    int cursorY = y;
    if (gameState == 0) {
      Engine.drawSprite(g, 89, 1, Engine.screenWidth - 3, cursorY, 24);
      Engine.drawSprite(g, 89, 0, (Engine.screenWidth - 3) - Engine.spriteWidth(89), cursorY, 24);
      Engine.drawSprite(g, 86, 9, (Engine.screenWidth - Engine.spriteWidth(89) * 2) - 5, cursorY + 3, 24);
      Engine.drawString(g, 7, new StringBuffer().append("$").append(cashBalance).toString(), Engine.screenWidth - 8, cursorY + 1, 1);
      cursorY += Engine.spriteHeight(89) + 2;
    }
    // Each row is one icon height plus 2 px tall, one row per inventory entry.
    listHeight = (Engine.spriteHeight(86) + 2) * inventory.length;
    g.setColor(0);
    g.drawLine(x - 1, cursorY, x - 1, cursorY + listHeight);
    g.drawLine(x - 1, cursorY + listHeight + 1, x + width, cursorY + listHeight + 1);
    g.setColor(0xffffff);
    g.drawRect(x, cursorY, width, listHeight);
    g.drawLine(x + width / 2 + 1, cursorY, x + width / 2 + 1, cursorY + listHeight);
    for (byte item = 0; item < inventory.length; ++item) {
      int icon = 87;
      // Kind 7 uses sprite sheet 86 for both icons in the row; every other kind uses sheet 87.
      if (itemKinds[item] == 7) {
        icon = 86;
      }
      Engine.drawSprite(g, icon, inventory[item], x + 3, cursorY + (Engine.spriteHeight(86) + 2) * item + 2, 20);
      Engine.drawSprite(g, icon, itemKinds[item], x + 23, cursorY + (Engine.spriteHeight(86) + 2) * item + 1, 20);
      // Separators go only between rows, so none is drawn under the last one.
      if (item < inventory.length - 1) {
        g.drawLine(x + 1, cursorY + (Engine.spriteHeight(86) + 2) * (item + 1), x + width, cursorY + (Engine.spriteHeight(86) + 2) * (item + 1));
      }
    }
  }

  /**
   * combo is the fill colour of the inner box. The box is inset 3 px left and 4 px top, and shrunk
   * by 14 and 8 px.
   */
  public static void drawFrame(Graphics g, int x, int y, int item, int cartItems, int combo) {
    int xA = x;
    int yA = y;
    int lenghtBoxIcon = item;
    int h1 = cartItems;
    g.setColor(0);
    g.drawRect(xA - 1, yA + 2, lenghtBoxIcon - 1, h1 - 2);
    g.setColor(0xffffff);
    g.fillRect(xA, yA, lenghtBoxIcon, h1);
    g.setColor(combo);
    xA += 3;
    yA += 4;
    lenghtBoxIcon -= 14;
    h1 -= 8;
    g.fillRect(xA, yA, lenghtBoxIcon, h1);
    drawPanelContent(g, xA, yA + 22);
    Engine.drawText(g, 6, 68, xA + 4, yA + 2, 0);
    Engine.drawSpriteAt(g, 92, 0, 0, y + 22);
    Engine.drawSprite(g, 93, 0, Engine.screenWidth + 15, y + 61, 24);
  }

  public static void drawChart(Graphics g, int x, int y, int item, int cartItems) {
    int xA = x;
    int yA = y;
    int lenghtBoxIcon = item;
    int h1 = cartItems;
    g.setColor(0);
    g.drawRect(xA - 1, yA + 2, lenghtBoxIcon - 1, h1 - 2);
    g.setColor(0xffffff);
    g.fillRect(xA, yA, lenghtBoxIcon, h1);
    g.setColor(0xdbdeea);
    g.drawLine(xA, yA + 19, xA + lenghtBoxIcon, yA + 19);
    // Grid lines are 20 px apart, and each item takes two of these rows (40 px), one for its name
    // and one for its percent.
    for (int models = yA + 39; models < yA + h1; models += 20) {
      g.drawLine(xA, models, xA + lenghtBoxIcon, models);
    }
    int numbers = Engine.screenWidth / 2 + xA + 2;
    Engine.drawText(g, 6, 118, numbers, yA + 4, 770);
    g.setColor(0x9d9d94);
    g.drawLine(numbers - Engine.textWidth(6, 118) / 2 - 2, yA + Engine.fontHeight(6) + 4,
            numbers + Engine.textWidth(6, 118) / 2 + 2, yA + Engine.fontHeight(6) + 4);

    g.setColor(0x4a506d);
    g.fillArc(xA + 7, yA + 43, 11, 11, 0, 360);
    g.fillArc(xA + 7, yA + 105, 11, 11, 0, 360);
    for (int models = 0; models < inventory.length; models++) {
      Engine.drawSprite(g, 86, inventory[models], (Engine.screenWidth / 2) - Engine.textWidth(6, cells[inventory[models]]) / 2 + 7 - xA, yA + 23 + (models * 40), 20);
      Engine.drawText(g, 6, cells[inventory[models]], Engine.screenWidth / 2 + Engine.spriteWidth(86) + 9 - xA, yA + 23 + (models * 40), 770);
      Engine.drawString(g, 6, new StringBuffer().append("").append(itemPercents[models]).append("%").toString(), Engine.screenWidth / 2 + Engine.spriteWidth(86) + 9 - xA, yA + 23 + 20 + (models * 40), 770);
      int icon = 87;
      if (itemKinds[models] == 7) {
        icon = 86;
      }
      Engine.drawSprite(g, icon, itemKinds[models], Engine.screenWidth / 2 + Engine.stringWidth(6, new StringBuffer().append("").append(itemPercents[models]).append("%").toString()) / 2 + Engine.spriteWidth(86) + 9 - xA, yA + 23 + 20 + (models * 40), 20);
    }
    Engine.drawSpriteAt(g, 92, 0, 0, yA + 22);
    Engine.drawSprite(g, 93, 0, Engine.screenWidth + 15, yA + 61, 24);
  }

  public static short level2, damage;

  public static int accentColor2;
  public static int gap;
  public static int count;
  public static int listHeight;
  public static byte classId;

  public static int bottomMargin;

  public static int minPosition;

  public static int roundCount;

  public static int baseTime;

  public static int listTop;
  public static int spacing;

  public static int panelY;
  public static byte alignment;
  public static int leftMargin;

  public static int eventTimer;
  public static int padding;

  public static int elapsedMillis;

  public static boolean blinkOn;

  public static boolean active2;

  /**
   * Uses the default track length of 120. Does nothing unless keyC matches the hash check.
   */
  public static void startTrack(int startPos, int energy, byte i) {
    if (keyC != (hashString(strings[14])) - checkSeed) {
      return;
    }
    setupTrack(startPos, energy, i, 120);
  }

  public static void setupTrack(int startPos, int energy, byte i, int j) {
    // lastCheck must be reset before setPosition. setPosition runs updateLevel, which may index
    // the route tables at lastCheck.
    lastCheck = 0;
    minPosition = baseTime;
    bottomMargin = startPos;
    padding = j;
    // spacing is a tenth of the track length, e.g. 120 gives 12.
    spacing = padding / 10;
    setPosition(bottomMargin);
    elapsedMillis = energy;
    alignment = i;
    leftMargin = 1000;
    eventTimer = 0;
    roundCount = 0;
    blinkOn = false;
    active2 = false;
  }

  public static void setMoveMode(byte i) {
    alignment = i;
  }

  public static void setMinPosition(int i) {
    minPosition = i;
  }

  public static void setTrackLength(int i) {
    padding = i;
  }

  /**
   * Mode 0 adds to the energy and mode 1 subtracts it, clamped at 0. Any other mode leaves the
   * energy alone but still ticks and advances the route.
   */
  public static void moveBy(int i) {
    if (alignment == 0) {
      elapsedMillis += i;
    } else if (alignment == 1) {
      elapsedMillis -= i;
      if (elapsedMillis < 0) {
        elapsedMillis = 0;
      }
    }
    tick(i);
    advanceRouteIndex();
    if (active2) {
      tickTimer(i);
    }
  }

  public static void shift(int i) {
    // The move is all or nothing. If the new value falls outside levelLimits[0]..190, minPosition
    // or bottomMargin + padding, gap stays put, but updateLevel still runs.
    if ((gap + i) >= (levelLimits[0]) && (gap + i) <= 190
            && (gap + i) >= (minPosition)
            && (gap + i) <= (bottomMargin + padding)) {

      gap += i;
      count = gap;
    }
    updateLevel();
  }

  /**
   * No bounds check here. leftMargin is reset so the jitter countdown in tick restarts.
   */
  public static void setPosition(int i) {
    gap = (i);
    count = (i);
    leftMargin = 1000;
    updateLevel();
  }

  public static int getPosition() {
    if (keyB != (hashString(strings[9]))
            - checkSeed) {
      // Returns 0 instead of the position when the keyB check fails.
      return 0;
    }
    return gap;
  }

  public static int getEnergy() {
    return elapsedMillis;
  }

  public static byte getRouteType() {
    return (fontSize);
  }

  public static short[] levelLimits;

  public static byte level;

  public static int baseCost;

  public static int cashBalance;

  public static short[] buffer;

  public static byte fontSize;

  /**
   * Below levelLimits[0] the type is 3. Otherwise the scan runs from index 2 down to the first
   * limit gap reaches. With limits {40, 80, 120}, a gap of 90 gives type 1. setRouteType is called
   * only when the type changes.
   */
  public static void updateLevel() {
    if (gap < levelLimits[0]) {
      setRouteType((byte) 3);
    } else {
      int idx = 2;

      // The loop always stops by index 0, because gap >= levelLimits[0] here.
      while (idx >= 0) {
        if (gap < levelLimits[idx]) {
          idx--;
        } else if (idx != fontSize) {
          setRouteType((byte) idx);
          break;
        } else {
          break;
        }
      }
    }
  }

  public static void tick(int worldMovement) {
    // At position 0, looping sound 2 is started unless sound 2 or 3 is already playing.
    if (gap == 0) {
      count = 0;
      if (Engine.isSoundPlaying((byte) 2) || Engine.isSoundPlaying((byte) 3)) {
        return;
      }
      Engine.playSound((byte) 2, true, true);
    } else {
      // Every 1000 units of movement, count is set to gap plus a jitter. nextInt() % 3 can be
      // negative, so the jitter is -2..2.
      leftMargin -= worldMovement;
      if (leftMargin <= 0) {
        count = gap + Utils.random.nextInt() % 3;
        leftMargin = 1000;
      }

      // The event countdown is frozen while paused.
      if (!Engine.isPaused()) {
        eventTimer -= worldMovement;
      }
      if (eventTimer <= 0) {
        int delay;
        switch (getRouteType()) {
          case 0:
            Engine.playSound((byte) 1, true, false);
            delay = 600;
            break;
          case 1:
            Engine.playSound((byte) 4, true, false);
            delay = 50;
            break;
          case 2:
            Engine.playSound((byte) 5, true, false);
            delay = 50;
            break;
          // Type 3 returns without rearming, so eventTimer stays <= 0 and this switch runs again
          // on every tick.
          default:
            return;
        }
        eventTimer = delay;
      }
    }
  }

  public static int gold;
  public static int gridY;
  public static int cellSize2;
  public static int bottomPad;
  public static int listRowsHeight;
  public static int combo;

  public static void setRouteType(byte i) {
    // brightness is read from the current type's table before fontSize is overwritten at the end,
    // so this order must stay.
    switch (fontSize) {
      case 0:
        brightness = menuLabels[(lastCheck)][0];
        break;
      case 1:
        brightness = exitTable[(lastCheck)][0];
        break;
      case 2:
        brightness = hazardTable[(lastCheck)][0];
        break;
    }
    switch (i) {
      case 0:
        for (int idx = 0; idx < menuLabels.length; idx++) {
          if (menuLabels[(idx)][0] == brightness) {
            // lastCheck takes the row's first byte value, not idx.
            lastCheck = menuLabels[(idx)][0];
            break;
          }
        }
        break;
      case 1:
        for (int idx = 0; idx < exitTable.length; idx++) {
          if (exitTable[(idx)][0] == brightness) {
            lastCheck = exitTable[(idx)][0];
            break;
          }
        }
        break;
      case 2:
        for (int idx = 0; idx < hazardTable.length; idx++) {
          if (hazardTable[(idx)][0] == brightness) {
            lastCheck = hazardTable[(idx)][0];
            break;
          }
        }
        break;
      case 3:
        lastCheck = brightness;
        break;
    }
    fontSize = i;
  }

  public static void advanceRouteIndex() {
    // Type 3 steps by 4 and wraps at 54; the table types step by 8 and wrap at their table length.
    // For example, a length of 100 takes 96 to 104, which resets to 0.
    lastCheck += ((fontSize != 3) ? 8 : 4);
    if ((fontSize == 0 && lastCheck >= menuLabels.length) || (fontSize == 1 && lastCheck >= exitTable.length)
            || (fontSize == 2 && lastCheck >= hazardTable.length) || (fontSize == 3 && lastCheck >= 54)) {
      lastCheck = 0;
    }
  }

  /**
   * Draws the head row in white, then a fading trail backwards, wrapping from the table end.
   * Brightness drops 3 per pixel (255, 252, ... 3), so the trail is at most 85 pixels.
   */
  public static void drawGreenRoute(Graphics g, int i, int j) {
    int k = 0;
    int l = 0xff;
    g.setColor(0xffffff);
    g.fillRect(j + menuLabels[(lastCheck)][0], i + menuLabels[(lastCheck)][1], 1, 1);
    k = lastCheck - 1;
    while (k > 0) {
      if (l <= 0) {
        break;
      }
      g.setColor(0, l, 0);
      l -= 3;
      g.fillRect(j + menuLabels[(k)][0], i + menuLabels[(k)][1], 1, 1);
      k--;
    }
    k = menuLabels.length - 1;
    while (k > lastCheck) {
      if (l <= 0) {
        break;
      }
      g.setColor(0, l, 0);
      l -= 3;
      g.fillRect(j + menuLabels[(k)][0], i + menuLabels[(k)][1], 1, 1);
      k--;
    }
  }

  /**
   * Same layout as the green route, but the fade steps by 2 (255, 253, ... 1), giving at most 128
   * trail pixels.
   */
  public static void drawRedRoute(Graphics g, int i, int j) {
    int k = 0;
    int l = 255;
    g.setColor(0xffffff);
    g.fillRect(j + hazardTable[lastCheck][0], i + hazardTable[lastCheck][1], 1, 1);
    k = lastCheck - 1;
    while (k > 0) {
      if (l <= 0) {
        break;
      }
      g.setColor(l, 0, 0);
      l -= 2;
      g.fillRect(j + hazardTable[k][0], i + hazardTable[k][1], 1, 1);
      k--;
    }
    k = hazardTable.length - 1;
    while (k > lastCheck) {
      if (l <= 0) {
        break;
      }
      g.setColor(l, 0, 0);
      l -= 2;
      g.fillRect(j + hazardTable[k][0], i + hazardTable[k][1], 1, 1);
      k--;
    }
  }

  public static byte modeFlag;

  public static byte resultType;

  public static String titleText;

  public static byte brightness;

  public static byte[][] menuLabels;

  public static byte[][] exitTable;

  public static byte[][] hazardTable;

  private static String[] strings;

  private static long checkSeed;

  private static int keyA = -779149751;

  private static long keyB = -1938690742;

  private static int keyC = -746064438;

}
