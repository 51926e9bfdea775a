import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
    private Display display;      // 显示器对象
    private GameCanvas canvas = new GameCanvas(this, this);    // 游戏画布

    public static class GameCanvas extends Canvas implements Runnable
    {
        private int moveMode;   //移动的对象 0是我方单位，1是敌方单位，2是armyRows中的角色
        private int cursorX;    //光标所在格子，技能范围的中心
        private int cursorY;
        private Image tileImage;   //技能图片

        private int[][] movePath;
        private int pathIndex;
        private int animOffset;
        private int enemyIndex;
        private int mapOffsetX;    //地图绘制偏移
        private int mapOffsetY;
        private byte mapWidth;    //地图瓦片宽
        private byte mapHeight;
        private byte[][] tileMap;  //地图数据
        private int byteParam;      //移动目标列
        private int originRow;      //移动目标行
        private int allyTotal;
        private int allyCount;
        private int selectedUnit;      //选中的我方单位在units数组的位置
        private int currentTurn;    //当前行动的敌方单位在enemyUnits数组的位置
        private int actorIndex;            //当前动作角色在armyRows数组的位置
        private int units[][];
        // 10,11: 格子坐标  12: 状态  15: 名字下标  16: 动画帧
        private int enemyCount;  // 游戏中的敌人数量--当前
        private int [][] enemyUnits; //敌人数组，列的含义同units
        private int[][] armyRows;
        private String[] names;
        private int nameCount;
        int[][] spriteTable;
        private final int[][] attackRanges;
        private int animStep;
        private int difficulty;
        private int actionId;
        private String message;
        private int nextState;   //状态

        private static final int LEVEL_LIMIT = 7;

        protected String getDialogueLine(int levelIndex, int lineIndex) {
            // The table is rebuilt on every call. It has 12 levels of 3 lines, so levelIndex runs
            // 0 to 11 and lineIndex 0 to 2.
            String[][] levelDialogues = new String[][]{
                    {"，现在晚上还画地图吗？", "画地图？", "就是尿床啊猪，哈哈！"},
                    { "，轻轻的我走了，就如我轻轻的来，挥一挥手，不带走一片云彩。",
                            "哇，好意境，性感到尖叫，定是李白名句",
                            "错，张飞写的！闷骚猪也配与我等才俊品诗" },
                    {"，我有九个苹果，每天吃一个能吃几天？",
                            "这是九宫算术里的难题，给我10天时间，让我演算一下",
                            "你不懂用手指推算吗？算了，猩猩是不会掌握这种高阶技巧的"},
                    { "，我有九个苹果，每天吃一个能吃几天？",
                            "这是九宫算术里的难题，给我10天时间，让我演算一下",
                            "你不懂用手指推算吗？算了，猩猩是不会掌握这种高阶技巧的"},
                    {"，我说出一事，定叫你身败名裂",
                            "靠，不可能！你不知道我手下有多仰慕我。",
                            "你饭前不洗手！"},
                    {"，你逢一三五就偷窥女子洗澡无比下流！",
                            "靠，我是以艺术的眼光来回扫描。",
                            "但地点为何是海滩而非女子浴室？？你不配做热血男儿！"},
                    {"，你真是忠君爱民，仁义无匹，心怀天下啊", "哇哈哈哈，咦？怎么一下子就浓云密布狂风大起啊。知已！我们快去躲雨吧。", "没事，我只是想看看说假话到什么程度会被雷劈"},
                    { "，听说你的乡民为感激你，自编戏剧四处巡演啊…", "呜呜，好感动，如何才能报答他们的恩情啊…", "剧名好像是…《你不会有好结果》"},
                    {"，知否你生存在世价值所在？", "应该很有意义的吧", "证明人吓鬼七分是对的"},
                    { "，貂禅16岁才出道你知道她之前都在忙什么吗？", "说来听听？我她狂热歌迷都不知道", "她忙着躲你"},
                    { "，你知道你军将士为何如此奋勇冲击？", "很简单，爱国", "错，他们只为背对着你的脸"},
                    { "，传说把长相特别的头像印上丝帛可避邪，以你就...", "我能怎样", "保护银河系不被外星人入侵一千年"}
            };

            return levelDialogues[levelIndex][lineIndex];
        }

        /**
         * 删除一个我方部队(state为0x0300时)，否则删除一个敌方部队
         */
        protected void removeUnit(int unitIndex, int state) {
            int temp = 0;
            boolean arm=false;
            // A removal made during state 0x4001 keeps that state; any other state becomes 0x2C00
            // below.
            if (nextState==0x4001) arm=true;

            if (state == 0x0300)
            {
                // Status 0 is written before the row is swapped, so the row carries it to its new
                // place.
                units[unitIndex][12] = 0;
                message=names[units[unitIndex][15]]+"退出战斗";
                temp = units[unitIndex][15];
                int tempArr[] = new int[18];//每个单位1行18列
                //把该单位交换到末尾
                for (int i = unitIndex; i < (this.allyCount - 1); i++) {
                    System.arraycopy(units[i], 0, tempArr, 0, 18);
                    System.arraycopy(units[i + 1], 0, units[i], 0, 18);
                    System.arraycopy(tempArr, 0, units[i + 1], 0, 18);
                }
                this.allyCount--;
            } else {
                int i = unitIndex;
                message=names[enemyUnits[unitIndex][15]]+"退出战斗";
                temp = enemyUnits[unitIndex][15];
                // This reads row i+1 up to index enemyCount, so enemyUnits needs at least
                // enemyCount+1 rows.
                while (i < this.enemyCount) {
                    System.arraycopy(enemyUnits[i + 1], 0, enemyUnits[i], 0, 17);
                    i++;
                }
                //名字下标大于被删者的都减一
                for (int j = 0; j < this.allyTotal; ++j) {
                    if (units[j][15] > temp) units[j][15]--;
                }
                for (int j = 0; j < this.enemyCount; ++j) {
                    if (enemyUnits[j][15] > temp) enemyUnits[j][15]--;
                }
                //把被删者的名字移到末尾
                String tempArr2 =names[temp];
                // names needs at least nameCount+1 entries. The removed name ends up at index
                // nameCount before the count drops.
                for (int j=temp; j<this.nameCount; ++j)
                {
                    names[j]=names[j+1];
                }
                names[this.nameCount]=tempArr2;


                this.enemyCount--;
                this.nameCount--;
                //删除敌军
            }
            nextState = 0x2C00;
            if (arm==true) nextState = 0x4001;
        }

        /**
         * 返回与(worldX, worldY)的曼哈顿距离不超过maxDistance的格子，每行为[距离, x, y]
         */
        protected int[][] getRangeCells(int worldX, int worldY, int maxDistance) {
            int i, j;
            // k is the number of cells within Manhattan distance d, which is 2d²+2d+1. For
            // example, d=1 gives 5 and d=2 gives 13. Cells are listed row by row from the top and
            // may lie off the map.
            int k = maxDistance * maxDistance * 2 + 2 * maxDistance + 1;
            int m = 0;
            int[][] result = new int[k][3];

            for (i = worldY - maxDistance; i <= worldY + maxDistance; ++i) {
                for (j = worldX - maxDistance; j <= worldX + maxDistance; ++j) {
                    k = Math.abs(i - worldY) + Math.abs(j - worldX);
                    if (k <= maxDistance) {
                        result[m][0] = k;
                        result[m][1] = j;
                        result[m][2] = i;
                        ++m;
                    }
                }
            }
            return result;
        }

        //判断targetX, targetY格点是否在地图内且可以行走，地图值126会被清成0

        protected boolean isWalkable(int targetX, int targetY) {
            if (targetX >= 0 && targetY >= 0 && targetX < mapWidth && targetY < mapHeight) {
                // This check rewrites tile 126 to 0 in tileMap itself, so that cell fails every
                // later check too.
                if (tileMap[targetY][targetX] == 126) tileMap[targetY][targetX] = 0;
                // tileMap holds signed bytes, so tile values 128 to 255 read as negative and block
                // the cell just as 0 does.
                if (tileMap[targetY][targetX] <= 0) return false;
                return true;
            }
            return false;
        }

        /**
         * 返回该格上单位第7列的值，没有单位则返回0
         */
        protected int getUnitTypeAt(int targetX, int targetY, int ALLY_OR_ENEMY) {
            int i;
            // With <= here, one column and one row past the edge still pass. Only unit coordinates
            // are compared below, so nothing is indexed with these values.
            if (targetX >= 0 && targetY >= 0 && targetX <= mapWidth && targetY <= mapHeight) {

                switch (ALLY_OR_ENEMY) {
                    case 0x0100: //寻找敌人
                        for (i = 0; i < this.enemyCount; ++i) {
                            if (enemyUnits[i][10] == targetX && enemyUnits[i][11] == targetY) {
                                return (enemyUnits[i][7]);
                            }
                        }
                        break;
                    case 0x0200: //全面扫描
                        // Only the first allyCount rows are searched, so removed allies moved past
                        // that range are never found.
                        for (i = 0; i < allyCount; ++i) {
                            if (units[i][10] == targetX && units[i][11] == targetY) {
                                return (units[i][7]);
                            }
                        }
                        for (i = 0; i < this.enemyCount; ++i) {
                            if (enemyUnits[i][10] == targetX && enemyUnits[i][11] == targetY) {
                                return (enemyUnits[i][7]);
                            }
                        }
                        break;
                    case 0x0300: //寻找自我
                        for (i = 0; i < this.allyCount; ++i) {
                            if (units[i][10] == targetX && units[i][11] == targetY) {
                                return (units[i][7]);
                            }
                        }
                        break;
                }
            } else
                return 0;
            // A unit whose column 7 is 0 looks the same as an empty cell. Any mode other than
            // 0x0100, 0x0200 and 0x0300 also returns 0.
            return 0;// 0空白
        }

        /**
         * 从起点向目标贪心地逐格靠近，避开单位和不可走的格子
         * 若走不到或超过maxLength步则返回null
         */
        protected int[][] findPath(int startX, int startY, int targetX, int targetY, int maxLength) {
            int step = 0;

            int[][] route = new int[maxLength][2];
            int[][] neighbors = new int[4][3];
            int[] searcher = new int[2];
            int minDistIdx;
            searcher[0] = startX;
            searcher[1] = startY;

            while (!(searcher[0] == targetX && searcher[1] == targetY)) {
                neighbors[0][1] = searcher[0] - 1;    // 左邻
                neighbors[0][2] = searcher[1];
                neighbors[1][1] = searcher[0];    // 上邻
                neighbors[1][2] = searcher[1] - 1;
                neighbors[2][1] = searcher[0] + 1;    // 右邻
                neighbors[2][2] = searcher[1];
                neighbors[3][1] = searcher[0];    // 下邻
                neighbors[3][2] = searcher[1] + 1;
//1计算距离，被堵的邻居记为最大值
                for (int i = 0; i <= 3; i++) {
                    neighbors[i][0] = Math.abs(neighbors[i][1] - targetX) + Math.abs(neighbors[i][2] - targetY);
                    // Passing 512 (0x0200) checks allies and enemies alike, so a neighbour with
                    // any unit on it is blocked, the target cell included; a path can only end on
                    // an empty walkable cell.
                    if (getUnitTypeAt(neighbors[i][1], neighbors[i][2], 512) != 0 || !isWalkable(neighbors[i][1], neighbors[i][2]) || neighbors[i][0] > maxLength) {
                        neighbors[i][0] = Integer.MAX_VALUE;//已被堵上了
                    }
                }
//2挑出distance最小的neighbor的行数
                minDistIdx = 0;
                for (int i = 0; i <= 3; i++) {
                    // Strict > keeps the earliest neighbour on ties, so the order left, up, right,
                    // down decides between equally close cells. There is no backtracking, so a
                    // dead end returns null even when a detour exists.
                    if (neighbors[minDistIdx][0] > neighbors[i][0])
                        minDistIdx = i;
                }

                //四边邻居全封堵
                if (neighbors[minDistIdx][0] == Integer.MAX_VALUE) {
                    return null;
                }
                // 走入最近的邻居位置
                else
                {
                    searcher[0] = neighbors[minDistIdx][1];
                    searcher[1] = neighbors[minDistIdx][2];
                    route[step][0] = searcher[0];
                    route[step][1] = searcher[1];
                    step++;

                }
                // This check runs after every step, even the one that reaches the target, so
                // arrival must take fewer than maxLength steps. From (2,2) to (4,2) takes 2 steps:
                // it succeeds with maxLength 3 but returns null with maxLength 2.
                if (step >= maxLength) {
                    route = null;
                    return null;//距离不够
                }
            }
            neighbors = null;
            searcher = null;
            // Rows after the last step stay (0,0), and the enemy movement reads a (0,0) row as the
            // end of the path. If start equals target, every row is (0,0).
            return route;
        }

        /**
         * 与findPath相同，但不检查障碍和步数
         */
        protected int[][] findPathGreedy(int startX, int startY, int targetX, int targetY, int maxLength) {
            int step = 0;
            int[][] route = new int[maxLength][2];
            int[][] neighbors = new int[4][3];
            int[] searcher = new int[2];
            int minDistIdx;
            searcher[0] = startX;
            searcher[1] = startY;
            // Each step moves to a neighbour one closer to the target, so the loop ends after
            // exactly |dx|+|dy| steps. maxLength must be at least that, or route runs out of rows.
            while (!(searcher[0] == targetX && searcher[1] == targetY)) {

                neighbors[0][1] = searcher[0] - 1;    // 左邻
                neighbors[0][2] = searcher[1];
                neighbors[1][1] = searcher[0];    // 上邻
                neighbors[1][2] = searcher[1] - 1;
                neighbors[2][1] = searcher[0] + 1;    // 右邻
                neighbors[2][2] = searcher[1];
                neighbors[3][1] = searcher[0];    // 下邻
                neighbors[3][2] = searcher[1] + 1;

                //挑出distance最小的neighbor
                minDistIdx = 0;
                for (int i = 0; i <= 3; i++) {
                    neighbors[i][0] = Math.abs(neighbors[i][1] - targetX) + Math.abs(neighbors[i][2] - targetY);
                }
                for (int i = 0; i <= 3; i++) {
                    if (neighbors[minDistIdx][0] > neighbors[i][0])
                        minDistIdx = i;
                }

                searcher[0] = neighbors[minDistIdx][1];
                searcher[1] = neighbors[minDistIdx][2];
                route[step][0] = searcher[0];
                route[step][1] = searcher[1];
                step++;

            }
            neighbors = null;
            searcher = null;
            return route;
        }

        /**
         * 按当前状态让单位沿路径或向目标格移动一步
         */
        protected void updateState() throws MIDletStateChangeException {

            if (nextState == 0x2500) {//敌方单位沿路径移动

                this.enemyUnits[currentTurn][10] = movePath[pathIndex][0];
                this.enemyUnits[currentTurn][11] = movePath[pathIndex][1];
                pathIndex = pathIndex + 1;
                if (pathIndex > movePath.length - 1)//到尽头了
                {
                    pathIndex = 0;
                    enemyUnits[currentTurn][12] = -1;
                    currentTurn++;
                    // A unit whose column 9 is below 9 stays the current unit with status 1
                    // instead of handing the turn to the next row.
                    if (enemyUnits[currentTurn - 1][9] < 9) {
                        currentTurn--;
                        enemyUnits[currentTurn][12] = 1;
                    }
                    nextState = 0x2100;
                    this.endEnemyMove();
                    this.checkTriggers();
                }
                else if ((movePath[pathIndex][0] == 0) && (movePath[pathIndex][1] == 0))
                {//路径中的(0,0)表示结束
                    pathIndex = 0;
                    enemyUnits[currentTurn][12] = -1;
                    currentTurn++;
                    if (enemyUnits[currentTurn - 1][9] < 9) {
                        currentTurn--;
                        enemyUnits[currentTurn][12] = 1;
                    }
                    nextState = 0x2100;
                    this.endEnemyMove();
                    this.checkTriggers();
                }
            }
            if (nextState == 0x2700) {//我方单位沿路径移动
                this.units[selectedUnit][10] = movePath[pathIndex][0];
                this.units[selectedUnit][11] = movePath[pathIndex][1];

                pathIndex = pathIndex + 1;


                // Movement stops once pathIndex reaches the last row, so the last row of movePath
                // is never applied to the unit.
                if (pathIndex == movePath.length - 1) {//最后一步


                    pathIndex = 0;
                    nextState = 0x2300;
                }
            }
            if (nextState == 0x3002) {//向目标格移动
                if (moveMode == 2)
                {
                    // Pixel columns 3 (x) and 4 (y) move 4 per call toward byteParam*16 and
                    // originRow*16, vertical first, then horizontal. Each must differ from its
                    // target by a multiple of 4, or it never matches and the actor never arrives.
                    if (this.originRow * 16 > armyRows[this.actorIndex][4])
                    {
                        armyRows[this.actorIndex][2]++;//向下
                        armyRows[this.actorIndex][4] = (armyRows[this.actorIndex][4] + 4);
                        // Column 1 picks the facing (0 down, 3 up, 1 left, 2 right). Column 2 is
                        // the frame, cycling 0 to 2 when vertical and 0 to 3 when horizontal.
                        armyRows[this.actorIndex][1] = 0;//切动画
                        if (armyRows[this.actorIndex][2] > 2)
                            armyRows[this.actorIndex][2] = 0;
                    } else if (this.originRow * 16 < armyRows[this.actorIndex][4])
                    {
                        armyRows[this.actorIndex][2]++;//向上
                        armyRows[this.actorIndex][4] = (armyRows[this.actorIndex][4] - 4);
                        armyRows[this.actorIndex][1] = 3;//切动画
                        if (armyRows[this.actorIndex][2] > 2)
                            armyRows[this.actorIndex][2] = 0;
                    } else if (this.byteParam * 16 < armyRows[this.actorIndex][3])
                    {
                        if (armyRows[this.actorIndex][2] > 3)
                            armyRows[this.actorIndex][2] = 0;
                        armyRows[this.actorIndex][2]++;//向左
                        armyRows[this.actorIndex][3] = (armyRows[this.actorIndex][3] - 4);
                        armyRows[this.actorIndex][1] = 1;//切动画
                        if (armyRows[this.actorIndex][2] > 3)
                            armyRows[this.actorIndex][2] = 0;
                    } else if (this.byteParam * 16 > armyRows[this.actorIndex][3])
                    {
                        armyRows[this.actorIndex][2]++;//向右
                        armyRows[this.actorIndex][3] = (armyRows[this.actorIndex][3] + 4);
                        armyRows[this.actorIndex][1] = 2;//切动画
                        if (armyRows[this.actorIndex][2] > 3)
                            armyRows[this.actorIndex][2] = 0;
                    }
                    else {//已到达
                        this.byteParam = 0;
                        this.originRow = 0;
                        nextState = 0x4001;
                    }
                } else if (moveMode == 1)
                {

                    if (this.originRow > this.enemyUnits[this.currentTurn][11])
                    {
                        // When moving down, frame column 16 cycles 1, 2, 0. Up uses 3 to 5, left 6
                        // to 9 and right 10 to 13, so the range encodes the facing.
                        if (this.enemyUnits[this.currentTurn][16] > 2)
                            this.enemyUnits[this.currentTurn][16] = 0;
                        this.enemyUnits[this.currentTurn][16]++;


                        // A vertical enemy move takes 8 calls per cell at 2 pixels each, and the
                        // row changes only when animOffset reaches ±16. Horizontal moves below
                        // take a whole cell per call.
                        this.animOffset += 2;
                        if (this.animOffset >= 16) {
                            this.animOffset = 0;
                            this.enemyUnits[this.currentTurn][11]++;//向下
                        }

                        if (this.enemyUnits[this.currentTurn][16] > 2)
                            this.enemyUnits[this.currentTurn][16] = 0;
                    } else if (this.originRow < this.enemyUnits[this.currentTurn][11])
                    {
                        if (this.enemyUnits[this.currentTurn][16] < 3 || this.enemyUnits[this.currentTurn][16] > 5)
                            this.enemyUnits[this.currentTurn][16] = 3;
                        this.enemyUnits[this.currentTurn][16]++;

                        this.animOffset -= 2;
                        if (this.animOffset <= -16) {
                            this.animOffset = 0;
                            this.enemyUnits[this.currentTurn][11]--;//向上
                        }

                        if (this.enemyUnits[this.currentTurn][16] > 5)
                            this.enemyUnits[this.currentTurn][16] = 3;
                    } else if (this.byteParam < this.enemyUnits[this.currentTurn][10])
                    {
                        if (this.enemyUnits[this.currentTurn][16] < 6 || this.enemyUnits[this.currentTurn][16] > 9)
                            this.enemyUnits[this.currentTurn][16] = 6;
                        this.enemyUnits[this.currentTurn][16]++;
                        this.enemyUnits[this.currentTurn][10]--;//向左

                        if (this.enemyUnits[this.currentTurn][16] > 9)
                            this.enemyUnits[this.currentTurn][16] = 6;
                    } else if (this.byteParam > this.enemyUnits[this.currentTurn][10])
                    {
                        if (this.enemyUnits[this.currentTurn][16] < 10 || this.enemyUnits[this.currentTurn][16] > 13)
                            this.enemyUnits[this.currentTurn][16] = 10;
                        this.enemyUnits[this.currentTurn][16]++;
                        this.enemyUnits[this.currentTurn][10]++;//向右

                        if (this.enemyUnits[this.currentTurn][16] > 13)
                            this.enemyUnits[this.currentTurn][16] = 10;
                    } else {//已到达
                        this.byteParam = 0;
                        this.originRow = 0;
                        // The offsets are cleared here so the next enemy move starts from a whole
                        // cell.
                        enemyIndex = 0;
                        animOffset = 0;
                        nextState = 0x4001;
                    }
                } else if (moveMode == 0)
                {

                    // Allies move a whole cell per call in every direction, rows first, then
                    // columns, using the same frame ranges as enemies.
                    if (this.originRow > this.units[this.selectedUnit][11])
                    {
                        if (this.units[this.selectedUnit][16] > 2)
                            this.units[this.selectedUnit][16] = 0;
                        this.units[this.selectedUnit][16]++;
                        this.units[this.selectedUnit][11]++;//向下

                        if (this.units[this.selectedUnit][16] > 2)
                            this.units[this.selectedUnit][16] = 0;
                    } else if (this.originRow < this.units[this.selectedUnit][11])
                    {
                        if (this.units[this.selectedUnit][16] < 3 || this.units[this.selectedUnit][16] > 5)
                            this.units[this.selectedUnit][16] = 3;
                        this.units[this.selectedUnit][16]++;
                        this.units[this.selectedUnit][11]--;//向上

                        if (this.units[this.selectedUnit][16] > 5)
                            this.units[this.selectedUnit][16] = 3;
                    } else if (this.byteParam < this.units[this.selectedUnit][10])
                    {
                        if (this.units[this.selectedUnit][16] < 6 || this.units[this.selectedUnit][16] > 9)
                            this.units[this.selectedUnit][16] = 6;
                        this.units[this.selectedUnit][16]++;
                        this.units[this.selectedUnit][10]--;//向左

                        if (this.units[this.selectedUnit][16] > 9)
                            this.units[this.selectedUnit][16] = 6;
                    } else if (this.byteParam > this.units[this.selectedUnit][10])
                    {
                        if (this.units[this.selectedUnit][16] < 10 || this.units[this.selectedUnit][16] > 13)
                            this.units[this.selectedUnit][16] = 10;
                        this.units[this.selectedUnit][16]++;
                        this.units[this.selectedUnit][10]++;//向右

                        if (this.units[this.selectedUnit][16] > 13)
                            this.units[this.selectedUnit][16] = 10;
                    } else {//已到达

                        this.byteParam = 0;
                        this.originRow = 0;
                        nextState = 0x4001;
                    }
                }
            }
        }

        protected void drawSkill(Graphics graphics) {
            if (tileImage == null) {
                try {
                    // The image is loaded on first use. If loading fails, tileImage stays null and
                    // the load is tried again on the next call.
                    tileImage = Image.createImage("/skill.png");
                } catch (Exception ignored) {
                    System.out.println("SKILL_IMG error");
                }
            }
            int count;
            if (attackRanges[actionId][1] == 0) count = 1;
            else count = 5;
            int[][] skillRange = new int[count][3];
            // The array built above is replaced. The cell count comes from getRangeCells, and
            // radius 0 gives only the cursor cell.
            skillRange = getRangeCells(cursorX, cursorY, attackRanges[actionId][1]);
            // Action 15 and actions above 22 keep whatever difficulty was set last.
            switch (actionId)//选择技能动画
            {
                case 0:
                    difficulty = 1;
                    break;
                case 1:
                    difficulty = 11;
                    break;
                case 2:
                    difficulty = 12;
                    break;
                case 3:
                    difficulty = 13;
                    break;
                case 4:
                    difficulty = 1;
                    break;
                case 5:
                    difficulty = 11;
                    break;
                case 6:
                    difficulty = 12;
                    break;
                case 7:
                case 8:
                    difficulty = 8;
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    difficulty = 9;
                    break;
                case 13:
                case 14:
                    difficulty = 3;
                    break;
                case 16:
                    difficulty = 2;
                    break;
                case 17:
                case 18:
                    difficulty = 4;
                    break;
                case 19:
                    difficulty = 6;
                    break;
                case 20:
                    difficulty = 5;
                    break;
                case 21:
                    difficulty = 7;
                    break;
                case 22:
                    difficulty = 0;
                    break;
                default:
                    break;
            }
            // For example, difficulty 11 with animStep 2 uses spriteTable row 35.
            int spriteIndex = difficulty * 3 + this.animStep;//每种动画3帧
            for (int i = 0; i < skillRange.length; ++i) {
                // Each cell is drawn at cell*16 plus the frame offset from spriteTable columns 0
                // and 1 plus the map offset. Off-map cells are drawn too.
                drawClipped(graphics,
                        tileImage,
                        ((skillRange[i][1]) * 16) + spriteTable[spriteIndex][0] + this.mapOffsetX,
                        ((skillRange[i][2]) * 16) + spriteTable[spriteIndex][1] + this.mapOffsetY,
                        spriteTable[spriteIndex][2], spriteTable[spriteIndex][3],
                        spriteTable[spriteIndex][4], spriteTable[spriteIndex][5]);
            }

        }
    }

}
