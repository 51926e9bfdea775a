import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private Display display;
    private GameCanvas canvas = new GameCanvas(this, this);

    public static long lastTime = 0L;
    public static long currentTime = 0L;

    public static class GameCanvas extends Canvas implements Runnable {
        private Image tileImage;
        private int[][] movePath; // 移动路径

        private int frameCounter;
        // 地图参数
        private int cursorX, cursorY;
        private static final int IDLE_STATE = 0;

        // 单位参数
        private int allyCount;
        /**
         * Rows share a column layout. Columns 10 and 11 are grid x and y. Column 12 is -1 once
         * acted and exactly 1 when able to act on a ranged or cast turn, and allies with 0 are
         * skipped as melee targets. Column 1 is lowered by damage and capped at column 14. Column
         * 0 is the base amount, column 5 the move range, and column 9 the behaviour case in
         * stepUnit.
         */
        private int[][] units;
        private int enemyCount;
        private int[][] enemyUnits;

        private final static int FLAG_SAVE = 0x0003;

        /**
         * Column 2 gives the skill used for range and attacks, and column 3 the one cast on the
         * own side. In attackRanges, column 0 is the targeting range, column 1 the area radius
         * passed to getRangeCells, and column 2 the packed damage multiplier.
         */
        private final int[][] skillTable;

        /**
         * Each row holds a side code and an index. 768 rows index units, and 256 rows index
         * enemyUnits.
         */
        private int[][] actionLog;
        private int actionCount;

        private int actionId;// 动作编号

        private int selectedUnit;// 单位编号

        private int currentTurn;

        /**
         * stepUnit sets this to 0x2400 after an attack or cast, 0x2500 when a move path was found,
         * and 0x2100 when the unit waited.
         */
        private int nextState;// 下一动画状态

        // 动画参数
        private int animFrame;
        private int animStep;

        private int distance;// 距离
        private int attackRange;// 攻击范围

        // 行为配置
        private final int[][] attackRanges;

        // 敌方单位逐个行动
        protected void stepUnit() {
            // Skips at most one unit that has already acted (column 12 is -1); the caller must
            // keep currentTurn below the enemy count. currentTurn advances only here and on the
            // wait branches, so after an attack or move the next call steps past this unit.
            if (enemyUnits[currentTurn][12] == -1) {
                currentTurn++;
            }
            cursorX = enemyUnits[currentTurn][10];
            cursorY = enemyUnits[currentTurn][11];
            
            boolean flag = false;
            switch (enemyUnits[currentTurn][9]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                int[][] movingPossible = null;
                movingPossible = getRangeCells(enemyUnits[currentTurn][10], enemyUnits[currentTurn][11], 1);

                for (int i = 0; i < movingPossible.length; i++) {
                    for (int j = 0; j < allyCount; j++) {
                        if (movingPossible[i][1] == units[j][10] && movingPossible[i][2] == units[j][11] && units[j][12] != 0) {

                            attackUnit(currentTurn, j, 256);

                            cursorX = units[j][10];
                            cursorY = units[j][11];
                            selectedUnit = j;
                            actionId = 22;
                            animFrame = 0;
                            animStep = 0;
                            enemyUnits[currentTurn][12] = -1;
                            nextState = 0x2400;
                            flag = true;
                        }
                    }
                    if (flag == true) {
                        break;
                    }
                }
                if (enemyUnits[currentTurn][12] != -1) {
                    movePath = null;

                    for (int i = 0; i < allyCount; i++) {
                        // This local shadows the distance field, which keeps whatever cases 9-16
                        // last stored.
                        int distance = Math.abs(enemyUnits[currentTurn][10] - units[i][10]) + Math.abs(enemyUnits[currentTurn][11] - units[i][11]);
                        // The ally counts as reachable if a tile next to it lies within move
                        // range, hence distance - 1. Allies whose column 12 is 0 are ignored as
                        // targets.
                        if (enemyUnits[currentTurn][5] >= distance - 1 && units[i][12] != 0) {
                            // Candidates are left, up, right and down of the ally, in that order.
                            // The first that passes and has a path wins.
                            int[][] targetTiles = new int[][] { { units[i][10] - 1, units[i][11] }, { units[i][10], units[i][11] - 1 }, { units[i][10] + 1, units[i][11] }, { units[i][10], units[i][11] + 1 } };
                                for (int ii = 0; ii < 4; ii++) {
                                    // The tile must be within move range, walkable, and report 0
                                    // from getUnitTypeAt with 512.
                                    if (Math.abs(targetTiles[ii][0] - enemyUnits[currentTurn][10]) + Math.abs(targetTiles[ii][1] - enemyUnits[currentTurn][11]) <= enemyUnits[currentTurn][5] && isWalkable(targetTiles[ii][0], targetTiles[ii][1]) && getUnitTypeAt(targetTiles[ii][0], targetTiles[ii][1], 512) == 0) {
                                        // findPath gets move range + 1 as its limit. A null path
                                        // means that tile is dropped and the next one is tried.
                                        movePath = findPath(enemyUnits[currentTurn][10], enemyUnits[currentTurn][11], targetTiles[ii][0], targetTiles[ii][1], enemyUnits[currentTurn][5] + 1);
                                        if (movePath != null) {
                                            enemyUnits[currentTurn][12] = -1;
                                            nextState = 0x2500;

                                            break;
                                        }
                                    }
                                }

                                if (enemyUnits[currentTurn][12] == -1) {
                                    break;
                            }
                        }
                    }

                }

                // No attack or path was found, so the unit waits: it recovers, is marked, and the
                // turn passes to the next index.
                if (enemyUnits[currentTurn][12] != -1) {
                    advanceProgress(currentTurn, 256);
                    cursorX = enemyUnits[currentTurn][10];
                    cursorY = enemyUnits[currentTurn][11];
                    enemyUnits[currentTurn][12] = -1;
                    currentTurn++;
                    nextState = 0x2100;
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:

                for (int j = 0; j < allyCount; j++) {

                    // Attacks only when this unit's column 12 is exactly 1. The range comes from
                    // attackRanges, indexed by skillTable column 2 of this unit's column 9.
                    if (Math.abs(enemyUnits[currentTurn][10] - units[j][10]) + Math.abs(enemyUnits[currentTurn][11] - units[j][11]) <= attackRanges[skillTable[enemyUnits[currentTurn][9]][2]][0] && enemyUnits[currentTurn][12] == 1) {

                        applyFixedDamage(currentTurn, j, 256);

                        cursorX = units[j][10];
                        cursorY = units[j][11];
                        selectedUnit = j;
                        actionId = skillTable[enemyUnits[currentTurn][9]][2];
                        animFrame = 0;
                        animStep = 0;
                        enemyUnits[currentTurn][12] = -1;
                        nextState = 0x2400;

                        break;
                    }

                }

                if (enemyUnits[currentTurn][12] != -1) {

                    attackRange = attackRanges[skillTable[enemyUnits[currentTurn][9]][2]][0];
                    for (int j = 0; j < allyCount; j++) {
                        distance = Math.abs(enemyUnits[currentTurn][10] - units[j][10]) + Math.abs(enemyUnits[currentTurn][11] - units[j][11]);
                        if (distance <= (attackRange + enemyUnits[currentTurn][5])) {
                            int dx = Math.abs(enemyUnits[currentTurn][10] - units[j][10]);
                            int dy = Math.abs(enemyUnits[currentTurn][11] - units[j][11]);

                            // Scans a box centred on the mover, half-sized by its offset to the
                            // ally, row by row from the top-left. For example, mover (5,5), ally
                            // (8,6), move 3, range 2: distance 4 <= 5, x runs 2..8, y runs 4..6,
                            // and the first tile within both move 3 of the mover and range 2 of
                            // the ally with a path is taken.
                            for (int y = enemyUnits[currentTurn][11] - dy; y <= enemyUnits[currentTurn][11] + dy; y++) {
                                for (int x = enemyUnits[currentTurn][10] - dx; x <= enemyUnits[currentTurn][10] + dx; x++) {
                                    int tempType = getUnitTypeAt(x, y, 512);
                                    boolean canMove = isWalkable(x, y);

                                    if (Math.abs(x - enemyUnits[currentTurn][10]) + Math.abs(y - enemyUnits[currentTurn][11]) <= enemyUnits[currentTurn][5] && Math.abs(x - units[j][10]) + Math.abs(y - units[j][11]) <= attackRange && isWalkable(x, y) && tempType == 0 && canMove == true) {

                                        movePath = findPath(enemyUnits[currentTurn][10], enemyUnits[currentTurn][11], x, y, enemyUnits[currentTurn][5] + 1);

                                        if (movePath != null) {
                                            enemyUnits[currentTurn][12] = -1;
                                            nextState = 0x2500;

                                            break;
                                        }
                                    }
                                }
                                if (enemyUnits[currentTurn][12] == -1) {
                                    break;
                                }

                            }
                        }
                        if (enemyUnits[currentTurn][12] == -1) {
                            break;
                        }
                    }
                }

                if (enemyUnits[currentTurn][12] != -1) {
                    advanceProgress(currentTurn, 256);

                    cursorX = enemyUnits[currentTurn][10];
                    cursorY = enemyUnits[currentTurn][11];
                    enemyUnits[currentTurn][12] = -1;
                    currentTurn++;
                    nextState = 0x2100;
                }
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                if (enemyUnits[currentTurn][12] != -1) {

                    for (int j = 0; j < enemyCount; j++) {
                        distance = Math.abs(enemyUnits[currentTurn][10] - enemyUnits[j][10]) + Math.abs(enemyUnits[currentTurn][11] - enemyUnits[j][11]);
                        attackRange = attackRanges[skillTable[enemyUnits[currentTurn][9]][2]][0];
                        // Picks a same-side unit, possibly itself, below half of column 14. For
                        // example, with 40 in column 14, 19 qualifies (38 < 40) and 20 does not
                        // (40).
                        if ((enemyUnits[j][1] * 2 < enemyUnits[j][14]) && distance <= attackRange) {
                            castSpell(currentTurn, j, 256, 256, skillTable[enemyUnits[currentTurn][9]][3]);
                            cursorX = enemyUnits[j][10];
                            cursorY = enemyUnits[j][11];
                            actionId = skillTable[enemyUnits[currentTurn][9]][3];
                            animFrame = 0;
                            animStep = 0;
                            enemyUnits[currentTurn][12] = -1;
                            nextState = 0x2400;
                            break;
                        }
                    }
                }

                if (enemyUnits[currentTurn][12] != -1) {

                    attackRange = attackRanges[skillTable[enemyUnits[currentTurn][9]][2]][0];

                    for (int j = 0; j < enemyCount; j++) {
                        distance = Math.abs(enemyUnits[currentTurn][10] - enemyUnits[j][10]) + Math.abs(enemyUnits[currentTurn][11] - enemyUnits[j][11]);

                        if (distance <= (attackRange + enemyUnits[currentTurn][5]) && (enemyUnits[j][1] * 2 < enemyUnits[j][14])) {
                            int dx = Math.abs(enemyUnits[currentTurn][10] - enemyUnits[j][10]);
                            int dy = Math.abs(enemyUnits[currentTurn][11] - enemyUnits[j][11]);
                            for (int y = enemyUnits[currentTurn][11] - dy; y <= enemyUnits[currentTurn][11] + dy; y++) {
                                for (int x = enemyUnits[currentTurn][10] - dx; x <= enemyUnits[currentTurn][10] + dx; x++) {
                                    int tempType = getUnitTypeAt(x, y, 512);

                                    if (Math.abs(x - enemyUnits[currentTurn][10]) + Math.abs(y - enemyUnits[currentTurn][11]) <= enemyUnits[currentTurn][5] && Math.abs(x - enemyUnits[j][10]) + Math.abs(y - enemyUnits[j][11]) <= attackRange && isWalkable(x, y) && tempType == 0) {

                                        movePath = findPath(enemyUnits[currentTurn][10], enemyUnits[currentTurn][11], x, y, enemyUnits[currentTurn][5] + 1);

                                        if (movePath != null) {
                                            enemyUnits[currentTurn][12] = -1;
                                            nextState = 0x2500;

                                            break;
                                        }

                                    }
                                }
                                if (enemyUnits[currentTurn][12] == -1) {
                                    break;
                                }

                            }
                        }
                        if (enemyUnits[currentTurn][12] == -1) {
                            break;
                        }
                    }
                }

                if (enemyUnits[currentTurn][12] != -1) {

                    for (int j = 0; j < allyCount; j++) {

                        distance = Math.abs(enemyUnits[currentTurn][10] - units[j][10]) + Math.abs(enemyUnits[currentTurn][11] - units[j][11]);
                        attackRange = attackRanges[skillTable[enemyUnits[currentTurn][9]][2]][0];
                        // There is no break. Setting column 12 to -1 makes the == 1 test fail for
                        // every later j, so only the first ally in range is hit. Only a unit whose
                        // column 12 is exactly 1 casts here.
                        if (distance <= attackRange && units[j][1] >= 0 && enemyUnits[currentTurn][12] == 1) {
                            castSpell(currentTurn, j, 256, 768, skillTable[enemyUnits[currentTurn][9]][2]);
                            cursorX = units[j][10];
                            cursorY = units[j][11];
                            selectedUnit = j;
                            actionId = skillTable[enemyUnits[currentTurn][9]][2];
                            animFrame = 0;
                            animStep = 0;
                            enemyUnits[currentTurn][12] = -1;
                            nextState = 0x2400;

                        }

                    }
                }

                if (enemyUnits[currentTurn][12] != -1) {

                    attackRange = attackRanges[skillTable[enemyUnits[currentTurn][9]][2]][0];
                    for (int j = 0; j < allyCount; j++) {
                        distance = Math.abs(enemyUnits[currentTurn][10] - units[j][10]) + Math.abs(enemyUnits[currentTurn][11] - units[j][11]);
                        if (distance <= (attackRange + enemyUnits[currentTurn][5])) {
                            int dx = Math.abs(enemyUnits[currentTurn][10] - units[j][10]);
                            int dy = Math.abs(enemyUnits[currentTurn][11] - units[j][11]);

                            for (int y = enemyUnits[currentTurn][11] - dy; y <= enemyUnits[currentTurn][11] + dy; y++) {
                                for (int x = enemyUnits[currentTurn][10] - dx; x <= enemyUnits[currentTurn][10] + dx; x++) {
                                    int tempType = getUnitTypeAt(x, y, 512);

                                    if (Math.abs(x - enemyUnits[currentTurn][10]) + Math.abs(y - enemyUnits[currentTurn][11]) <= enemyUnits[currentTurn][5] && Math.abs(x - units[j][10]) + Math.abs(y - units[j][11]) <= attackRange && isWalkable(x, y) && tempType == 0) {

                                        movePath = findPath(enemyUnits[currentTurn][10], enemyUnits[currentTurn][11], x, y, enemyUnits[currentTurn][5] + 1);

                                        if (movePath != null) {
                                            enemyUnits[currentTurn][12] = -1;
                                            nextState = 0x2500;

                                            break;
                                        }

                                    }
                                }
                                if (enemyUnits[currentTurn][12] == -1) {
                                    break;
                                }

                            }
                        }
                        if (enemyUnits[currentTurn][12] == -1) {
                            break;
                        }
                    }
                }

                if (enemyUnits[currentTurn][12] != -1) {
                    advanceProgress(currentTurn, 256);

                    cursorX = enemyUnits[currentTurn][10];
                    cursorY = enemyUnits[currentTurn][11];
                    enemyUnits[currentTurn][12] = -1;
                    currentTurn++;
                    nextState = 0x2100;
                }
                break;
            default:
                break;
            }

            // Runs on every call, whichever branch was taken.
            GameMIDlet.lastTime = GameMIDlet.currentTime;
        }

        // 待机：回复并结束行动
        protected void advanceProgress(int cmd, int arg) {
            switch (arg) {
            case 256:
                // Adds column 0 to column 1, capped at column 14. For example, 30 + 5 with cap 32
                // gives 32. Marks the unit as acted.
                enemyUnits[cmd][1] = (enemyUnits[cmd][1] + enemyUnits[cmd][0]);
                if (enemyUnits[cmd][1] > enemyUnits[cmd][14]) {
                    enemyUnits[cmd][1] = enemyUnits[cmd][14];
                }
                enemyUnits[cmd][12] = -1;
                break;
            case 768:
                units[cmd][1] = (units[cmd][1] + units[cmd][0]);
                if (units[cmd][1] > units[cmd][14]) {
                    units[cmd][1] = units[cmd][14];
                }
                units[cmd][12] = -1;
                break;

            // Other codes change nothing, including column 12.
            default:
                break;
            }
        }

        // 通常攻击
        protected void attackUnit(int id1, int id2, int arg) {
            int hp = 0;
            switch (arg) {
            case 256:
                actionLog[actionCount][0] = 768;
                // Damage is column 0 scaled by the column 2 minus column 3 gap in percent of
                // column 0. For example, 20, 30 and 10 give 20 + 20*20/100 = 24. 256 means an
                // enemy hits units; 768 means a unit hits enemyUnits.
                hp = enemyUnits[id1][0] + (enemyUnits[id1][2] - units[id2][3]) * enemyUnits[id1][0] / 100;
                units[id2][1] = units[id2][1] - hp;
                break;
            case 768:
                actionLog[actionCount][0] = 256;
                hp = units[id1][0] + (units[id1][2] - enemyUnits[id2][3]) * units[id1][0] / 100;
                enemyUnits[id2][1] = enemyUnits[id2][1] - hp;
                break;
            default:
                break;
            }
            // Any arg still logs id2 and advances actionCount, leaving column 0 of that row as it
            // was. actionLog must have room for every hit.
            actionLog[actionCount][1] = id2;
            actionCount++;
        }

        // 能量攻击
        protected void applyFixedDamage(int id1, int id2, int arg) {
            int hp = 0;
            switch (arg) {
            case 256:
                actionLog[actionCount][0] = 768;
                // Column 2 above 100 adds half the excess, and below 100 subtracts half the
                // shortfall, truncated toward zero. For example, 20 with 130 gives 35, and with 81
                // gives 20 - 9 = 11.
                hp = enemyUnits[id1][0] + (enemyUnits[id1][2] - 100) / 2;
                units[id2][1] = units[id2][1] - hp;
                break;
            case 768:
                actionLog[actionCount][0] = 256;
                hp = units[id1][0] + (units[id1][2] - 100) / 2;
                enemyUnits[id2][1] = enemyUnits[id2][1] - hp;
                break;
            default:
                break;
            }
            actionLog[actionCount][1] = id2;
            actionCount++;
        }

        // 范围技能：arg1为施放方，arg2为目标方
        protected void castSpell(int id1, int id2, int arg1, int arg2, int spID) {
            int hp = 0;
            int[][] movingPossible = null;
            actionId = spID;
            if (arg1 == 768) {
                if (arg2 == 768) {
                    // The multiplier in attackRanges[spID][2] packs whole units in the hundreds
                    // and tenths in the last two digits. For example, 125 with column 0 at 20
                    // gives 20*1 + 20*25/10 = 70. The first division truncates before multiplying,
                    // so 99 loses its whole part: 20*0 + 20*99/10 = 198.
                    hp = units[id1][0] * (attackRanges[spID][2] / 100) + units[id1][0] * (attackRanges[spID][2] % 100) / 10;
                    movingPossible = getRangeCells(units[id2][10], units[id2][11], attackRanges[spID][1]);
                    for (int i = 0; i < movingPossible.length; i++) {
                        for (int j = 0; j < allyCount; j++) {
                            if (units[j][10] == movingPossible[i][1] && units[j][11] == movingPossible[i][2]) {
                                actionLog[actionCount][0] = 768;
                                actionLog[actionCount][1] = j;
                                actionCount++;
                                units[j][1] = (units[j][1] - hp);
                                currentTurn = 0;
                                // The cap at column 14 only bites when hp is negative, so a
                                // same-side cast can raise column 1, but never past column 14. The
                                // cross-side branches apply no cap.
                                if (units[j][1] > units[j][14]) {
                                    units[j][1] = units[j][14];
                                }
                            }
                        }
                    }
                } else {
                    hp = units[id1][0] * (attackRanges[spID][2] / 100) + units[id1][0] * (attackRanges[spID][2] % 100) / 10;
                    movingPossible = getRangeCells(enemyUnits[id2][10], enemyUnits[id2][11], attackRanges[spID][1]);
                    for (int i = 0; i < movingPossible.length; i++) {
                        for (int j = 0; j < enemyCount; j++) {
                            if (enemyUnits[j][10] == movingPossible[i][1] && enemyUnits[j][11] == movingPossible[i][2]) {
                                actionLog[actionCount][0] = 256;
                                actionLog[actionCount][1] = j;
                                actionCount++;
                                enemyUnits[j][1] = (enemyUnits[j][1] - hp);
                            }
                        }
                    }
                }
            }
            if (arg1 == 256) {
                if (arg2 == 256) {
                    hp = enemyUnits[id1][0] * (attackRanges[spID][2] / 100) + enemyUnits[id1][0] * (attackRanges[spID][2] % 100) / 10;
                    movingPossible = getRangeCells(enemyUnits[id2][10], enemyUnits[id2][11], attackRanges[spID][1]);
                    for (int i = 0; i < movingPossible.length; i++) {
                        for (int j = 0; j < enemyCount; j++) {
                            if (enemyUnits[j][10] == movingPossible[i][1] && enemyUnits[j][11] == movingPossible[i][2]) {
                                enemyUnits[j][1] = (enemyUnits[j][1] - hp);
                                actionLog[actionCount][0] = 256;
                                actionLog[actionCount][1] = j;
                                actionCount++;
                                selectedUnit = 0;
                                if (enemyUnits[j][1] > enemyUnits[j][14]) {
                                    enemyUnits[j][1] = enemyUnits[j][14];
                                }
                            }
                        }
                    }
                } else {
                    hp = enemyUnits[id1][0] * (attackRanges[spID][2] / 100) + enemyUnits[id1][0] * (attackRanges[spID][2] % 100) / 10;
                    movingPossible = getRangeCells(units[id2][10], units[id2][11], attackRanges[spID][1]);
                    for (int i = 0; i < movingPossible.length; i++) {
                        for (int j = 0; j < allyCount; j++) {
                            if (units[j][10] == movingPossible[i][1] && units[j][11] == movingPossible[i][2]) {
                                units[j][1] = (units[j][1] - hp);
                                actionLog[actionCount][0] = 768;
                                actionLog[actionCount][1] = j;
                                actionCount++;
                            }
                        }
                    }
                }
            }
        }

        // 技能效果：将目标标记为已行动
        protected void resetUnit(int id1, int id2, int spId) {
            int[][] movingPossible = null;
            switch (spId) {
            case 13:
                enemyUnits[id2][12] = -1;
                break;
            case 14:
                // Marks every enemy within attackRanges[14][1] of the caster's own cell; id2 is
                // not read for this skill.
                movingPossible = getRangeCells(units[id1][10], units[id1][11], attackRanges[spId][1]);
                for (int i = 0; i < movingPossible.length; i++) {
                    for (int j = 0; j < enemyCount; j++) {
                        if (enemyUnits[j][10] == movingPossible[i][1] && enemyUnits[j][11] == movingPossible[i][2]) {
                            enemyUnits[j][12] = -1;
                        }
                    }
                }
                break;
            default:
                break;
            }
            // The caster is marked as acted for every spId, including unknown ones.
            units[id1][12] = -1;
        }

        // 特殊攻击
        protected void applyBonusDamage(int id1, int id2, int arg, int aspID) {
            int hp = 0;
            switch (arg) {
            case 256:
                if (aspID == 16) {
                    // Same formula as attackUnit plus a flat 10 for skill 16 or 20 for skill 17.
                    // Other aspID values deal nothing but still log a row.
                    hp = enemyUnits[id1][0] + (enemyUnits[id1][2] - units[id2][3]) * enemyUnits[id1][0] / 100 + 10;
                    units[id2][1] = units[id2][1] - hp;
                }
                if (aspID == 17) {
                    hp = enemyUnits[id1][0] + (enemyUnits[id1][2] - units[id2][3]) * enemyUnits[id1][0] / 100 + 20;
                    units[id2][1] = units[id2][1] - hp;
                }
                actionLog[actionCount][0] = 768;
                break;
            case 768:
                if (aspID == 16) {
                    hp = units[id1][0] + (units[id1][2] - enemyUnits[id2][3]) * units[id1][0] / 100 + 10;
                    enemyUnits[id2][1] = enemyUnits[id2][1] - hp;
                }
                if (aspID == 17) {
                    hp = units[id1][0] + (units[id1][2] - enemyUnits[id2][3]) * units[id1][0] / 100 + 20;
                    enemyUnits[id2][1] = enemyUnits[id2][1] - hp;
                }
                actionLog[actionCount][0] = 256;
                break;
            default:
                break;
            }

            actionLog[actionCount][1] = id2;
            actionCount++;

        }
    }

}
