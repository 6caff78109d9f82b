import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    private static short[][][] spriteFrames;
    private static short currentLevel;
    private static byte byteFlag;
    public static short[] buffer;
    public static byte bufLen;
    public static int[][] colMap;
    public static byte byteI;
    public static byte byteJ;
    public static byte byteK;
    public static Vector entries;
    public static GameCanvas instance;
    public static int[] intBuffer;
    public static short[][] frameTable;
    public static byte[] flagBuffer;
    public static byte[] inventory;
    public static byte byteX;
    public static byte byteY;
    public static byte borderStyle;
    public static byte[][] exitTable;
    public static int lastCheck;
    public static byte brightness;
    public static int energy;
    public static byte fontSize;
    public static int elapsedMillis;
    public static int gap;
    public static int count;
    public static StringBuffer debugLog;
    public static int baseline;
    public static int timeLeft;
    public static int pageCount;
    public static boolean blinkOn;
    public static boolean showHud;
    public static boolean active2;
    private static String[] strings;
    private static byte[] checksumBuffer;
    private int paintCount = 0;
    private int frameDelay;
    private long startTime;
    private static long checkSeed;
    private static MIDlet midlet;
    private Image backBuffer;
    private byte headerTag = 2;
    private final byte[] lookupTable = new byte[256];
    private int rc4I;
    private int rc4J;
    private int sha1A;
    private int sha1B;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private long byteCount;
    private int bufferLength;
    private byte[] block;
    private int[] schedule;
    private static int dataCursor;
    private static int expectedHash1;
    private static long checkC;

    public static void drawTrail(Graphics graphics, int y, int x) {
      int red = 255;
      int green = 220;
      graphics.setColor(16777215);
      graphics.fillRect(x + exitTable[lastCheck][0], y + exitTable[lastCheck][1], 1, 1);
      // Fades backward from lastCheck to index 1, then wraps from the table end down to lastCheck
      // + 1. Red drops by 2 and green by 1 per point, so at most 128 points are drawn (red 255
      // down to 1).
      for (int idx = lastCheck - 1; idx > 0; idx--) {
         if (red <= 0 || green <= 0) {
            return;
         }

         graphics.setColor(red, green, 0);
         red -= 2;
         green--;
         graphics.fillRect(x + exitTable[idx][0], y + exitTable[idx][1], 1, 1);
      }

      for (int idx = exitTable.length - 1; idx > lastCheck; idx--) {
         if (red <= 0 || green <= 0) {
            return;
         }

         graphics.setColor(red, green, 0);
         red -= 2;
         green--;
         graphics.fillRect(x + exitTable[idx][0], y + exitTable[idx][1], 1, 1);
      }
   }

   public static void drawMarker(Graphics graphics, int y, int x) {
      int red = 255;
      graphics.setColor(16777215);
      graphics.fillRect(x + lastCheck, y + 12, 1, 1);
      // Red drops by 4, so at most 64 pixels are drawn (red 255 down to 3). The row runs from
      // lastCheck - 1 down to 1, then from 53 back down.
      for (int idx = lastCheck - 1; idx > 0; idx--) {
         if (red <= 0) {
            return;
         }

         graphics.setColor(red, 0, 0);
         red -= 4;
         graphics.fillRect(x + idx, y + 12, 1, 1);
      }

      for (int idx = 53; idx > lastCheck; idx--) {
         if (red <= 0) {
            return;
         }

         graphics.setColor(red, 0, 0);
         red -= 4;
         graphics.fillRect(x + idx, y + 12, 1, 1);
      }
   }

   public static void drawScore(Graphics graphics) {
      // Style 3 has no score style of its own, so it uses style 2.
      if (fontSize != 3) {
         Display2.drawText(graphics, 0 + fontSize, "" + count, 46, Display2.screenHeight - 20, 1);
         Display2.drawFrame(graphics, 42, fontSize, 59, Display2.screenHeight - 4, 40);
      } else {
         Display2.drawText(graphics, 2, "" + count, 46, Display2.screenHeight - 20, 1);
         Display2.drawFrame(graphics, 42, 2, 59, Display2.screenHeight - 4, 40);
      }
   }

   public static void drawTime(Graphics graphics, int totalSeconds) {
      debugLog.setLength(0);
      debugLog.append(totalSeconds / 60);
      // keeps only the last digit of the minutes
      debugLog = debugLog.delete(0, debugLog.length() - 1);
      // For example, 754 seconds shows "2:34". Seconds below 10 get a leading zero, so 65 seconds
      // shows "1:05".
      if (fontSize != 3) {
         Display2.drawText(graphics, 3 + fontSize, debugLog.toString(), 123, Display2.screenHeight - 19, 0);
         Display2.drawText(graphics, 3 + fontSize, ":", 130, Display2.screenHeight - 19, 0);
         Display2.drawText(graphics, 3 + fontSize, "" + (totalSeconds % 60 < 10 ? "0" : "") + totalSeconds % 60, 136, Display2.screenHeight - 19, 0);
      } else {
         Display2.drawText(graphics, 5, debugLog.toString() + ":" + (totalSeconds % 60 < 10 ? "0" : "") + totalSeconds % 60, 154, Display2.screenHeight - 19, 1);
      }
   }

   public static void drawPlayfield(Graphics graphics) {
      if (blinkOn) {
         drawBorder(graphics);
      }

      Display2.drawFrame(graphics, 21, 0, Display2.screenWidth >> 1, Display2.screenHeight, 33);
      drawMode(graphics, energy, 63);
      drawScore(graphics);
      drawTime(graphics, elapsedMillis / 1000);
   }

   public static void drawMode(Graphics graphics, int x, int y) {
      switch (fontSize) {
         case 0:
            drawGreenRoute(graphics, x, y);
            break;
         case 1:
            drawTrail(graphics, x, y);
            break;
         case 2:
            drawRedRoute(graphics, x, y);
            break;
         case 3:
            drawMarker(graphics, x, y);
      }
   }

   public static void drawOptionalChar(Graphics graphics, boolean visible, char c, int index, int slot, int x, int y) {
      Display2.drawIconFrame(graphics, 23, index + 5 * slot, x, y, 3);
      if (visible) {
         Display2.drawKeyLabel(graphics, c, index, slot, x, y);
      }
   }

   public static void drawCheckedChar(Graphics graphics, boolean visible, char c, int index, int slot, int x, int y) {
      Display2.drawFrame(graphics, 23, index + 5 * slot, x, y, 3);
      if (visible) {
         drawChar(graphics, c, index, x, y);
      }
   }

   public static void drawChar(Graphics graphics, char c, int index, int x, int y) {
      Display2.drawText(graphics, 6, String.valueOf(c), x, y, 514);
    }

    public static void drawThreeChars(Graphics graphics, char firstChar, int firstIndex, int firstValue, char secondChar, int secondIndex, int secondValue, char thirdChar, int thirdIndex, int centerX, int baseY) {
      // total width of all shown parts, used to center the row
      int width = 0;
      if (firstIndex != -1) {
         width += Display2.frameWidth(23);
      }

      if (firstValue != -1) {
         width += Display2.numberWidth(6, firstValue);
      }

      if (secondIndex != -1) {
         width += Display2.frameWidth(23) + 4;
      }

      if (secondValue != -1) {
         width += Display2.numberWidth(6, secondValue);
      }

      if (thirdIndex != -1) {
         width = width + Display2.frameWidth(23) + 4;
      }

      // Centres the row: a width of 40 and a centerX of 88 start drawing at 68. Parts passed as -1
      // are left out of both the width and the drawing.
      int cx = centerX - (width >> 1);
      if (firstIndex != -1) {
         drawOptionalChar(graphics, true, firstChar, firstIndex, 0, Display2.scaleX(cx + 10), Display2.scaleY(baseY + 7));
         cx += Display2.frameWidth(23);
      }

      if (firstValue != -1) {
         Display2.drawNumber(graphics, 6, firstValue, cx, baseY, 0);
         cx += Display2.numberWidth(6, firstValue) + 4;
      }

      if (secondIndex != -1) {
         drawOptionalChar(graphics, true, secondChar, secondIndex, 0, Display2.scaleX(cx + 10), Display2.scaleY(baseY + 7));
         cx += Display2.frameWidth(23);
      }

      if (secondValue != -1) {
         Display2.drawNumber(graphics, 6, secondValue, cx, baseY, 0);
         cx += Display2.numberWidth(6, secondValue) + 4;
      }

      if (thirdIndex != -1) {
         drawOptionalChar(graphics, true, thirdChar, thirdIndex, 0, Display2.scaleX(cx + 10), Display2.scaleY(baseY + 7));
      }
   }

   public static void startTimer(int time) {
      showHud = false;
      timeLeft = time;
      pageCount = 50;
      blinkOn = true;
      active2 = true;
   }

   public static void resetTimer() {
      // Blinking restarts only when no timer is running. showHud keeps timeLeft frozen.
      if (!active2) {
         showHud = true;
         pageCount = 50;
         blinkOn = true;
         active2 = true;
      }
   }

   public static void stopTimer() {
      active2 = false;
      blinkOn = false;
   }

   public static void tickTimer(int elapsed) {
      // While showHud is set the countdown stays frozen, but the blink keeps running.
      if (!showHud) {
         timeLeft -= elapsed;
      }

      pageCount -= elapsed;
      // The blink toggles every 50 units of elapsed.
      if (pageCount <= 0) {
         blinkOn = !blinkOn;
         pageCount = 50;
      }

      // The timer stops only once timeLeft goes below zero, not at zero.
      if (timeLeft < 0 && !showHud) {
         stopTimer();
      }
   }

   public static void drawBorder(Graphics graphics) {
      graphics.setColor(16711680);
      // Two nested one-pixel rectangles give a 2-pixel red frame whose height follows baseline.
      graphics.drawRect(1, 1, Display2.screenWidth - 3, baseline - 3);
      graphics.drawRect(2, 2, Display2.screenWidth - 5, baseline - 5);
   }

   // RC4 key schedule
   private void initRc4(byte[] key) {
      for (int n = 0; n < 256; n++) {
         lookupTable[n] = (byte)n;
      }

      int idx = 0;
      for (int n = 0; n < 256; n++) {
         // Adding signed bytes works because the mask keeps the sum modulo 256. An empty key
         // throws ArithmeticException from the modulo.
         idx = (idx + lookupTable[n] + key[n % key.length]) & 0xFF;
         byte tmp = lookupTable[n];
         lookupTable[n] = lookupTable[idx];
         lookupTable[idx] = tmp;
      }

      rc4I = 0;
      rc4J = 0;
   }

   private static final int hashString(String text) {
      // Bytes come from the platform default encoding and are walked from last to first. Signed
      // bytes above 127 are XORed in sign-extended. An empty string yields 0x93.
      byte[] bytes = text.getBytes();

      int hash = 0x93;
      try {
         int length = bytes.length;
         while (length > 0) {
            --length;
            hash = hash * 0x93 ^ bytes[length];
         }
         return hash;
      } catch (Exception ex) {
         return hash;
      }
   }

   public static long getTimeMillis() {
      if (dataCursor >= 1) {
         return System.currentTimeMillis();
      }
      return 0;
   }

   private String decodeString(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int key = (char) 0;
      // Each char is lowered by one and XORed with its index, so 'B' at index 0 becomes 'A'.
      for (int i = 0; i < chars.length; i++) {
         chars[i] = (char)((chars[i] - 1) ^ key++);
      }
      return new String(chars);
   }

   private void rc4Crypt(byte[] input, int inOff, byte[] output, int outOff, int len) {
      // The stream position carries over between calls in rc4I and rc4J, so consecutive calls
      // continue one keystream. The same routine encrypts and decrypts.
      int ri = rc4I;
      int rj = rc4J;
      for (int n = 0; n < len; n++) {
         ri = (ri + 1) & 0xFF;
         rj = (rj + lookupTable[ri]) & 0xFF;
         byte tmp = lookupTable[ri];
         lookupTable[ri] = lookupTable[rj];
         lookupTable[rj] = tmp;
         output[outOff + n] = (byte)(input[inOff + n] ^ lookupTable[(lookupTable[ri] + lookupTable[rj]) & 0xFF]);
      }
      rc4I = ri;
      rc4J = rj;
   }

   // SHA-1 initial state
   private final void resetSha1() {
      // clipX, clipY and clipWidth hold the third, fourth and fifth chaining words. Each call
      // allocates fresh block and schedule arrays, which finishDigest releases.
      sha1A = 0x67452301;
      sha1B = 0xefcdab89;
      clipX = 0x98badcfe;
      clipY = 0x10325476;
      clipWidth = 0xc3d2e1f0;
      byteCount = 0L;
      bufferLength = 0;
      block = new byte[64];
      schedule = new int[80];
   }

   private static void writeInt(byte[] out, int offset, int value) {
      out[offset]     = (byte)(value >>> 24);
      out[offset + 1] = (byte)(value >>> 16);
      out[offset + 2] = (byte)(value >>> 8);
      out[offset + 3] = (byte) value;
   }

   private void processSha1Block(byte[] data, int offset) {
      int[] w = schedule;
      for (int index = 0; index < 16; index++) {
         w[index] = ((data[offset]     & 0xff) << 24) |
                    ((data[offset + 1] & 0xff) << 16) |
                    ((data[offset + 2] & 0xff) <<  8) |
                     (data[offset + 3] & 0xff);
         offset += 4;
      }

      for (int t = 16; t < 80; t++) {
         final int a = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
         w[t] = (a << 1) | (a >>> 31);
      }

      int a = sha1A, b = sha1B, c = clipX, d = clipY, e = clipWidth;
      int t;
      for (t = 0; t < 20; t++) {
         final int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 0x5a827999;
         e = d; d = c; c = b << 30 | b >>> 2; b = a; a = temp;
      }
      for (; t < 40; t++) {
         final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 0x6ed9eba1;
         e = d; d = c; c = b << 30 | b >>> 2; b = a; a = temp;
      }
      for (; t < 60; t++) {
         final int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] + 0x8f1bbcdc;
         e = d; d = c; c = b << 30 | b >>> 2; b = a; a = temp;
      }
      for (; t < 80; t++) {
         final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 0xca62c1d6;
         e = d; d = c; c = b << 30 | b >>> 2; b = a; a = temp;
      }

      sha1A += a; sha1B += b; clipX += c; clipY += d; clipWidth += e;
      // Counts bits, not bytes: 512 per 64-byte block. finishDigest relies on this when it adds
      // the leftover bytes times 8.
      byteCount += 512L;
   }

   private final void finishDigest(byte[] out, int offset) {
      byte[] blk = block;
      if (blk != null) {
          int n = bufferLength;
            // Padding is 0x80, then zeros, then the 64-bit bit length in the last 8 bytes. When
            // more than 56 bytes are used after the 0x80, the length does not fit, so an extra
            // block is processed first.
            long bits = byteCount + (n << 3);
            blk[n++] = (byte)0x80;
            if (n > 56) {
               while (n < 64) { blk[n++] = 0; }
                processSha1Block(blk, 0);
                n = 0;
            }
            while (n < 56) { blk[n++] = 0; }
            writeInt(blk, 56, (int)(bits >> 32));
            writeInt(blk, 60, (int) bits);
            processSha1Block(blk, 0);
            // With the buffers dropped, a second call only writes the same state words again
            // without padding twice. resetSha1 must run before anything new is hashed.
            block = null;
            schedule = null;
        }
        writeInt(out, offset,      sha1A);
        writeInt(out, offset + 4,  sha1B);
        writeInt(out, offset + 8,  clipX);
        writeInt(out, offset + 12, clipY);
        writeInt(out, offset + 16, clipWidth);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    private final void updateSha1(byte[] data, int offset, int len) {
        // A partly filled block is topped up first. If the new data cannot fill it, everything
        // falls through to the final copy and stays buffered.
        if (bufferLength > 0) {
            final int fill = 64 - bufferLength;
            if (len >= fill) {
                System.arraycopy(data, offset, block, bufferLength, fill);
                processSha1Block(block, 0);
                bufferLength = 0;
                offset += fill;
                len    -= fill;
            }
        }
        for (; len >= 64; len -= 64) {
            processSha1Block(data, offset);
            offset += 64;
        }
        System.arraycopy(data, offset, block, bufferLength, len);
        bufferLength += len;
    }

   private void incrementInitLevel() {
      dataCursor++;
   }

   private static int readInt(byte[] data, int offset) {
      return (data[offset]     & 0xff) << 24 |
             (data[offset + 1] & 0xff) << 16 |
             (data[offset + 2] & 0xff) <<  8 |
              (data[offset + 3] & 0xff);
   }

   // Decrypts the payload with an RC4 key derived by SHA-1 and checks its SHA-1 trailer
   private byte[] decryptPayload(byte[] key, byte[] payload) {
      // Payload layout: byte 0 must equal headerTag, bytes 1 to 7 are mixed into the RC4 key, and
      // everything from byte 8 on is encrypted. The 36-byte minimum is this 8-byte header, an
      // 8-byte inner header and a 20-byte digest, with no data.
      int length = payload.length;
      if (length < 36 || payload[0] != headerTag) {
         throw new IllegalArgumentException();
      }

      resetSha1();
      updateSha1(payload, 1, 7);
      updateSha1(key, 0, key.length);
      // The RC4 key is the 20-byte SHA-1 of header bytes 1 to 7 followed by the caller's key.
      initRc4(digest());

      byte[] body = new byte[length - 8];
      rc4Crypt(payload, 8, body, 0, length - 8);
      // The trailer digest covers the plain 8-byte header plus the decrypted body without its last
      // 20 bytes. For a 136-byte payload the body is 128 bytes, 108 are hashed and the stored
      // digest is body[108..127].
      resetSha1();
      updateSha1(payload, 0, 8);
      updateSha1(body, 0, length - 28);
      byte[] expected = digest();
      for (int n = 0; n < 20; n++) {
         if (expected[n] != body[length - 28 + n]) {
            throw new IllegalArgumentException();
         }
      }

      // The inner header holds a declared result length, then a marker that must be -1. The data
      // after it is length - 36 bytes, 100 in the example above. A smaller declared length makes
      // the copy throw; a larger one leaves zeros at the end.
      int declared = readInt(body, 0);
      int marker = readInt(body, 4);
      byte[] result = new byte[declared];
      if (marker == -1) {
         System.arraycopy(body, 8, result, 0, length - 36);
         return result;
      }
      throw new IllegalArgumentException();
   }

   private byte[] loadPayload() {
      try {
         byte[] key = new byte[16];
         // The 16-byte key is built from two decoded 8-char strings. A shorter encoding makes the
         // copy throw, and every failure here returns null.
         System.arraycopy(decodeString("cd4c58cg").getBytes(), 0, key, 0, 8);
         System.arraycopy(decodeString("d7h8g12f").getBytes(), 0, key, 8, 8);
         return decryptPayload(key, checksumBuffer);
      } catch (Exception ex) {
         return null;
      }
   }

   private void loadResources() {
      try {
         // checksumBuffer must already hold the encrypted payload. A null result makes the loop
         // throw, which lands in the catch and destroys the midlet.
         checksumBuffer = loadPayload();
         int offset = 0;
         // Each 4-byte big-endian value becomes its decimal text. paint later runs these strings
         // through decodeString.
         for (int n = 0; n < strings.length; n++) {
            strings[n] = "" + (
                ((checksumBuffer[offset]   & 0xff) << 24) |
                ((checksumBuffer[offset+1] & 0xff) << 16) |
                ((checksumBuffer[offset+2] & 0xff) <<  8) |
                 (checksumBuffer[offset+3] & 0xff));
            offset += 4;
         }

         // The image data starts at offset 80, so the int table must fit in front of it.
         backBuffer = Image.createImage(checksumBuffer, 80, checksumBuffer.length - 80);
         checksumBuffer = null;
         if (backBuffer == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception ex) {
         checksumBuffer = null;
         midlet.notifyDestroyed();
      }
   }

   public void finishGame() {
      ((App)midlet).initGame();
      ((App)midlet).showMenu();
   }

   private void tick() {}

   public GameCanvas(MIDlet midletIn, int index) {
      // The splash loop adds frameDelay to checkSeed for each shown frame. That gives 2048 / 64 =
      // 32 frames, whatever the real elapsed time.
      frameDelay = 64;
      startTime = 2048L;
      checkSeed = 0L;
      midlet = midletIn;
      loadResources();
      setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   public void run() {
      while (checkSeed < startTime) {
         // Nothing advances while the canvas is hidden, so only visible frames count.
         if (isShown()) {
            long currentTimeMillis = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            int elapsed = (int)(System.currentTimeMillis() - currentTimeMillis);
            // Frames faster than frameDelay are padded with sleep. Slower ones still count only
            // frameDelay.
            if (elapsed < frameDelay) {
               try {
                  Thread.sleep(frameDelay - elapsed);
               } catch (Exception ex) {}
               checkSeed += frameDelay;
            } else {
               checkSeed += frameDelay;
            }
         }
      }

      // From here on getTimeMillis returns real time and paint stops drawing the splash.
      incrementInitLevel();

      try {
         finishGame();
      } catch (Exception ex) {}
    }

    public void startThread() {
        new Thread(this).start();
    }

    public void paint(Graphics graphics) {
        if (dataCursor < 1) {
            // One string is decoded per paint. serviceRepaints forces a paint each frame, so all
            // twenty are done well before the 32nd frame.
            if (paintCount < 20) {
                strings[paintCount] = decodeString(strings[paintCount]);
                ++paintCount;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(0xffffff);
            if (backBuffer != null) {
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on screen.
                graphics.drawImage(backBuffer, this.getWidth() / 2, this.getHeight() / 2, 3);
            }
        }
    }

   // true when the decoded check value does not match the expected one
   public static boolean isKey1Valid() {
      // checkSeed is 2048 once the splash loop ends, and strings[0] must already be decoded by
      // paint, so the result depends on run having finished.
      return expectedHash1 != hashString(strings[0]) - checkSeed;
   }

   public static boolean isKey2Valid() {
      // This has the same inverted sense as isKey1Valid: true means the values differ.
      return checkC != hashString(strings[15]) - checkSeed;
   }

   static {
      // These are the reference values for the two checks. The int is widened to long before
      // comparing.
      expectedHash1 = -1249893607;
      checkC = -624049017L;
   }
}
