import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameMIDlet extends MIDlet {
    public static class GameCanvas extends Canvas implements Runnable {
    
/*------------- 标记字段 */

        private Player musicPlayer;    /*---播放器*/
        private Player musicPlayer2;   /*---播放器*/
        private Font font;
        private Image fireImage;
        private Image cursorImage;
        private Image armsImage;
        private Image choiceImage;
        private Image tileImage;
        private Image archiveImage;
        private int[][] spriteRects;       /*---精灵图片分割区域数组 */
        private int[][] points;        /*---指示点坐标数组 */
        private int counter;            /*---计数器 */
        private Image statusImage;         /*---能力图片 */
        private byte[][] tileMap;           /*---地图信息数组 */
        private int allyTotal;          /*---我军总数 */
        private int allyCount;          /*---我军剩余数 */
        /**
         * Each row holds 18 ints. Column 1 is the current strength, 14 its starting value, 9 the
         * class, 10 and 11 the map position, 15 the index into names, and 17 set to 1 marks the
         * unit for removal.
         */
        private int units[][];
        private int enemyCount;         /*---敌军剩余数 */
        private int enemyUnits[][];        /*---敌军数据数组 */
        private int actionLog[][];         /*---行为记录数组 */
        private int actionCount;        /*---行为记录数量 */
        private static final int CURSOR_ROW_1 = 1;
  /*---部队名字数组 */
        private String names[];
        private int nameCount;          /*---武将个数 */
        private final String classNames[];  /*---兵种类名 */
        private int delta;
        private int deployedCount;/*---已配置数量 */
        private int cursorRow;          /*---指针所在行 */
        private int lineIndex;          /*---列表指针 */
        private int pageIndex;          /*---列表翻页 */
        private boolean menuOpen;
        private int blink;          /*---火烧闪动 */
        private int nextState;          /*---状态变量 */
        private static final int CARD_COUNT = 10;
        private static final int FLAG_MASK = 49152;

        /**
         * 运行相应的音乐索引
         */
        protected void startMusicOne()
        {
            // Music plays only while menuOpen is set. saveMusicSetting stores this same flag.
            if ( this.menuOpen )
            {
                try
                {
                    if ( musicPlayer == null )
                    {
                        musicPlayer = Manager.createPlayer ( getClass ().getResourceAsStream ( "/mu1.mid" ), "audio/midi" );
                        // -1 loops the track without end.
                        musicPlayer.setLoopCount ( -1 );
                        musicPlayer.realize ();
                        musicPlayer.prefetch ();
                        musicPlayer.start ();
                    }
                    else if ( musicPlayer.getState () == 300 )
                    {
                        musicPlayer.start ();
                    }
                }
                catch ( MediaException me )
                {}
                catch ( IOException me )
                {}
            }
        }
        
        /**
        * 停止相应的音乐索引所播放的音乐
        */
        protected void stopMusicOne()
        {
            if ( musicPlayer != null )
            {
                // Closing releases the player. Nulling it makes the next start call build a new
                // one from the resource.
                musicPlayer.close ();
                musicPlayer = null;
            }
        }
        
        /**
         * 运行相应的音乐索引
         */
        protected void startMusicTwo()
        {
            if ( this.menuOpen )
            {
                try
                {
                    if ( musicPlayer2 == null )
                    {
                        musicPlayer2 = Manager.createPlayer ( getClass ().getResourceAsStream ( "/mu2.mid" ),"audio/midi" );
                        musicPlayer2.setLoopCount ( -1 );
                        musicPlayer2.realize ();
                        musicPlayer2.prefetch ();
                        musicPlayer2.start ();
                    }
                    else if ( musicPlayer2.getState () == 300 )
                    {
                        musicPlayer2.start ();
                    }
                }
                catch ( MediaException me )
                {}
                catch ( IOException me )
                {}
            }
        }

        /**
         * 停止相应的音乐索引所播放的音乐
         */
        protected void stopMusicTwo()
        {
            if ( musicPlayer2 != null )
            {
                musicPlayer2.close ();
                musicPlayer2 = null;
            }
        }
        
        /**
         * 停止音频
         */
        protected void hideNotify()
        {
            // Both players are closed whenever the canvas is hidden, so music does not keep
            // playing behind another screen.
            stopMusicOne();
            stopMusicTwo();
        }

        protected void showNotify()
        {
        }

        /*---能力图片的处理 */
        protected void drawUnitCard ( Graphics g, int i )
        {
            // Images load lazily. If loading fails, the field stays null and loading is tried
            // again on the next call.
            if ( this.statusImage == null )
            {
                try
                {
                    this.statusImage = Image.createImage ( "/sta.png" );
                }
                catch ( Exception ex2 )
                {}
            }
            if ( this.armsImage == null )
            {
                try
                {
                    this.armsImage = Image.createImage ( "/arms.png" );
                }
                catch ( Exception e0 )
                {
                    System.out.println ( "ARMS_IMG error" );
                }
            }
            // Cases fall through on purpose: classes 0–4, 5–8, 9–12 and 13–16 each share one 16×24
            // icon, taken at x 0, 51, 17 and 34 of the sheet. Other values draw no icon.
            switch ( this.units[i][9] )
            {
                case 0:
                {
                }
                case 1:
                {
                }
                case 2:
                {
                }
                case 3:
                {
                }
                case 4:
                {
                    drawClipped ( g, this.armsImage, 110, 40,  0, 0, 16, 24 );
                    break;
                }
                case 5:
                {
                }
                case 6:
                {
                }
                case 7:
                {
                }
                case 8:
                {
                    drawClipped ( g, this.armsImage, 110, 40, 51, 0, 16, 24 );
                    break;
                }
                case 9:
                {
                }
                case 10:
                {
                }
                case 11:
                {
                }
                case 12:
                {
                    drawClipped ( g, this.armsImage, 110, 40, 17, 0, 16, 24 );
                    break;
                }
                case 13:
                {
                }
                case 14:
                {
                }
                case 15:
                {
                }
                case 16:
                {
                    drawClipped ( g, this.armsImage, 110, 40, 34, 0, 16, 24 );
                    break;
                }
            }
            for ( int j = 0; j < this.spriteRects.length; ++j )
            {
                this.drawClipped ( g, this.statusImage, this.spriteRects[j][0], this.spriteRects[j][1], this.spriteRects[j][2], this.spriteRects[j][3], this.spriteRects[j][4], this.spriteRects[j][5] );
            }
            for ( int j = 0; j < this.points.length; ++j )
            {
                g.drawLine ( this.points[j][0], this.points[j][1], this.points[j][0], this.points[j][1] );
            }
            g.drawString ( this.classNames[ this.units[i][9] ], 100, 70, 0 );
            // A value is shown as three digits 5 px apart. For example, 347 gives 3 at x 144, 4 at
            // x 149 and 7 at x 154.
            int j = (int)( this.units[i][14] / 100 );
            drawIndicator ( g, this.statusImage, 144, 93, j );
            j = this.units[i][14] % 100;
            int k = (int)( j / 10 );
            drawIndicator ( g, this.statusImage, 149, 93, k );
            j = (int)( j % 10 );
            drawIndicator ( g, this.statusImage, 154, 93, j );
            j = this.units[i][2] / 100;
            drawIndicator ( g, this.statusImage, 144, 117, j );
            j = this.units[i][2] % 100;
            k = (int)( j / 10 );
            drawIndicator ( g, this.statusImage, 149, 117, k );
            j = (int)( j % 10 );
            drawIndicator ( g, this.statusImage, 154, 117, j );
            j = (int)( this.units[i][3] / 100 );
            drawIndicator ( g, this.statusImage, 144, 137, j );
            j = this.units[i][3] % 100;
            k = (int)( j / 10 );
            drawIndicator ( g, this.statusImage, 149, 137, k );
            j = (int)( j % 10 );
            drawIndicator ( g, this.statusImage, 154, 137, j );
            // Column 5 is drawn as a single digit.
            j = this.units[i][5];
            drawIndicator ( g, this.statusImage, 144, 157, j );
        }

        /*---配置的处理 */
        protected void drawDeployScreen ( Graphics g )
        {
            if ( this.choiceImage == null )
            {
                try
                {
                    this.choiceImage = Image.createImage ( "/cho.png" );
                }
                catch ( Exception e )
                {}
            }
            if ( this.cursorImage == null )
            {
                try
                {
                    this.cursorImage = Image.createImage ( "/cur.png" );
                }
                catch ( Exception e )
                {}
            }
            if ( this.statusImage == null )
            {
                try
                {
                    this.statusImage = Image.createImage ( "/sta.png" );
                }
                catch ( Exception e )
                {}
            }
            g.setColor ( 0x000000 );
            g.fillRect ( 0, 0, 176, 220 );
            int i = 0;
            int[][] lines =
            {
                { 9, 34 }, { 75, 34 }, { 100, 34 }, { 9, 69 }, { 9, 104 }, { 9, 139 }, { 9, 174 }, { 75, 174 }, { 100, 174 }
            };
            int[][] points =
            {
                { 6, 36 }, { 6, 70 }, { 6, 104 }, { 6, 138 }, { 75, 36 }, { 75, 70 }, { 75, 104 }, { 75, 138 }, { 75, 140 }, { 166, 36 }, { 166, 70 }, { 166, 104 }, { 166, 138 }
            };
            int[][] words =
            {
                { 6, 34, 4, 4 }, { 79, 38, 4, 4 }, { 163, 34, 12, 4 }, { 159, 38, 12, 4 }, { 6, 171, 4, 11 }, { 79, 60, 4, 11 }, { 163, 171, 12, 11 }, { 159, 60, 12, 11 }
            };
            for ( i = 0; i < 9; ++i )
            {
                drawClipped ( g, choiceImage, lines[i][0], lines[i][1], 4, 0, 66, 3 );
            }
            for ( i = 0; i < 13; ++i )
            {
                drawClipped ( g, choiceImage, points[i][0], points[i][1], 0, 0, 3, 34 );
            }
            for ( i = 0; i < 8; ++i )
            {
                drawClipped ( g, choiceImage, words[i][0], words[i][1], words[i][2], words[i][3], 6, 6 );
            }
            g.setColor ( 0x0000FF );
            int j = 4;
            // At most four units are shown per page.
            if ( this.allyTotal < 4 )
            {
                j = this.allyTotal;
            }
            int k;
            for ( k = this.pageIndex; k < this.pageIndex + j; ++k )
            {
                this.drawHead ( g, 10, 38 + ( k - this.pageIndex ) * 35, this.units[k][7] );
                // A frame around a row marks a deployed unit.
                if ( this.units[k][1] > 0 )
                {
                    g.drawRect ( 9, 37 + ( k - this.pageIndex ) * 35, 66, 32 );
                }
            }
            g.setColor ( 0xFFFFFF );
            g.setFont ( this.font );
            for ( k = this.pageIndex; k < this.pageIndex + j; ++k )
            {
                g.drawString ( this.names[this.units[k][15]], 40, 48 + ( k - this.pageIndex ) * 36, 0 );
            }
            g.setColor ( 0xFFFFFF );
            g.drawRect ( 9, 37 + this.cursorRow * 35, 66, 32 );
            g.setColor ( 0xFFA800 );
            g.drawString ( "\u51fa\u573a\u6b66\u5c06", 65, 14, 0 );
            if ( this.pageIndex > 0 )
            {
                // Transform 1 flips the arrow vertically, so the same sprite points up here and
                // down below.
                g.drawRegion ( this.cursorImage, 0, 0, 15, 8, 1, 83, 178, 0 );
            }
            // The lower arrow shows only while units remain past this page.
            if ( this.pageIndex + 4 < this.allyTotal )
            {
                this.drawClipped ( g, this.cursorImage, 83, 185, 0, 0, 15, 8 );
            }
            g.setColor ( 0xFFFFFF );
            // This stroke sits between the deployed count and the quota drawn after it.
            g.drawLine ( 142, 189, 147, 185 );
            g.drawString ( "\u786e\u5b9a", 15, 183, 0 );
            this.drawIndicator ( g, this.statusImage, 136, 185, this.deployedCount );
            this.drawIndicator ( g, this.statusImage, 149, 185, this.delta );
            this.drawUnitCard ( g, this.lineIndex );
        }

        /*---操作的处理 */
        protected void handleKey2 ( int i )
        {
            switch ( i )
            {
                case -1:
                case 50:
                {
                    if ( this.cursorRow > 0 )
                    {
                        --this.cursorRow;
                        --this.lineIndex;
                        break;
                    }
                    // Scroll up only from the top visible row when an earlier page exists.
                    if ( this.pageIndex <= 0 || this.cursorRow != 0 )
                    {
                        break;
                    }
                    --this.pageIndex;
                    --this.lineIndex;
                    break;
                }
                case -2:
                case 56:
                {
                    // lineIndex always equals pageIndex + cursorRow. The cursor moves within the
                    // four visible rows, and the page scrolls only once it sits on row 3 and more
                    // units follow.
                    if ( this.cursorRow < 3 && this.lineIndex < this.allyTotal - 1 )
                    {
                        ++this.cursorRow;
                        ++this.lineIndex;
                        break;
                    }
                    if ( this.lineIndex < this.allyTotal - 1 )
                    {
                        ++this.pageIndex;
                        ++this.lineIndex;
                        break;
                    }
                    break;
                }
                case -6:
                case -5:
                {
                    // Deploy only while the quota in delta is not yet filled and the selected unit
                    // is not already deployed.
                    if ( this.deployedCount < this.delta && this.units[this.lineIndex][1] <= 0 )
                    {
                        ++this.deployedCount;
                        // Deploying copies column 14 into column 1, so column 1 > 0 marks a
                        // deployed unit.
                        this.units[this.lineIndex][1] = this.units[this.lineIndex][14];
                    }
                    // Once the quota is reached, deployed units are sorted to the front before the
                    // state changes. If delta is 0, any confirm press gets here at once.
                    if ( this.deployedCount == this.delta )
                    {
                        this.sortUnits ();
                        this.nextState = 16385;
                        break;
                    }
                    break;
                }
                case -7:
                {
                    if ( this.units[this.lineIndex][1] > 0 )
                    {
                        // Cancelling resets column 1 to 0, which both undeploys the unit and frees
                        // one quota slot.
                        this.units[this.lineIndex][1] = 0;
                        --this.deployedCount;
                        break;
                    }
                    break;
                }
            }
        }

        /*---武将数组的排序处理 */
        protected void sortUnits()
        {
            // Each unit row holds 18 ints; all 18 are swapped so a unit's columns stay together.
            int[] temp = new int[18];
            for ( int i = 0; i < this.allyTotal; ++i )
            {
                for ( int j = 0; j < this.allyTotal - i - 1; ++j )
                {
                    // Bubble sort by column 1, largest first. The strict comparison keeps equal
                    // units in their listed order, so deployed units (positive) move ahead of
                    // undeployed ones (0) without reshuffling either group.
                    if ( this.units[j][1] < this.units[j + 1][1] )
                    {
                        System.arraycopy ( this.units[j], 0, temp, 0, 18 );
                        System.arraycopy ( this.units[j + 1], 0, this.units[j], 0, 18 );
                        System.arraycopy ( temp, 0, this.units[j + 1], 0, 18 );
                    }
                }
            }
        }

        /*---火烧图片的绘制 */
        protected void drawFire ( Graphics g, int x, int y )
        {
            if ( this.fireImage == null )
            {
                try
                {
                    this.fireImage = Image.createImage ( "/fire.png" );
                }
                catch ( Exception e )
                {
                    System.out.println ( "FIRE_IMG error" );
                }
            }
            // Only 0 and 1 draw a frame. The flame is 26 px tall and drawn 10 px above y.
            switch ( this.blink )
            {
                case 0:
                {
                    drawClipped ( g, this.fireImage, x, y - 10, 0, 0, 16, 26 );
                    break;
                }
                case 1:
                {
                    drawClipped ( g, this.fireImage, x, y - 10, 17, 0, 16, 26 );
                    break;
                }
            }
        }

        /*---地图中敌我双方地形TILE图片的判断和处理 */
        protected boolean collectTargets()
        {
            boolean bool = false;
            this.actionCount = 0;
            if ( this.actionLog != null )
            {
                this.actionLog = null;
            }
            // Sized for every unit on both sides, so the log can never overflow in one pass.
            this.actionLog = new int[this.allyCount + this.enemyCount][2];
            for (int i = 0; i < allyCount; i++)
            {
                // The map is indexed row first: column 11 is the row and column 10 the column.
                // Each unit standing on tile 50 loses 15 from column 1, clamped at 0, and is
                // logged.
                if ( this.tileMap[units[i][11]][units[i][10]] == 50 )
                {
                    units[i][1] = units[i][1] - 15;
                    if ( units[i][1] < 0 )
                    {
                        units[i][1] = 0;
                    }
                    this.actionLog[actionCount][0] = 768;
                    this.actionLog[actionCount][1] = i;
                    this.actionCount++;
                }
            }
            for (int i = 0; i < enemyCount; i++)
            {
                if ( this.tileMap[enemyUnits[i][11]][enemyUnits[i][10]] == 50 )
                {
                    enemyUnits[i][1] = enemyUnits[i][1] - 15;
                    if ( enemyUnits[i][1] < 0 )
                    {
                        enemyUnits[i][1] = 0;
                    }
                    this.actionLog[this.actionCount][0] = 256;
                    this.actionLog[this.actionCount][1] = i;
                    this.actionCount++;
                }
            }
            // True only when at least one unit was logged.
            if ( this.actionCount == 0 )
            {
                return bool;
            }
            return !bool;
        }

        /*---兵力耗尽部队的移除 */
        protected boolean triggerNextAction()
        {
            boolean bool = false;
	    // 3 means nothing found. 768 tags an ally and 256 an enemy, the same tags collectTargets
	    // writes into actionLog.
	    int flag = 3;
	    int isTile = 0;
	    for (int i = 0; i < allyCount; i++)
            {
                if ( units[i][1] <= 0 )
                {
                    isTile = i;
                    flag = 768;
                }
            }
            for (int i = 0; i < enemyCount; i++)
            {
                if ( enemyUnits[i][1] <= 0 )
                {
                    isTile = i;
                    flag = 256;
                }
            }
            if ( flag != 3 )
            {
                // At most one unit is removed per call. It is the last one found, and enemies are
                // scanned after allies, so a defeated enemy is removed before a defeated ally.
                // Clearing several needs repeated calls until this returns false.
                removeUnit ( isTile, flag );
                bool = true;
            }
            return bool;
        }

        /*---部队存活判断 */
        protected void removeDeadUnits()
        {
            int nameID = 0;
            int temp = 0;
            for ( int i = 0; i < this.allyTotal; ++i )
            {
                if ( this.units[i][17] == 1 )
                {
                    temp = this.units[i][15];
                    for ( int j = i; j < this.allyTotal; ++j )
                    {
                        // Shift every later row down by one, overwriting the row marked in column
                        // 17.
                        System.arraycopy ( this.units[j + 1], 0, this.units[j], 0, 18 );
                    }
                    for ( int j = 0; j < this.allyTotal; ++j )
                    {
                        if ( this.units[j][15] > temp )
                        {
                            // Name indices above the removed one drop by one, so they still point
                            // at the same entry once the names array below is shifted left.
                            --this.units[j][15];
                        }
                    }
                    for ( int j = temp; j < this.nameCount - 1; ++j )
                    {
                        this.names[j] = this.names[j + 1];
                    }
                    --nameCount;
                    --allyTotal;
                    // Back up one so the slot that just received the next row is checked again;
                    // without this, two adjacent marked units would leave the second one in place.
                    --i;
                }
            }
        }

        /*---音频设置的保存 */
        protected void saveMusicSetting()
        {
            RecordStore store = null;
            byte bys[] = new byte[1];
            if ( this.menuOpen )
            {
                bys[0] = 1;
            }
            else
            {
                bys[0] = 0;
            }
            try
            {
                store = RecordStore.openRecordStore ( "music",true );
                if ( store.getNumRecords () != 0 )
                {
                    // Record id 1 is the one created by addRecord in an empty store, so the single
                    // setting is always overwritten in place.
                    store.setRecord ( 1,bys, 0, bys.length ) ;
                }
                else
                {
                    store.addRecord ( bys, 0, bys.length );
                }
                store.closeRecordStore ();
            }
            catch ( Exception ex )
            {}
            store = null;
        }

        /*---音频设置的读取 */
        protected boolean loadMusicSetting()
        {
            boolean bool = false;
            RecordStore store = null;
            byte bys[] = new byte[1];
            try
            {
                store = RecordStore.openRecordStore ( "music",true );
                if ( store.getNumRecords () == 0 )
                {
                    // An empty store defaults to music on. Any exception leaves the result false.
                    bool = true;
                }
                else
                {
                    store.getRecord ( 1,bys, 0 );
                    if ( bys[0] == 1 )
                    {
                        bool = true;
                    }
                    else
                    {
                        bool = false;
                    }
                }
                store.closeRecordStore ();
            }
            catch ( Exception ex )
            {}
            return bool;
        }
} 
  
    private Display display;    
    private GameCanvas canvas = new GameCanvas(this,this);
}
