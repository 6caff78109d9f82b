import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    public GameCanvas() {}
    public static short[] bulletXs;
    private static short currentLevel;
    public static short cameraX;
    public static short cameraY;
    public static short[] extraItems;
    private static byte byteFlag;
    public static int baseCost;
    public static short score;
    public static byte currentMenu;
    private static short[][] cellTable;
    public static short[] cartItems;
    public static short[] buffer;
    public static byte bufLen;
    public static byte cursor;
    public static byte count2;
    public static byte[] buttonFlags;
    public static byte counter;
    public static boolean locked;
    private static boolean paused;
    public static byte lineCount;
    public static byte speakerId;
    public static String label;
    private static short[][][] spriteFrames;
    public static int[][] collisionMap;
    public static int[][] colMap;
    private static String[] strings;
    private static long checkSeed;
    private static int checkA = 1788025160;
    private static int checkB = -1867857405;
    private static long checkC = -624049017;

    public static void loadLevel(short[][][] levels, int index) {
        // Nothing loads unless the hash of strings[6], less checkSeed, equals checkA.
        if (checkA == hashString(strings[6]) - checkSeed) {
			locked = false;
            spriteFrames = levels;
            paused = false;

            short size;
            // levels[0][0][0] is the buffer size. levels[0][1] seeds its start and the rest is
            // filled with -1. With size 0 or less, the previous buffer is kept.
            if ((size = levels[0][0][0]) > 0) {

                buffer = new short[size];

                if ((bufLen = (byte) levels[0][1].length) > 0)
                    System.arraycopy(levels[0][1], 0, buffer, 0, bufLen);
                
                if (bufLen < buffer.length) {
                    for (int i = bufLen; i < buffer.length; ++i)
                        buffer[i] = -1;
                }
                
            }
			
			// Page 0 holds the buffer header, so index 0 loads page 1.
			loadPage((short) ((byte) (index + 1)));
        }
    }

    public static boolean step() {
        if (paused)
            return true;

        // A page flagged as finished is replaced by the page in currentLevel before input is
        // handled.
        if (locked) {
            loadPage(currentLevel);
        }

        return dispatch();
    }

    private static void loadPage(short page) {

        cellTable = spriteFrames[page];
        // On a missing page, locked is not cleared, so step retries the same page on every call.
        if (null == cellTable)  return;

        // Header row: [0] is the page type dispatched on, [1] is the page to load next.
        currentLevel  = cellTable[0][1];
        cameraY       = cellTable[0][0];
        byteFlag      = 1;
        extraItems    = null;

        switch (cameraY) {
        case 0:
            cursor = -1;
            loadText();
        break;
        case 1:
            cursor = 0;
            
            count2 = (byte) (cellTable.length - 1);

            for (int i = 0; i < count2; ++i) {
                // cartItems and buttonFlags are not allocated here and must hold one entry per
                // choice row.
                cartItems[i]       = cellTable[1 + i][2];
                buttonFlags[i] = (byte) cellTable[1 + i][1];
            }

            // Header entries after the first two go to extraItems.
            if (cellTable[0].length > 2) {
                extraItems = new short[cellTable[0].length - 2];
                System.arraycopy(cellTable[0], 2, extraItems, 0, extraItems.length);
            }
        break;
        case 2:
            cursor = -1;
            score       = cellTable[1][0];
            currentMenu      = (byte) cellTable[1][1];
        break;
        }

        locked = false;
    }

    private static void loadText() {

        short[] row;

        // Row layout: [0] speaker, [1] text id, and [2..] text ids bound as arguments 1, 2 and so
        // on. For example, {3, 40, 41, 42} binds texts 41 and 42 and formats text 40.
        speakerId = (byte) (row = cellTable[byteFlag])[0];

        if (2 < row.length) {
            for (byte i = 1, j = 2; j < row.length; ++i, ++j) {
				Display2Helper.setTextArg(i, Display2Helper.getText(row[j]));
            }
			label = Display2Helper.formatText(row[1]);
									
        } else {
            label = Display2Helper.getText(row[1]);
        }
       
        counter  = 0;
    }

	private static boolean dispatch() {

        switch (cameraY) {
		case 0:
			advanceStep();
		break;
        case 1:
			moveCursor();
        break;
        case 2:
			skipWait();
        break;
		case 3:
            return finish();
        }

        return false;
    }

	private static boolean finish() {
        // Stops step from dispatching until loadLevel runs again.
        paused  = true;
        cameraX   = cellTable[1][0];
        return true;
    }

	private static void advanceStep() {

		if (Display2Helper.isKeyPressed((byte) 4)) {
			
			++byteFlag;
			
			// After the last line, the next step loads the page named in the header.
			if (byteFlag < cellTable.length) {
				loadText(); 
			} else locked = true;
			
		}
    }

	private static void skipWait() {
		if (Display2Helper.isKeyPressed((byte) 4) || Display2Helper.isKeyPressed((byte) 6)) {
           locked = true;
        }
    }

	private static void moveCursor() {
		
        if (Display2Helper.isKeyPressed((byte) 4)) {
			
			locked = true;

            short[] row;
            currentLevel = (row = cellTable[1 + cursor])[0];

            if (row.length > 3) {
				
				// The tail of the chosen row from index 3 on is appended after the current bufLen.
				// The buffer must have room for it, or System.arraycopy throws.
				System.arraycopy(row, 3, buffer, bufLen, row.length - 3);

				bufLen += row.length - 3;
				extraItems = null;
                
            }
			 
		} else if (Display2Helper.isKeyPressed((byte) 0)) {
			
			// The cursor is clamped to 0..count2-1.
			if (0 > --cursor) {
				cursor = 0;
			}
						
		} else if (Display2Helper.isKeyPressed((byte) 1) && count2 <= (cursor = (byte) (1 + cursor)))
			cursor = (byte) (count2 - 1);
		
    }

    public static byte[] exportBuffer() {
        if (checkB != hashString(strings[8]) - checkSeed)
            return null;

        // Only the first bufLen entries are exported; each short is narrowed to a byte. This
        // returns null when the hash check fails.
        byte[] output = new byte[bufLen];
        for (int i = 0; i < bufLen; ++i) {
            output[i] = (byte) buffer[i];
        }
        return output;
    }
	
	public static byte anim;
	public static int classId;
	public static byte mode;
	public static byte attackTimer;
	public static int checksum;
	public static boolean dirty;
	public static byte[] optionalBlock;
	public byte loaded;
	public static int[] highScores;
	public static byte level;
	public byte[] buttons;
	public Controller controller;
	public static byte menuIndex;
	public static boolean allResolved;
	public static byte cursorRow;
	public static byte byteI;
	public static byte byteJ;
	public static byte byteK;
	public static byte byteL;
	public static byte byteX;
	public static byte byteY;
	public static byte subState;
	public static byte resultB;
	public static byte borderStyle;
	public static Vector entries;
	public static byte[][] defaults;
	public static byte[][][] animationData;
	public static byte[][] colorTable;
	public static short[] cells;
	public static int endTick;

	public GameCanvas(byte[] bytes) {
        loaded = 0;
        // The source array must hold at least 19 bytes.
        buttons = new byte[19];        
        System.arraycopy(bytes, 0, buttons, 0, 19);

		for (byte i = 1; i <= 16; ++i)
			updateSetting(i);
		
		controller = new Controller();
		// buttons[0] == 1 shifts the animation choice by 5 positions.
		controller.setAnimation(Controller.positions[loaded + (1 == buttons[0] ? 5 : 0)], true);
    }

    public static void resetKeys() {
        // Frees every image slot that updateSetting can fill.
        Display2Helper.freeImage(100);
		Display2Helper.freeImage(101);
		Display2Helper.freeImage(102);
		Display2Helper.freeImage(103);
		Display2Helper.freeImage(104);
		Display2Helper.freeImage(105);
		Display2Helper.freeImage(106);
		Display2Helper.freeImage(107);
		Display2Helper.freeImage(108);
		Display2Helper.freeImage(109);
		Display2Helper.freeImage(110);
		Display2Helper.freeImage(111);
		Display2Helper.freeImage(112);
		Display2Helper.freeImage(113);
		Display2Helper.freeImage(114);
		Display2Helper.freeImage(115);
		Display2Helper.freeImage(116);
		Display2Helper.freeImage(117);
		Display2Helper.freeImage(118);
    } 
    
    public void applySettings(byte[] bytes) {
        if (null == bytes || 19 != bytes.length)
            return;
        
        for (byte i = 1; i <= 16; ++i) {
        	// Only slots 1 to 16 are compared and copied. A changed palette index in bytes[17] or
        	// bytes[18] is not taken over and triggers no reload.
        	if (buttons[i] != bytes[i]) {
				buttons[i] = bytes[i];
				updateSetting(i);
	        } 
        }
    }

    public void updateSetting(byte index) {
        switch (index) {
		case 1:
			Display2Helper.freeImage(100);
			Display2Helper.freeImage(101);
			// -1 marks an empty slot: the image stays freed. Otherwise the resource id is base
			// plus value, so value 3 loads 5103.
			if (-1 != buttons[index]) {
				Display2Helper.loadImage(100, 5100 + buttons[index]);
				Display2Helper.copyImage(101, 100);
			}
		break;
        case 2:
			Display2Helper.freeImage(102);
            if (-1 != buttons[index])
				Display2Helper.loadImage(102, 5110 + buttons[index]);
        break;
        case 3:
			Display2Helper.freeImage(103);
            if (-1 != buttons[index])
				Display2Helper.loadImage(103, 5120 + buttons[index]);
        break;
        case 4:
			Display2Helper.freeImage(104);
            if (-1 != buttons[index])
				Display2Helper.loadImage(104, 5130 + buttons[index]);
        break;
        case 5:
			Display2Helper.freeImage(105);
            if (-1 != buttons[index])
				Display2Helper.loadImage(105, 5140 + buttons[index]);
        break;
		case 6:
			Display2Helper.freeImage(106);
			if (-1 != buttons[index]) {
				Display2Helper.loadImage(106, 5130 + buttons[index]);
				Display2Helper.copyImage(106, 106);				
			}
		break;
		case 7:
			Display2Helper.freeImage(107);
			if (-1 != buttons[index]) {
				Display2Helper.loadImage(107, 5140 + buttons[index]);
				Display2Helper.copyImage(107, 107);				
			}
		break;
		case 8:
			Display2Helper.freeImage(108);
			Display2Helper.freeImage(109);
			if (-1 != buttons[index]) {
				// buttons[18] picks a colMap row that recolors the image from colMap[0]. Zero or
				// an out-of-range index loads the image uncolored.
				if (0 < buttons[18] && colMap.length > buttons[18]) {
					Display2Helper.clearPalette();
					Display2Helper.setPalette(colMap[0], colMap[buttons[18]]);
					Display2Helper.loadTransformedImage(108, 5150 + buttons[index], 1, 1);
				} else {
					Display2Helper.loadImage(108, 5150 + buttons[index]);
				}
				Display2Helper.copyImage(109, 108);
			}
		break;
        case 9:
			Display2Helper.freeImage(110);
            if (-1 != buttons[index])
				Display2Helper.loadImage(110, 5160 + buttons[index]);
        break;
		case 10:
			Display2Helper.freeImage(111);
            if (-1 != buttons[index])
				Display2Helper.loadTransformedImage(111, 5170 + buttons[index], 0, 3);
		break;
		case 11:
			Display2Helper.freeImage(112);
            if (-1 != buttons[index])
				Display2Helper.loadImage(112, 5190 + buttons[index]);
		break;
		case 12:
			Display2Helper.freeImage(113);
            if (-1 != buttons[index])
				Display2Helper.loadImage(113, 5210 + buttons[index]);
		break;
		case 13:
			Display2Helper.freeImage(114);
            if (-1 != buttons[index]) {
				Display2Helper.loadImage(114, 5210 + buttons[index]);
				Display2Helper.copyImage(114, 114);				
			}
		break;
		case 14:
			Display2Helper.freeImage(115);
			Display2Helper.freeImage(116);
			if (-1 != buttons[index]) {
				Display2Helper.loadImage(115, 5230 + buttons[index]);
				Display2Helper.copyImage(116, 115);
			}
		break;
		case 15:
			Display2Helper.freeImage(117);
			if (-1 != buttons[index]) {
				Display2Helper.loadTransformedImage(117, 5240 + buttons[index], 0, 3);
			}
		break;
		case 16:
			Display2Helper.freeImage(118);
			if (-1 != buttons[index]) {
				// Same as slot 8, but buttons[17] picks the row of collisionMap.
				if (0 < buttons[17] && collisionMap.length > buttons[17]) {
					Display2Helper.clearPalette();
					Display2Helper.setPalette(collisionMap[0], collisionMap[buttons[17]]);
					Display2Helper.loadTransformedImage(118, 5260 + buttons[index], 1, 1);
				} else {
					Display2Helper.loadImage(118, 5260 + buttons[index]);
				}
			}
		break;
		}
		
    }

    public void setSelection(byte index) {
        loaded = index;
		controller.setAnimation(Controller.positions[loaded + (1 == buttons[0] ? 5 : 0)], true);
    }

    public void tickView(long bundle) {
		controller.update(bundle);
    }

    public void drawView(Graphics graphics, int x, int y) {
		controller.paint(graphics, x, y);
    }

	public static void processState() {
		
		if (checkC == hashString(strings[15]) - checkSeed) {
			forwardByte((byte) 0);
						
			// 6 is the phase handleInput enters after play ends, unless cursorRow is 1.
			byteI = 6;

			if (cursorRow == 1) {
				computeResult();
				byteI = cursorRow;
			}

			if (cursorRow == 0)
				setPhase(cursorRow);

			byteJ = byteK;
        }
        
    }
	
	public static void computeResult() {
		
		byte result = 0;
		
		switch (menuIndex) {
		case 9:
		case 11:
		case 12:
			
			byte g1 = 0, g2 = 0;
			if (9 == menuIndex) {
				g1 = getSlot(1);
				g2 = getSlot(5);
			} else if (11 == menuIndex) {
				g1 = getSlot(3);
				g2 = getSlot(7);
			} else {
				g1 = getSlot(4);
				g2 = getSlot(8);
			}
			
			// getSlot returns -1 on an empty record, and -1 counts as set here.
			result = (g1 == 0 && g2 == 0) ? (byte) 0 : (byte) 1; 
		
		break;
		case 10:

			g1 = getSlot(2);
			g2 = getSlot(6);

			// Zero only when slot 2 is set and slot 6 is clear.
			result  = (g1 != 0 && g2 == 0) ? (byte) 0 : (byte) 1; 
		
		break;
		}
		
		// The result always goes to byte 0 of record 2. Menus other than 9 to 12 write 0.
		sendFlags((byte) 0, result);
	}
	
	public static void loadConfig(int index) {
        loadConfig(index, null);
    }

	public static void loadConfig(int index, byte[] config) {		

		// Only indices -1 to 14 are accepted; others leave all state untouched.
		if (-1 > index || 14 < index) {
			return;
		}
		
		menuIndex = (byte) index;
		
		if (config == null) {
			System.arraycopy(defaults[menuIndex], 0, colorTable[0], 0, 19);
			config = defaults[menuIndex];
		} else {
			System.arraycopy(config, 0, colorTable[0], 0, 19);
		}

		// colorTable[0] is the working copy. colorTable[1] gets the same bytes with fixed
		// overrides below.
		System.arraycopy(config, 0, colorTable[1], 0, 19);

		colorTable[1][16] = (byte) 0;
		colorTable[1][18] = 8;
		colorTable[1][9] = -1;
		colorTable[1][14] = -1;
		
		colorTable[1][18] = 8;
		colorTable[1][8] = (byte) ((colorTable[1][0] == 0) ? 2 : 0);
		
		// For example, menu 3 gives 2066.
		checksum = 2063 + menuIndex;
	}

	public static byte getConfigId() {
		return menuIndex;
	}

	public static byte[] getWorkBuffer() {
		return colorTable[0];
	}

	public static void applyTransitions(byte[] codes, byte[] modes) {

        // codes and modes are parallel, and modes must be at least as long as codes.
        if ((null == codes || null == modes)) {
            return;
        }

        for (byte i = 0; i < codes.length; ++i) {

			byte code = codes[i];
            byte mode = modes[i];

			byte[] table = animationData[code][0];

            for (byte j = 0; j < table.length; ++j) {

				byte cell = table[j];
				byte[] row = animationData[code][j + 1];

                // each row holds a pair of successors per current value
                switch (mode) {
                case 7:
					// Each cell's value picks a successor pair at index (value + 1) * 2, so -1
					// maps to indices 0 and 1. For example, value 2 reads row[6] in mode 7 and
					// row[7] in mode 8. Modes other than 7 and 8 leave the cell unchanged.
					colorTable[0][cell] = row[0 + (colorTable[0][cell] + 1) * 2];
					colorTable[1][cell] = row[0 + (colorTable[1][cell] + 1) * 2];
				break;
                case 8:
					colorTable[0][cell] = row[1 + (colorTable[0][cell] + 1) * 2];
					colorTable[1][cell] = row[1 + (colorTable[1][cell] + 1) * 2];
                break;
                }
            }
        }

        forwardBytes(colorTable[0]);
    }

	public static void sendLayout() {
		Display2Helper.loadSprite(6, 125 + Widgets.styleIndex);
		Display2Helper.loadSprite(4, 115 + Widgets.styleIndex);
		Display2Helper.loadSprite(5, 120 + Widgets.styleIndex);
	}

	public static void resetAll() {
		Display2Helper.freeSprite(6);
		Display2Helper.freeSprite(4);
		Display2Helper.freeSprite(5);
						
		unregisterMappings();
		releaseResources();
        restart();
	}

	public static void setPhase(byte phase) {
        cursorRow = phase;
    }
	
	public static void handleInput(int time) {

		switch (cursorRow) {
		case 0:
			if (Display2Helper.isKeyPressed((byte) 4)) {
						
				sendFlags((byte) 0, (byte) 0);
				
				Widgets.setState(2, -1);
				
				setPhase((byte) 1);
											
			} 
		break;
		case 1:
			// Phase 1 waits until update reports an outcome in byteX.
			if (!update(time))
				return;
			
			switch (byteX) {
			case 1:
                Widgets.resolved = false;
				Widgets.busy = true;
				Widgets.setLoading(1);

                subState = 0;

                setPhase((byte) 4);

				return;
			case 5:
				// When dirty, record changes are skipped but the move to phase 4 still happens.
				if (!dirty) {
					adjustByIndex(byteY == 0 ? baseCost :  -(baseCost + highScores[anim]), (byte) -1);
					sendFlags(menuIndex, level);

					clearNonMatching(menuIndex);
					advanceSelection();
				}
                Widgets.resolved = false;
				Widgets.busy = true;
				Widgets.setLoading(1);

                subState = 0;

                setPhase((byte) 4);

				return;
			case 4:
				if (!dirty) {
					storeEntry(menuIndex, colorTable[0]);
					sendFlags(menuIndex, (byte) 3);
				}
                Widgets.resolved = false;
				Widgets.busy = true;
				Widgets.setLoading(1);

                subState = 0;

                setPhase((byte) 4);

				return;
			case 0:
			case 3:
				Widgets.busy = true;
				Widgets.setLoading(1);

				byte[] randomized = exportBuffer();
				initLevelData(randomized);
				
				registerMappings();
				
				forwardBytes(colorTable[1]);
				
				forwardByte((byte) 3);

				setPhase((byte) 2);
								
				Widgets.refresh();

				Widgets.busy = false;
				
				Display2Helper.clearInput();

				Widgets.setState(-1, 1);

				return;
			case 2:
			case 6:
				if (!dirty) {
					adjustByIndex(classId, (byte) -1);
					sendFlags(menuIndex, level);

					clearNonMatching(menuIndex);
					advanceSelection();
				}
                Widgets.resolved = false;
				Widgets.busy = true;
				Widgets.setLoading(1);

                subState = 0;

                setPhase((byte) 4);

				return;
			}

		break;
		case 2:
			
			if (tickState(time)) {

				unregisterMappings();
				System.gc();
				
                forwardBytes(colorTable[0]);				
				forwardByte((byte) 0);
				
				// Any other level returns without a phase change, so phase 2 stays active.
				switch (level) {
				case 0:
					sendFlags((byte) 1, (byte) 13);
				break;
				case 1:
					sendFlags((byte) 1, (byte) 14);
				break;
				case 2:
					sendFlags((byte) 1, (byte) 10);
					byteY = 2;
				break;
				default:
					return;
				}

                setPhase(byteI);

				return;
			}

		break;
		case 4:
			if (!dirty) {				
				ensureLoaded();
			}
			
			resetAll();

			if (dirty) {
				Widgets.setPage(1);
				Widgets.addItem(97);
				Widgets.addItem(21);
				Widgets.openDialog(4, 4, true);
                Widgets.resolved = true;
				Widgets.setState(2, 1);
				Display2Helper.clearInput();
				break;
			}

			// Dialog text depends on featureFlag first and on level 2 second.
			if (readOptionalBlock() == null) {
				Display2Helper.clearInput();
				entries = new Vector();				
				if (App.featureFlag.equals("Y")) {					
					byteJ = attackTimer;
					Display2Helper.wrapText(entries, 6, Widgets.dialogWidth - (Display2Helper.getFontSize(6) << 1), Widgets.getText(29), false);
				} else if (level == 2) {
					byteJ = byteK;
					Display2Helper.wrapText(entries, 6, Widgets.dialogWidth - (Display2Helper.getFontSize(6) << 1), Widgets.getText(52), false);
				}
				Widgets.openDialog(25, 24, false);				
			} else {
				entries = new Vector();
				if (App.featureFlag.equals("Y")) {					
					byteJ = attackTimer;
					Display2Helper.wrapText(entries, 6, Widgets.dialogWidth - (Display2Helper.getFontSize(6) << 1), Widgets.getText(29), false);					
					Widgets.openDialog(25, 24, false);					
				} else {					
					Widgets.playSound(218);
					Widgets.openDialog(4, 4, true);
                    Widgets.resolved = true;
					Widgets.setState(2, 1);					
				}
			}

		break;
		case 3:
		break;
		}
		
	}	
	
	public static void draw(Graphics graphics) {
		graphics.setColor(0x555555);
		graphics.fillRect(0, 0, Display2Helper.screenWidth, Display2Helper.screenHeight);

		// Other phases show only the grey fill.
		switch (cursorRow) {
		case 1:
			drawBackground(graphics);
		break;
		case 2:
			paintState(graphics);
			break;
		default:
		break;
		}
		
	}

	// Rewrites record 2 with the byte at position flag replaced by value.
	public static void sendFlags(byte flag, byte value) {
		
	    byte[] row = Display2Helper.readRecord(2);
	    Display2Helper.beginWrite();
	    for (byte j = 0; j < row.length; ++j) {
	    	// A flag outside the record length rewrites it unchanged.
	    	Display2Helper.writeByte((flag == j) ? value : row[j]);
	    }
	    Display2Helper.commitRecord(2);	    
		
	}

	public static byte[] readFlags() {
		return Display2Helper.readRecord(2);
	}

	public static byte getSlot(int index) {		
		int count = Display2Helper.getRecordSize(2);		
		// An empty record 2 yields -1 without seeking.
		if (count != 0) {
			Display2Helper.seekRecord(index);
			return Display2Helper.readByte();
		}		
		return (byte) -1;
	}

	// Rewrites record 3, expanding every byte equal to target into values.
	public static void sendValues(byte target, byte[] values) {
		
	    byte[] row = Display2Helper.readRecord(3);
	    Display2Helper.beginWrite();
	    for (byte k = 0; k < row.length; ++k) {
	    	if (target == row[k]) {
				// For example, row {1, 5, 2} with target 5 and values {7, 8} becomes {1, 7, 8, 2}.
				// Empty values drop every match.
				for (int i = 0; i < values.length; ++i)
	    			Display2Helper.writeByte(values[i]);
				continue;
			}
			Display2Helper.writeByte(row[k]);
	    }
	    Display2Helper.commitRecord(3);	    
		
	}

}
