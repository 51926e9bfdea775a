import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private Display display;
    private GameCanvas canvas = new GameCanvas(this, this);

    /**
     * lastTime is shared by every screen as the start of its current timed phase. Each waiting
     * state compares currentTime - lastTime against its own delay.
     */
    public static long lastTime = 0L;
    public static long currentTime = 0L;

    public static class GameCanvas extends Canvas implements Runnable {

        private static final byte KEY = (byte) 109;
        private byte[] mapData;
        private int scriptPos;
        private int[][] itemTable;
        private int itemCount;
        private int jumpTarget;
        private long lower_line_x;
        private long UPPER_LINE_x;
        private long width;
        private int[] offsets;
        private int[][] buttonPos;
        private int[][] cursorPos;
        private boolean blackScreen;
        private Font label;
        public final int screenWidth;
        public int screenHeight;
        private char[] textChars;
        private int textOffset;
        private int textLength;
        private int main_line;
        private int textLine;
        private Image cursorImage;
        private Image spareImage;
        private Image backImage;
        private Image logoImage;
        private Image up_img;
        private Image overlayImage;
        private int caseMode;
        private int counter;
        private Graphics g;
        public Image[] tiles;
        private Image mapImage;
        private int offset_x;
        private int offset_y;
        private byte mapWidth;
        private byte mapHeight;
        private byte[][] tileMap;
        private final int[][] itemTable2;
        private int storedValue;
        private int storedIndex;
        private int allyTotal;
        private int allyCount;
        private int byteParam;
        private int currentTurn;
        int[][] units;
        private int enemyCount;
        private int[][] enemyUnits;
        private int[][] actionLog;
        private int actionCount;
        private int[][] extraTable;
        private final static int UPPER_LINE = 0;
        private final static int CURSOR_ROW_1 = 1;
        private final static int FADE_IN_MEDIUM = 1;
        private final static int NUM_ROWS = 3;
        private byte substate;
        private int nameCount;
        private final int[][] timings;
        private final static int MAX_LEVEL = 8;
        private int animStep;
        private int difficulty;
        private int actionId;
        private String temp;
        private int deployedCount;
        private int stageCounter;
        private boolean blinking_flag;
        private int blink;
        private int state;
        private static final int LEVEL_LIMIT = 7;
        private static final int SPECIAL_STAGE = 10;
        private final static int ROW_2 = 2;
        /**
         * 16384 is 0x4000, the stage-loading screen in paint.
         */
        private static final int STATE_STAGE_LOAD = 16384;
        private static final int UNIT_STEP = 1;
        /**
         * 49152 is 0xc000, the screen that shows the storage message for one second.
         */
        private static final int STATE_SAVE_FULL = 49152;

        public void run() {
            while (true) {
                // The time is sampled once per loop, and every timer compares against this sample.
                // Timed phases therefore advance in steps of about the 50 ms sleep plus update
                // time.
                currentTime = System.currentTimeMillis();
                updateGame();
                repaint();
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop keeps running.
                    System.out.println(e);
                }
            }
        }

        // The top four bits of state select the screen, the lower bits its sub-screen.
        protected void paint(Graphics g) {

            // Only the height is re-read each frame; screenWidth is final.
            screenHeight = getHeight();
            System.currentTimeMillis();

            switch (state & 0xf000) {
                case 0: {
                    switch (state & 0xff) {
                        case 0: {
                            drawClipped(g, logoImage, 47, 43, 0, 0, 85, 44);
                            drawClipped(g, logoImage, 47, 94, 48, 63, 37, 12);
                            drawClipped(g, logoImage, 94, 94, 48, 75, 37, 12);
                            drawClipped(g, logoImage, 28, 113, 0, 62, 48, 50);
                            drawClipped(g, logoImage, 104, 118, 56, 44, 27, 19);
                            drawClipped(g, logoImage, 90, 141, 0, 44, 56, 18);
                            if (currentTime - lastTime >= 1000) {
                                lastTime = currentTime;
                                state = 0x1000;
                                // blinking_flag holds the loaded music setting, and music starts
                                // here only when it is true.
                                blinking_flag = loadMusicSetting();
                                if (blinking_flag) {
                                    startMusicOne();
                                }
                                // The logo image is dropped once the title screen takes over,
                                // since no other screen uses it.
                                logoImage = null;
                            }

                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 0x1000: {
                    startMusicOne();
                    // Three independent timers are kept here; lower_line_x, UPPER_LINE_x and width
                    // hold timestamps, not positions.
                    if (currentTime - lower_line_x >= 100) {
                        lower_line_x = currentTime;
                        // Only the first two rows scroll, 1 pixel per 100 ms. Wrapping below -39
                        // back to 176 cycles through 216 positions, about 21.6 s per loop.
                        for (int i = 0; i < 2; i++) {
                            buttonPos[i][0]--;
                            if (buttonPos[i][0] < -39) {
                                buttonPos[i][0] = 176;
                            }
                        }
                    }

                    if (currentTime - UPPER_LINE_x >= 300) {
                        UPPER_LINE_x = currentTime;
                        // These rows move 1 pixel per 300 ms over the same 216 positions, about
                        // 64.8 s per loop.
                        for (int i = 0; i < 2; i++) {
                            cursorPos[i][0]--;
                            if (cursorPos[i][0] < -39) {
                                cursorPos[i][0] = 176;
                            }
                        }
                    }

                    if (currentTime - width >= 50) {
                        width = currentTime;
                        // offsets needs at least 28 entries. Each entry moves 1 pixel per 50 ms
                        // from -745 to 200, 946 positions or about 47.3 s per cycle.
                        for (int i = 0; i < 28; i++) {
                            offsets[i]++;
                            if (offsets[i] > 200) {
                                offsets[i] = -745;
                            }
                        }
                    }

                    drawTitleScreen(g);
                    break;
                }
                case 0x2000: {
                    // Clamping runs before any drawing on this screen, so every draw below uses
                    // the same offsets.
                    clampMapBounds();
                    // Inside this screen, bits 8 to 11 pick the mode and the low byte picks the
                    // step. For example, 0x2305 is screen 0x2000, mode 0x300, step 5.
                    switch (state & 0xf00) {
                        case 0x100: {
                            drawMap(g);
                            drawUnits(g);
                            // The enemy phase checks for the end of the enemy turn first, then
                            // continues enemy movement, then the triggers.
                            if (enemyTurnOver()) {
                                endEnemyTurn();
                            }
                            endEnemyMove();
                            checkTriggers();
                            break;
                        }
                        case 0x300: {
                            startMusicTwo();
                            switch (state & 0xff) {
                                case 0:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawCursors(g);
                                    drawMenu(g);
                                    break;
                                case 1:
                                    drawMap(g);
                                    drawMoveRange(g);
                                    drawCursor(g);
                                    drawUnits(g);
                                    drawCursors(g);
                                    break;
                                case 2:
                                    drawMap(g);
                                    drawAttackRange(g);
                                    drawCursor(g);
                                    drawUnits(g);
                                    drawCursors(g);
                                    break;
                                case 3:
                                    drawMap(g);
                                    drawAttackRange(g);
                                    drawCursor(g);
                                    drawUnits(g);
                                    drawCursors(g);
                                    break;
                                case 4:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawMenu(g);
                                    drawOptions(g);
                                    break;
                                case 5:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawCursors(g);
                                    drawCursor(g);
                                    break;
                                case 6:
                                    drawStatusPanel(g);
                                    break;
                                case 7:
                                    int temp_i = 0;
                                    drawMap(g);
                                    drawUnits(g);

                                    if (animStep >= 3) {
                                        for (int i = 0; i < actionCount; i++) {
                                            drawUnitStats(g, actionLog[i][0], actionLog[i][1]);
                                        }
                                    } else {
                                        drawSkill(g);
                                    }

                                    // This runs before the step checks and ignores animStep. Each
                                    // timings value must stay under 500, or the action finishes
                                    // before all three steps are shown.
                                    if (currentTime - lastTime > 500) {
                                        actionCount = 0;
                                        animStep = 0;
                                        // Field 12 of -1 marks the acting unit as done for this
                                        // turn, and drawCursors shows a marker over it.
                                        units[byteParam][12] = -1;

                                        // Action ids 7 to 12 leave field 6 unchanged; every other
                                        // id adds one to it.
                                        if (actionId > 6 && actionId < 13) {
                                            // Do nothing for the excluded range.
                                        } else {
                                            units[byteParam][6]++;
                                        }
                                        // Control returns to map step 5, with substate 2 when
                                        // another action is queued.
                                        state = 0x2305;
                                        if (triggerNextAction()) {
                                            this.substate = 0x02;
                                        } else {
                                            checkStageEnd();
                                        }
                                    }

                                    // The step checks run in the order 2, 0, 1, and each one
                                    // resets lastTime. The checks after it then see a zero gap, so
                                    // at most one step advances per frame.
                                    if (currentTime - lastTime > timings[difficulty][2] && animStep == 2) {
                                        lastTime = currentTime;
                                        animStep += 1;
                                    }
                                    if (currentTime - lastTime > timings[difficulty][0] && animStep == 0) {
                                        lastTime = currentTime;
                                        animStep += 1;
                                    }
                                    if (currentTime - lastTime > timings[difficulty][1] && animStep == 1) {
                                        lastTime = currentTime;
                                        animStep += 1;
                                    }

                                    // With no enemies left, the triggers are checked on every
                                    // animation frame.
                                    if (enemyCount == 0) {
                                        checkTriggers();
                                    }
                                    break;
                                case 9:
                                    drawCommandPanel(g);
                                    break;
                                case 10:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawCursors(g);
                                    drawMenu(g);
                                    drawOptions(g);
                                    drawSubMenu(g);
                                    break;
                                case 13:
                                    updateScene();
                                    break;
                                case 14:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawUnitMenu(g);
                                    break;
                                case 15:
                                    g.setColor(0);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    g.setColor(0xffffff);
                                    g.setFont(label);
                                    g.drawString("载入中...", 50, 60, 0);
                                    // This state does not set lastTime itself, so whatever enters
                                    // it must set lastTime for the one-second wait.
                                    if (currentTime - lastTime > 1000) {
                                        state = 0x2305;
                                    }
                                    break;
                                case 16:
                                    if (up_img == null) {
                                        try {
                                            up_img = Image.createImage("/up.png");
                                        } catch (Exception e) {
                                            System.out.println("UP_IMG error");
                                        }
                                    }
                                    drawMap(g);
                                    drawUnits(g);
                                    // The level-up arrow rises in three 200 ms steps.
                                    if (currentTime - lastTime <= 200) {
                                        // Fields 10 and 11 are the unit's tile column and row.
                                        // Column 3 with offset_x of -16 draws the arrow at x =
                                        // 3*16 - 9 - 16 = 23.
                                        g.drawImage(up_img, units[byteParam][10] * 16 - 9 + offset_x, units[byteParam][11] * 16 + 4 + offset_y, 0);
                                    } else if (currentTime - lastTime > 200 && currentTime - lastTime <= 400) {
                                        g.drawImage(up_img, units[byteParam][10] * 16 - 9 + offset_x, units[byteParam][11] * 16 + offset_y, 0);
                                    } else if (currentTime - lastTime > 400 && currentTime - lastTime <= 600) {
                                        g.drawImage(up_img, units[byteParam][10] * 16 - 9 + offset_x, units[byteParam][11] * 16 - 4 + offset_y, 0);
                                    } else {
                                        // After 600 ms the level-up ends, the player turn closes,
                                        // and the triggers run.
                                        state = 0x2305;
                                        endPlayerTurn();
                                        checkTriggers();
                                    }
                                    break;
                                case 20:
                                    drawPanel(g, 15, 30, 98, 30);
                                    g.setColor(0xffffff);
                                    g.setFont(label);
                                    g.drawString("无存档", 50, 45, 0);
                                    if (currentTime - lastTime > 2000) {
                                        state = 0x2305;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 0x400: {
                            int aaa = 0;
                            drawMap(g);
                            drawUnits(g);

                            if (animStep >= 3) {
                                for (int a = 0; a < actionCount; a++) {
                                    drawUnitStats(g, actionLog[a][0], actionLog[a][1]);
                                }
                            } else {
                                drawSkill(g);
                            }
                            // Unlike the player sequence, this one resets lastTime when it
                            // finishes. currentTurn grows by one per enemy action.
                            if (currentTime - lastTime > 500) {
                                lastTime = currentTime;
                                actionCount = 0;
                                animStep = 0;
                                currentTurn++;

                                if (triggerNextAction()) {
                                    // substate 1 marks another queued enemy action; otherwise
                                    // control returns to the enemy phase, mode 0x100.
                                    this.substate = 0x01;
                                } else {
                                    state = 0x2100;
                                    endEnemyMove();
                                    checkTriggers();
                                }
                            }
                            if (currentTime - lastTime > timings[difficulty][2] && animStep == 2) {
                                animStep += 1;
                                lastTime = currentTime;
                            }
                            if (currentTime - lastTime > timings[difficulty][0] && animStep == 0) {
                                lastTime = currentTime;
                                animStep += 1;
                            }
                            if (currentTime - lastTime > timings[difficulty][1] && animStep == 1) {
                                lastTime = currentTime;
                                animStep += 1;
                            }
                            break;
                        }
                        case 0x500: {
                            advanceState();
                            drawMap(g);
                            drawUnits(g);
                            endEnemyMove();
                            break;
                        }
                        case 0x700: {
                            drawMap(g);
                            drawUnits(g);

                            int temp_i = 0;
                            int aaa = 0;
                            // This sums the pixel width of the characters revealed so far. One
                            // more character is added per frame, so the line can end up one
                            // character wider than the limit below.
                            for (int a = 0; a < textLength; a++) {
                                char temp;
                                temp = this.textChars[textOffset + a];
                                aaa += label.charWidth(temp);
                            }

                            // Reveal one more character while the line still fits.
                            if (aaa < 330) {
                                // Never reveal past the end of textChars, so textOffset +
                                // textLength stays a valid index.
                                if (textLength < textChars.length - textOffset) {
                                    textLength++;
                                }
                            }
                            drawTextLower(g);
                            break;
                        }
                        case 0xc00: {
                            drawMap(g);
                            drawUnits(g);
                            drawPanel(g, 0, 95, 175, 30);
                            g.setColor(0xffffff);
                            g.setFont(label);
                            g.drawString(temp, 1, 96, 0);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 0x3000: {
                    int temp_i = 0;
                    int aaa = 0;
                    switch (state & 0xff) {
                        case 0:
                            if (this.blackScreen) {
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }

                            for (int a = 0; a < textLength; a++) {
                                char temp;
                                temp = this.textChars[textOffset + a];
                                aaa += label.charWidth(temp);
                            }

                            // Each text layout has its own width limit: 330 here and on the map
                            // message, 315 for this screen, 428 over the back image, 230 in the
                            // middle box.
                            if (aaa < 315) {
                                if (textLength < textChars.length - textOffset) {
                                    textLength++;
                                }
                            }
                            drawTextLower(g);
                            break;
                        case 2:
                            clampMapBounds();
                            // The map is redrawn only every 200 ms in this step, and advanceState
                            // runs at the same pace.
                            if (currentTime - lastTime > 200) {
                                advanceState();
                                drawMap(g);
                                drawUnits(g);
                                lastTime = currentTime;
                            }
                            break;
                        case 3:
                            // back.png is loaded lazily on first use and kept for later frames.
                            if (backImage == null) {
                                try {
                                    backImage = Image.createImage("/back.png");
                                } catch (Exception e) {
                                    System.out.println("BACK_IMG error");
                                }
                            }
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.drawImage(backImage, 0, 40, 0);

                            for (int a = 0; a < textLength; a++) {
                                char temp;
                                temp = this.textChars[textOffset + a];
                                aaa += label.charWidth(temp);
                            }

                            if (aaa <= 428) {
                                if (textLength < textChars.length - textOffset) {
                                    textLength++;
                                }
                            }
                            drawTextUpper(g);

                            break;
                        case 4:
                            drawMap(g);
                            drawFadeOut(g);
                            break;
                        case 6:
                            drawMap(g);
                            drawUnits(g);
                            aaa = 0;
                            for (int a = 0; a < textLength; a++) {
                                char temp;
                                temp = this.textChars[textOffset + a];
                                aaa += label.charWidth(temp);
                            }

                            if (aaa < 230) {
                                if (textLength < textChars.length - textOffset) {
                                    textLength++;
                                }
                            }
                            drawTextMiddle(g);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 0x4000: {
                    switch (state & 0xff) {
                        case 1:
                            runScript();
                            if (!this.blackScreen) {
                                drawMap(g);
                                drawUnits(g);
                            } else {
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                            break;
                        case 2:
                            removeUnits();
                            // Stage 10 starts with an empty party. Any other stage removes every
                            // enemy and keeps the allies, resetting their fields 1 and 12.
                            if (jumpTarget != 10) {
                                for (int i = enemyCount - 1; i >= 0; i--) {
                                    removeUnit(i, 256);
                                }
                                for (int i = 0; i < allyTotal; i++) {
                                    units[i][1] = 0;
                                    // Setting field 12 to 1 clears the -1 mark that drawCursors
                                    // draws over units that have acted.
                                    units[i][12] = 1;
                                }
                            } else {
                                allyTotal = 0;
                                nameCount = 0;
                            }
                            stageCounter = 0;
                            actionCount = 0;
                            main_line = 0;
                            deployedCount = 0;
                            allyCount = 0;
                            enemyCount = 0;

                            // Stage data is cleared before loadScript, so a failed load leaves
                            // mapData null rather than holding the old script.
                            mapData = null;
                            // Script reading for the new stage starts at offset 3, not 0.
                            scriptPos = 3;

                            itemCount = 0;
                            itemTable = null;

                            clearTable();
                            loadScript(jumpTarget);
                            // On the next frame, step 1 of this screen runs the freshly loaded
                            // script.
                            state = 0x4001;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 0x6000: {
                    drawMap(g);
                    drawUnits(g);
                    drawRetryDialog(g);
                    break;
                }
                case 0x7000: {
                    drawMap(g);
                    drawUnits(g);
                    int a = 0;
                    for (a = 0; a < actionCount; a++) {
                        drawUnitStats(g, actionLog[a][0], actionLog[a][1]);
                    }
                    // Stats stay on screen for one second before substate 4 is set.
                    if (currentTime - lastTime > 1000) {
                        actionCount = 0;
                        this.substate = 0x04;
                        if (triggerNextAction()) {

                        } else {
                            state = 0x2100;
                        }
                    }
                    break;
                }
                case 0xa000: {
                    drawPanel(g, 40, 90, 98, 30);
                    g.setColor(0xffffff);
                    g.setFont(label);
                    g.drawString("无存档", 55, 102, 0);
                    // The message stays for two seconds, then control returns to the title screen.
                    if (currentTime - lastTime > 2000) {
                        state = 0x1000;
                    }
                    break;
                }
                case 0xb000: {
                    startMusicOne();
                    drawHelpText(g);
                    break;
                }
                case 0xc000: {
                    drawPanel(g, 0, 90, 175, 40);
                    g.setColor(0xffffff);
                    g.setFont(label);
                    g.drawString("存储空间不足，无法存档", 0, 93, 0);
                    if (currentTime - lastTime >= 1000) {
                        state = 0x2305;
                    }
                    break;
                }
                case 0xd000: {
                    drawDeployScreen(g);
                    break;
                }
                default:
                    break;
            }
        }


        /**
         * Keys are routed by the same state layout that paint uses. Mode 0x700 sends steps 1 to 5
         * to scrollText, although paint draws that mode the same for any step.
         */
        protected void keyPressed(int key) {
            switch (state & 0xf000) {
                case 0: {
                    switch (state & 0xf00) {
                        default:
                            break;
                    }
                    break;
                }
                case 0x1000: {
                    onTitleKey(key);
                    break;
                }
                case 0x2000: {
                    switch (state & 0xf00) {
                        case 0x300: {
                            switch (state & 0xff) {
                                case 0:
                                    onSubMenuKey(key);
                                    break;
                                case 1:
                                    onMoveKey(key);
                                    break;
                                case 2:
                                    onTargetKey(key);
                                    break;
                                case 3:
                                    onTargetKey(key);
                                    break;
                                case 4:
                                    onActionMenuKey(key);
                                    break;
                                case 5:
                                    onMapKey(key);
                                    break;
                                case 6:
                                    // Key 5 or the right soft key closes the status panel.
                                    if (key == 53 || key == -7) {
                                        state = 0x2305;
                                    }
                                    break;
                                case 9:
                                    handleCommand(key);
                                    break;
                                case 10:
                                    onOptionKey(key);
                                    break;
                                case 14:
                                    onUnitMenuKey(key);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 0x700: {
                            switch (state & 0xff) {
                                case 1:
                                    scrollText(key);
                                    break;
                                case 2:
                                    scrollText(key);
                                    break;
                                case 3:
                                    scrollText(key);
                                    break;
                                case 4:
                                    scrollText(key);
                                    break;
                                case 5:
                                    scrollText(key);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 0xc00: {
                            onMessageKey(key);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 0x3000: {
                    switch (state & 0xff) {
                        case 0:
                            scrollShortText(key);
                            break;
                        case 3:
                            scrollWideText(key);
                            break;
                        case 6:
                            updateTextScroll(key);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 0x6000: {
                    onRetryKey(key);
                    break;
                }
                case 0xb000: {
                    onHelpKey(key);
                    break;
                }
                case 0xd000: {
                    onDeployKey(key);
                    break;
                }
                default:
                    break;
            }
        }

        // Cuts the tileset image into numTiles tiles of width x height.
        protected void loadTiles(int tilesetId, int width, int height, int numTiles) {
            Image mapImage = null;
            try {
                mapImage = Image.createImage("/" + tilesetId + ".png");
                int tilesPerRow = mapImage.getWidth() / width;
                this.tiles = new Image[numTiles];
                for (int i = 0; i < numTiles; i++) {
                    tiles[i] = Image.createImage(width, height);
                    // The field g serves as a scratch offscreen target and is overwritten by
                    // loadMap as well. paint and the draw methods use their own parameter instead.
                    this.g = tiles[i].getGraphics();
                    if (mapImage != null) {
                        // Java's unary minus binds before % and /, and both truncate toward zero,
                        // so this shifts the sheet left by the tile's column and up by its row.
                        // With 8 tiles per row, tile 10 draws at (-32, -16), which puts column 2,
                        // row 1 at the tile's origin.
                        this.g.drawImage(mapImage, -i % tilesPerRow * width, -i / tilesPerRow * height, 0);
                    }
                }
            } catch (Exception e) {
            }
        }

        private void drawCursors(Graphics g) {
            if (cursorImage == null) {
                try {
                    cursorImage = Image.createImage("/cur.png");
                } catch (Exception e) {
                }
            }
            // Markers are drawn only for the first allyCount allies. Each uses the 15 by 8 region
            // at (0, 8) of cur.png, one tile above the unit.
            for (int i = 0; i < allyCount; i++) {
                if (units[i][12] == -1) {
                    drawClipped(g, cursorImage, units[i][10] * 16 + offset_x, units[i][11] * 16
                        - 16 + offset_y, 0, 8, 15, 8);
                }
            }

            for (int i = 0; i < enemyCount; i++) {
                if (enemyUnits[i][12] == -1) {

                    drawClipped(g, cursorImage, enemyUnits[i][10] * 16 + offset_x,
                                enemyUnits[i][11] * 16 - 16 + offset_y,
                                0, 8, 15, 8);
                }
            }
        }

        public void drawMap(Graphics g) {

            g.drawImage(mapImage, offset_x, offset_y, 0);

            // blink flips on every call. paint calls drawMap at most once per frame, so it
            // alternates frame by frame.
            if (blink == 0) {
                blink = 1;
            } else {
                blink = 0;
            }

            for (int j = 0; j < mapHeight; j++) {
                for (int k = 0; k < mapWidth; k++) {
                    // Tiles 50 are animated on top of the prerendered map.
                    if (Math.abs(tileMap[j][k]) == 0x32 /* 50 */) {
                        drawFire(g, 16 * k + offset_x, 16 * j + offset_y);
                    }
                }
            }
        }

        // Reads the map size and tiles, then prerenders the whole map into mapImage.
        protected void loadMap(int levelNum) {

            // The old grid is released before the new one is allocated.
            if (tileMap != null) {
                tileMap = null;
            }

            InputStream is = null;
            byte[] temp = new byte[1];
            is = getClass().getResourceAsStream("/" + levelNum + ".map");

            // A map file holds a width byte, a height byte, then mapHeight rows of mapWidth tile
            // bytes. Both sizes are signed, so a stored value above 127 reads as negative.
            try {
                is.read(temp, 0, 1);
                mapWidth = temp[0];
                is.read(temp, 0, 1);
                mapHeight = temp[0];
            } catch (Exception e) {
            }
            byte[][] result = new byte[mapHeight][mapWidth];
            try {
                for (int a = 0; a < mapHeight; a++) {
                    // Each row is filled with a single read call.
                    is.read(result[a], 0, mapWidth);
                }
            } catch (Exception e) {
            }

            tileMap = result;

            is = null;
            temp = null;
            // The tileset is cut only once, from "/1.png" as 51 tiles of 16 by 16, and is reused
            // by every later map.
            if (tiles == null) {
                loadTiles(1, 16, 16, 51);
            }

            // The whole map is prerendered once, 16 pixels per tile. An 11 by 12 map gives a 176
            // by 192 image.
            mapImage = Image.createImage(16 * mapWidth, 16 * mapHeight);
            this.g = mapImage.getGraphics();

            for (int j = 0; j < mapHeight; j++) {
                for (int k = 0; k < mapWidth; k++) {
                    // The sign of a map byte is ignored here, and 126 draws as tile 0. With 51
                    // tiles loaded, only magnitudes 0 to 50 and 126 have an image; any other value
                    // indexes past tiles.
                    int tileIndex = Math.abs(tileMap[j][k]);
                    if (tileIndex == 126) {
                        tileIndex = 0;
                    }
                    g.drawImage(tiles[tileIndex], 16 * k, 16 * j, 0);
                }
            }
        }

        protected void loadScript(int levelNum) {
            // The script resource is named "/<level>.script1".
            InputStream is = this.getClass().getResourceAsStream("/" + levelNum + ".script1");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b = 0;

            try {
                // The whole script is copied byte by byte into memory, so mapData always holds the
                // complete file.
                while ((b = is.read()) != -1) {
                    baos.write(b);
                }
                mapData = baos.toByteArray();
                is.close();
                baos.close();
            } catch (IOException e) {
                System.out.println("ios error");
            }
        }
    }
}
