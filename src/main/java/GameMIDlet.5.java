import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet
{
    private Display display;
    private GameCanvas canvas = new GameCanvas(this, this);
    public static long currentTime=0;
    
    public static class GameCanvas extends Canvas implements Runnable
    {
        private int fadeWidth;
        private Font font;
    	public final int bottomX;
        public int screenHeight;
        private char text_[];
        private int textStart;
        private int textLength;
        private int leftMessage;
        private int messageIndex;
        
        //光标位置
        private int cursorX;
        private int cursorY;
        private Image cursorImage;
        private Image armsImage;
        Image headImage;
        private Image tileImage;
        private Image menuImage2;
        private Image glaveImage;
        private int animFrame;
        private Image[] civiImages;
        private int animOffset;
        private int  enemy_pos;
        private int[][] markers;

        private int[][] hudRects;
        private int[][] panelRows;
        private int[][] unitRows;

        private int counter;
        
        private int menuSelection;
        private int highlightRow;
        private Image statusImage;
        private int mapOffsetX;
        private int mapOffsetY;

        private byte mapWidth;
        private byte mapHeight;
        
        private int byteParam;
      
        private int allyCount;
        private int countArmy;
        private int[] activeUnit;
        private int[][] units;
        private int enemyCount;

        
        private int[][] enemyUnits;
        private int[][] armyRows;
    	private int armyCount;
        private Image civiImage;
        private int[][] civiRects;

       private int[][] cachedRows;
        private static final int PHASE_TWO = 1;
        private byte gameState;
        private String[] names;
        private final String[] classNames;
        
        private final String[] optionNames;
        
        private static final int MAX_LEVEL = 8;
        private final int[][] attackRanges;
        
        private final int[][] skillTable;
        
        private int actionId;
        private String message;
        private int nextState;
        private static final int FLAG_DONE = 16384;
        
        private static final int FLAG_MASK = 49152;

        protected void drawUnits(Graphics g)
        {
            int l = 0;
            int swap[] = new int[6];
            	// If a load fails the field stays null, and the load is tried again on the next
            	// call.
            	try{
    		if(armsImage==null){armsImage=Image.createImage("/arms.png"); }	
               }catch(Exception e){
            	 System.out.println("ARMS_IMG error");   
               }
            	if(civiImages==null)
            	{
            		try{
                    	if(civiImage==null){civiImage=Image.createImage("/civi.png");}
                    }catch(Exception exception)
                    {
                    	 System.out.println("CIVI_IMG error");  
                    }
            		try{
                	// A failure partway leaves the later slots null. Because the array is already
                	// non-null, it is not rebuilt on later calls.
                	civiImages=new Image[33];
                	for(int i=0;i<33;i++)
                	{
                		civiImages[i]=Image.createImage(civiImage, civiRects[i][0], civiRects[i][1], civiRects[i][2], civiRects[i][3], 0);
                	}
            		  }catch(Exception exception)
                    {
                    	 System.out.println("CIVI_IMG error");  
                    }
            	}
            	
            
            int k = this.enemyCount + this.armyCount + this.allyCount;//武将数量=敌+军+我的数目
            // Row layout: [0] pixel x, [1] pixel y, [2] side (-1 enemy, 1 unit, 2 army row), [3]
            // class, [4] frame selector for army rows, [5] offset added to the civiImages index.
            int rows[][] = new int[k][6];
            
            int armyIndex = 0;
            int unitIndex = 0;

            for(int n = 0; n < k; n++)
            {
                if(n < this.enemyCount)
                {
                	rows[n][0] = this.enemyUnits[n][10] * 16;
                    rows[n][1] = this.enemyUnits[n][11] * 16;
                    rows[n][2] = -1;
                    rows[n][3] = this.enemyUnits[n][9];
                    
                    rows[n][5] = this.enemyUnits[n][16];
                 
                    // The animated enemy is shifted before the sort, so it is layered by its
                    // shifted y.
                    if(enemy_pos == n)
                    {
                    	rows[n][1] +=  this.animOffset;
                    }
                }
                else if(n <= this.enemyCount - 1 || n >= this.allyCount + this.enemyCount)
                {
                	rows[n][0] = this.armyRows[armyIndex][3];               			        
                	rows[n][1] = this.armyRows[armyIndex][4];            	
                    rows[n][2] = 2;
                    rows[n][3] = this.armyRows[armyIndex][0];
                    rows[n][4] = this.armyRows[armyIndex][1];
                    rows[n][5] = this.armyRows[armyIndex][2];
                    armyIndex++;
                }
                else
                {
                    if(this.units[unitIndex][12] != 0)
                    {
                    	rows[n][0] = this.units[unitIndex][10] * 16;
                        rows[n][1] = this.units[unitIndex][11] * 16;
                        rows[n][2] = 1;
                        rows[n][3] = this.units[unitIndex][9];
                    }
                    unitIndex++;
                }
            }

            // sort by y so that lower sprites are drawn over higher ones
            for(int i = 0; i < k; i++)
            {
                // Swaps happen only on strictly greater y, so rows on the same y keep their enemy,
                // unit, army order.
                for(int j = 0; j < (k - i) - 1; j++)
                    if(rows[j][1] > rows[j + 1][1])
                    {
                        System.arraycopy(rows[j + 1], 0, swap, 0, 6);
                        System.arraycopy(rows[j], 0, rows[j + 1], 0, 6);
                        System.arraycopy(swap, 0, rows[j], 0, 6);
                    }

            }

            for(int n = 0; n < k; n++)
            {
            	if(rows[n][2] != 2)
            	{
            		{
                    // Columns of arms.png are 17px apart: x 0 for classes 0-4, 17 for 9-12, 34 for
                    // 13-16 and 51 for 5-8. Row y 0 is used when [2] > 0, and y 25 otherwise.
                    // Classes above 16 draw nothing.
                    switch(rows[n][3])
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Sprites are 16x24 on 16px tiles and are drawn 8px up, so their top
                        // overhangs the tile above.
                        if(rows[n][2] > 0)
                        {
                        	 drawClipped(g,armsImage,rows[n][0] + this.mapOffsetX,rows[n][1] + this.mapOffsetY-8,0,0,16,24);
                        }
                        else
                        {
                        	if(rows[n][4]==1)
                        	{
                        		g.drawImage(civiImages[3+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                        	}
                        	else
                        	{
                        		g.drawImage(civiImages[rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                            }
                       }
                        break;

                    case 5:
                    	case 6:
                    	case 7:    
                    case 8:

                       if(rows[n][2] > 0)
                        {
                            drawClipped(g, armsImage, rows[n][0] + this.mapOffsetX,
                                    rows[n][1] + this.mapOffsetY - 8,51, 0, 16, 24);
                        } else
                        {
                            drawClipped(g, armsImage, rows[n][0]+this.mapOffsetX,rows[n][1] + this.mapOffsetY - 8,51, 25, 16, 24);
                        }
                    	
                        break;

                    case 9:
                	case 10:
                	case 11:
                	case 12:
                     if(rows[n][2] > 0)
                        {
                          
                    	 drawClipped(g, armsImage, rows[n][0] + this.mapOffsetX,
                                 rows[n][1] + this.mapOffsetY - 8,17, 0, 16, 24);
                        } else
                        {
                          drawClipped(g, armsImage, rows[n][0]+this.mapOffsetX,rows[n][1]+this.mapOffsetY - 8,17, 25, 16, 24);
                      }
                        break;

                    case 13:
                	case 14:
                	case 15:
                	case 16:
                                       	
                        if(rows[n][2] > 0)
                        {
                            drawClipped(g, armsImage, rows[n][0] + this.mapOffsetX,
                                            rows[n][1] + this.mapOffsetY-8, 34, 0, 16, 24);
                        } else
                        {
                        	 drawClipped(g, armsImage, rows[n][0] + this.mapOffsetX,
                                     rows[n][1] + this.mapOffsetY - 8,34, 25, 16, 24);
                        }
                        break;
                   }
            	  }
                }
            	else 
            		{
            		 // Army sprites come in three sets by class % 3, starting at civiImages 6, 16
            		 // and 26. Within a set, [4] of 0 picks base, 3 picks base + 3, 1 picks base +
            		 // 6, and 2 picks base + 6 mirrored. Any other [4] draws nothing. civiImages
            		 // holds 33 entries, so base + [5] must stay at most 32. For set 2 with [4] of
            		 // 1 or 2 that is 32 + [5], so [5] must be 0 there.
            		 switch(rows[n][3] % 3)
                     {
                     case 0:
                      
                    	 switch(rows[n][4])
                         {
                    	 case 0:
                    		 g.drawImage(civiImages[6+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                    		 break;
                    	 case 1:
                    		 g.drawImage(civiImages[12+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                    		 break;
                    	 case 2:
                    		 // Transform 2 is Sprite.TRANS_MIRROR, a horizontal flip of the same
                    		 // 16x24 frame.
                    		 g.drawRegion(civiImages[12+rows[n][5]], 0, 0, 16, 24, 2, rows[n][0]+this.mapOffsetX, rows[n][1]-8+this.mapOffsetY,0);
                    		 break;
                    	 case 3:
                    		 g.drawImage(civiImages[9+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                    		 break;
                         }
                    		 
                     break;
                     case 1:
                    		 switch(rows[n][4])
                          {
                     	 case 0:
                     		 g.drawImage(civiImages[16+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                     	 case 1:
                     		 g.drawImage(civiImages[22+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                     	 case 2:
                     		g.drawRegion(civiImages[22+rows[n][5]], 0, 0, 16, 24, 2, rows[n][0]+this.mapOffsetX, rows[n][1]-8+this.mapOffsetY,0);
                     		 break;
                     	 case 3:
                     		 g.drawImage(civiImages[19+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                          }
                     		 
                     break;
                     case 2:
                    		 switch(rows[n][4])
                          {
                     	 case 0:
                     		 g.drawImage(civiImages[26+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                     	 case 1:
                     		 g.drawImage(civiImages[32+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                     	 case 2:
                     		 g.drawRegion(civiImages[32+rows[n][5]], 0, 0, 16, 24, 2, rows[n][0]+this.mapOffsetX, rows[n][1]-8+this.mapOffsetY,0);
                     		 break;
                     	 case 3:
                     		 g.drawImage(civiImages[29+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                          }
                     		 
                     break;
                     default: 
                     break;
                     }
            		}
            	}
        }

        protected void drawMenu(Graphics g)
        {
  		// If either image fails to load, its field stays null and the load is tried again on the
  		// next call.
  		try{
 		if(menuImage2==null){menuImage2=Image.createImage("/menu.png");}
           }catch(Exception e){
         	 System.out.println("MENU_IMG eror");  
           }
  		try{
 		if(glaveImage==null){glaveImage=Image.createImage("/glave.png");}
           }catch(Exception e){
         	 System.out.println("GLAVE_IMG error");  
           }
  		g.drawImage(menuImage2, 10, 15, 0);
  		  switch(this.menuSelection)
          {
          case 0:
        	// The pointer y steps 11px per entry (20, 31, 42, 53). Selections outside 0-3 draw no
        	// pointer.
        	g.drawImage(glaveImage, 0, 20, 0);  		   
                  break;

          case 1:
        	 g.drawImage(glaveImage, 0, 31, 0); 
                  break;

          case 2:
        	 g.drawImage(glaveImage, 0, 42, 0);
                  break;

          case 3:
        	 g.drawImage(glaveImage, 0, 53, 0);
                  break;

          default:
                  break;
          }
        }

        protected void drawOptions(Graphics g)
        {
            // skillTable[class][0] is the entry count, and [1..count] index optionNames. The panel
            // is centred in a 208px height: 3 entries with a 16px font give y = (208 - 48) / 2 =
            // 80.
            drawPanel(g, 20, (208 - this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight()) / 2, 70, this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight());
            g.setColor(0xC786);
            // highlightRow is 1-based, so 0 or anything above 7 draws no bar. Row 1 uses a fixed
            // 17px height; the other rows use the font height.
            switch(this.highlightRow)
            {
            case 1:
                g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight()) / 2 + 1, 70 - 1, 17);
                break;

            case 2:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight()) / 2 + font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 3:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight()) / 2 + 2 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 4:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight()) / 2 + 3 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 5:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight()) / 2 + 4 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 6:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight()) / 2 + 5 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 7:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.countArmy][9]][0] * font.getHeight()) / 2 + 6 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            default:
                break;
            }
            g.setFont(font);
            g.setColor(0xFFFFFF);
            for(int i = 0; i < this.skillTable[this.units[this.countArmy][9]][0]; i++)
            {
            	g.drawString(optionNames[this.skillTable[this.units[this.countArmy][9]][i + 1]], 22, (208 - this.skillTable[this.units[this.countArmy][9]][0] * g.getFont().getHeight()) / 2 + i * g.getFont().getHeight() + 1, 0);
            }
        }

        protected void drawTextLower(Graphics g)
        {
        	drawPanel(g, 0, 166, 175, 40);
            // 35 - 32 is 3. Heads 1-3 sit on the left at x 0 and heads 4-30 on the right at x 146;
            // 0 and 31 or more draw no head. At y 136 a 30px head ends exactly on the panel top at
            // 166.
            if(this.leftMessage <= 35 - 32 && this.leftMessage != 0) {
            	drawHead(g, 0, 136, this.leftMessage);
            }
            else if(this.leftMessage > 35 - 32 && this.leftMessage < 31) {
            	drawHead(g, 146, 136, this.leftMessage);
            }
            g.setFont(font);
            g.setColor(0xFFFFFF);
            
            	int y = 176;
            int j = 1;
            int k = 0;
            int l = 1;
            int lineY = 169;
            // j is where the current char ends and l where it starts. A char that would end past x
            // 176 moves to a new line at x 1, with lineY advancing by the font height + 1. Anchor
            // 20 is TOP | LEFT.
            for(int n = 0; n < this.textLength; n++){
            char c = this.text_[this.textStart + n];

            j += g.getFont().charWidth(c);
            if(j > y){
                lineY += g.getFont().getHeight() + 1;
                j = 1 + g.getFont().charWidth(c);
                l = 1;
            }

            g.drawChar(c, l, lineY, 20);
            l = j;
            }
           
        }

        protected void drawTextUpper(Graphics g)
        {
            g.setFont(font);
            g.setColor(0xFFFFFF);
            int y = 161;
           int j = 15;
           int k = 0;
           int l = 15;
           
           int lineY = 85;
            // Same wrapping as drawTextLower, but with a 15px left margin and a break past x 161.
            // No panel is drawn behind this text.
            for(int n = 0; n < this.textLength; n++){
            char c = this.text_[this.textStart + n];
            j += g.getFont().charWidth(c);
            if(j > y){
                lineY += g.getFont().getHeight() + 1;
                j = 15+ g.getFont().charWidth(c);
                l = 15;
            }

            g.drawChar(c, l, lineY, 20);
            l = j;
            }
      }

        protected void drawTextMiddle(Graphics g)
        {
        	drawPanel(g, 0, 90, 175, 40);
            g.setFont(font);
            g.setColor(0xFFFFFF);
            
            int y = 176;
            int j = 1;
            int k = 0;
            int l = 1;
            int lineY = 91;
             for(int n = 0; n < this.textLength; n++){
             char c = this.text_[this.textStart + n];

             j += g.getFont().charWidth(c);

             if(j > y){
                 lineY += g.getFont().getHeight() + 1;
                 j = 1 + g.getFont().charWidth(c);
                 l = 1;
             }

             g.drawChar(c, l, lineY, 20);
             l = j;
             }
        }

        protected void handleSoftKey(int i)
        {
        	try
      		{
      		switch(i)
      		{
          	
      		case -6:
      		case -5:
                  this.message = null;
                  // The message is cleared on every -6 or -5 press, whatever the state. States
                  // other than 1, 2 and 4 do nothing more.
                  switch(this.gameState){
                  case 1:
                	  if(!this.triggerNextAction()){
                		  	this.nextState = 8448;			
      					    // If a call here throws MIDletStateChangeException, checkTriggers is
      					    // skipped and the exception is dropped by the catch below.
      					    this.quit();
                          checkTriggers();
                      }
                	  break;

                  case 2:
                	  if(!this.triggerNextAction())
                      {
                		    this.nextState = 8965;
                          beginTurn();
                          checkStageEnd();
                      }
                	  break;

                  case 4:
                	 
                	  if(!this.triggerNextAction())
                      {
                		    this.nextState = 8448;
                          
                      }
      		          
                	  // In state 4, checkTriggers runs whether or not triggerNextAction advanced.
                	  checkTriggers();
                	  break;
                  }  
                  return;

      			
      		case 0:
      			return;
      			default:
      				return;
      			}
     
      		}
      		catch(MIDletStateChangeException exception)
      		{}

                }

        protected void updateTextScroll(int i)
        {
      		switch(i)
    		{
            case -6:
    		case -5:
            	int textWidth = 0;
            	int textSize = 0;
    			// Sums the pixel width of the slice text_[textStart, textStart + textLength).
    			while(textSize < this.textLength)
    			{
    				char c = this.text_[this.textStart + textSize];
    				textWidth += font.charWidth(c);
    				textSize++;
    			}
    			
    			// 176 + 48 = 224. A page wider than that, with text still left after it, turns:
    			// the next page starts right after it and textLength restarts at 0. This check
    			// runs before the end-of-text check.
    			if( textWidth > 176 + 48 && this.textLength < this.text_.length - this.textStart)
    			{
    				this.textStart += this.textLength;
    				this.textLength = 0;
    				break;
    			}
    			
    			// The page reached the end of text_. 16385 is FLAG_DONE + 1, and text_ is set to
    			// null.
    			if(this.textStart + this.textLength == this.text_.length)
    			{
    				nextState = 16385;
    				this.textStart = 0;
    				this.textLength = 0;
    				this.text_ = null;
    				break;
    			}
    			break;
    			
            case 0:
                return;
            default:
                    return;
            }
        }

        protected void drawHead(Graphics g,int left_pos,int top_pos,int id)
        {
        	//头像30*30
        	if(headImage==null)
        	{
        		try{
        			headImage=Image.createImage("/tou.png");
        		}catch(Exception e){
        			System.out.print("head error");
        		}
        	}
        	int w1 = this.headImage.getWidth();
       	// Head ids are 1-based. Tiles are 30x30, laid out row by row with w1 / 30 per row. With a
       	// 150px wide sheet, id 8 gives index 7, which is source (60, 30). Ids of 36 and up all use
       	// the tile at (60, 150).
       	if(--id<35)
       	{
       		drawClipped(g, headImage, left_pos, top_pos, id%(w1/30)*30, id/(w1/30)*30, 30, 30);
       	 }
       	else
       	{ 
       		drawClipped(g, headImage, left_pos, top_pos, 60, 150 ,30, 30);
       	 }
       }
           
        protected void drawFadeOut(Graphics g)
        {
            g.setColor(0);
            // The bars at both edges shrink by 10px per frame. After a reset to bottomX / 2 they
            // cover the whole width. With bottomX 176 the bars go 78, 68, ... 8, then -2, which
            // draws nothing, ends the fade, resets to 88 and sets nextState to 16385.
            fadeWidth -= 10;
            g.fillRect(0, 0, fadeWidth, screenHeight);
            g.fillRect(bottomX - fadeWidth, 0, fadeWidth, screenHeight);
            if(fadeWidth <= 0)
            {
            	fadeWidth = bottomX / 2;
                nextState = 16385;
            }
        }

        protected void drawPanel(Graphics g, int x, int y, int width, int height)
        {
            g.setColor(9868950);
            g.drawRect(x, y, width, height);
            g.setColor(0);
            if(nextState == 8970 || nextState == 8964)
                g.setColor(11034138);
            // drawRect covers width + 1 pixels, so a fill inset by 1 with width - 1 covers exactly
            // the inside of the border. For nextState 8970 or 8964 the inside gets a different
            // colour.
            g.fillRect(x + 1, y + 1, width - 1, height - 1);
        }

        protected void drawStatusPanel(Graphics g)
        {
		if(statusImage==null)
		{
			try{
    		statusImage=Image.createImage("/sta.png");
               }catch(Exception e){
               }
		}
		

            g.setColor(0xFFFFFF);
            g.drawRect(22, 14, 137, 137);
            g.setColor(0x854200);
            g.fillRect(23, 15, 136, 136);
            g.setColor(0xB8B8B8);
            g.drawRect(26, 18, 128, 128);
            g.setColor(0);
            g.fillRect(27, 19, 127, 127);
            
            g.setColor(0xB8B8B8);
            g.drawLine(27, 51, 27+125, 51);
            g.drawLine(59, 19, 59, 50);
            g.drawRect(61, 20, 91, 30);  

            for(int i = 0; i < 5; i++)
            {
                g.setColor(this.hudRects[i][4]);//背景颜色
                g.fillRect(this.hudRects[i][0], this.hudRects[i][1], this.hudRects[i][2], this.hudRects[i][3]);
            }

            for(int j = 0; j < 4; j++)
            {
                drawClipped(g, statusImage, 28, 62 + 18 * j, 0, 0, 31, 14);

                drawClipped(g, this.statusImage, this.panelRows[j][0], this.panelRows[j][1], this.panelRows[j][2], this.panelRows[j][3], this.panelRows[j][4], this.panelRows[j][5]);
            }

            for(int k = 0; k < 7; k++)
                drawClipped(g, this.statusImage, this.unitRows[k][0], this.unitRows[k][1], this.unitRows[k][2], this.unitRows[k][3], this.unitRows[k][4], this.unitRows[k][5]);

            g.setColor(0xFFFFFF);
            for(int l = 0; l < 8; l++)
                g.drawLine(this.markers[l][0], this.markers[l][1], this.markers[l][0], this.markers[l][1]);

            g.drawLine(117, 72, 117 + 4, 72 - 4);
            g.drawLine(117, 92, 117 + 4, 92 - 4);
            g.drawLine(117, 108, 117 + 4, 108 - 4);
            // Each value is drawn as three digits 5px apart, hundreds first, so 237 gives 2, 3, 7.
            // Values of 1000 or more give a hundreds digit above 9.
            int value1Hundreds = this.activeUnit[1] / 100;
            drawIndicator(g, statusImage, 75 + 24, 64 + 4, value1Hundreds);
            int rest1 = this.activeUnit[1] % 100;
            int value1Tens = rest1 / 10;
            drawIndicator(g, statusImage, 75 + 29, 64 + 4, value1Tens);
            int value1Ones = rest1 % 10;
            drawIndicator(g, statusImage, 75 + 34, 64 + 4, value1Ones);

            int value14Hundreds = this.activeUnit[14] / 100;
            drawIndicator(g, statusImage, 75 + 51, 64 + 4, value14Hundreds);
            int rest14 = activeUnit[14] % 100;
            int value14Tens = rest14 / 10;
            drawIndicator(g, statusImage, 75 + 56, 64 + 4, value14Tens);
            int value14Ones = rest14 % 10;
            drawIndicator(g, statusImage, 75 + 61, 64 + 4, value14Ones);

            // activeUnit[2] and [3] are each drawn twice, once in the left digit column and once
            // in the right.
            int value2Hundreds = this.activeUnit[2] / 100;
            drawIndicator(g, statusImage, 75 + 24, 64 + 20 + 4, value2Hundreds);
            drawIndicator(g, statusImage, 75 + 51, 64 + 20 + 4, value2Hundreds);
            int rest2 = this.activeUnit[2] % 100;
            int value2Tens = rest2 / 10;
            drawIndicator(g, statusImage, 75 + 29, 64 + 20 + 4, value2Tens);
            drawIndicator(g, statusImage, 75 + 56, 64 + 20 + 4, value2Tens);
            int value2Ones = rest2 % 10;
            drawIndicator(g, statusImage, 75 + 34, 64 + 20 + 4, value2Ones);
            drawIndicator(g, statusImage, 75 + 61, 64 + 20 + 4, value2Ones);

            int value3Hundreds = this.activeUnit[3] / 100;
            drawIndicator(g, statusImage, 75 + 24, 64 + 36 + 4, value3Hundreds);
            drawIndicator(g, statusImage, 75 + 52, 64 + 36 + 4, value3Hundreds);
            int rest3 = this.activeUnit[3] % 100;
            int value3Tens = rest3 / 10;
            drawIndicator(g, statusImage, 75 + 28, 64 + 36 + 4, value3Tens);
            drawIndicator(g, statusImage, 75 + 56, 64 + 36 + 4, value3Tens);
            int value3Ones = rest3 % 10;
            drawIndicator(g, statusImage, 75 + 33, 64 + 36 + 4, value3Ones);
            drawIndicator(g, statusImage, 75 + 61, 64 + 36 + 4, value3Ones);

            int lastX = 0;
            // There are six pip slots. activeUnit[5] filled pips are drawn 10px apart from x 88,
            // and empty pips fill the rest. A value of 6 or more leaves no empty pips.
            for(int filled = 0; filled < this.activeUnit[5]; filled++)
            {
            	lastX = 88 + 10 * filled;
                drawClipped(g, statusImage, lastX, 64 + 26 + 30, 80, 19, 11, 6);
            }

            for(int empty = 0; empty < 6 - this.activeUnit[5]; empty++)
            	drawClipped(g, statusImage, lastX + 10 * (empty + 1), 64 + 26 + 30, 80, 7*3+5, 11, 6);

            drawHead(g, 28, 14+6, this.activeUnit[7]);//武将头像28,20
            g.setColor(0);
            g.setFont(font);
            g.drawString(this.names[this.activeUnit[15]], 20+44, 14+6, 0);//人物名字
            g.drawString(classNames[this.activeUnit[9]], 20+44, 14+6+16, 0);//兵种名字
            switch(this.activeUnit[9]){
            case 0:case 1:case 2:case 3:case 4:
            	drawClipped(g, armsImage, 132, 24, 0, 0, 16, 24);  break;
            case 5:case 6:case 7:case 8:
            	drawClipped(g, armsImage, 132, 24, 51, 0, 16, 24); break;
            case 9:case 10:case 11:case 12:
            	drawClipped(g, armsImage, 132, 24, 17, 0, 16, 24); break;
            case 13:case 14:case 15:case 16:
            	drawClipped(g, armsImage, 132, 24, 34, 0, 16, 24); break;
            }
           
            drawClipped(g, statusImage, 22, 8, 22, 38, 70, 6);
            drawClipped(g, statusImage, 90, 8, 22, 38, 70, 6);           
            drawClipped(g, statusImage, 10, 4, 22, 44, 30, 17);
            drawClipped(g, statusImage, 140, 4, 22, 44, 30, 17);
        }

        protected void drawMoveRange(Graphics g){
            g.setColor(0, 255, 0);
            int cells[][] = getRangeCells(this.units[this.countArmy][10], this.units[this.countArmy][11], this.units[this.countArmy][5]);
           
            	 for(int i = 0; i < cells.length; i++)
            	 	 if(cells[i][1] >= 0&&cells[i][2] >= 1 && cells[i][1] < this.mapWidth && cells[i][2] < this.mapHeight )
            	 	 {
            	 		 	if(isWalkable(cells[i][1], cells[i][2])) {
            				drawClipped(g, armsImage, 16 * cells[i][1] + this.mapOffsetX, 
                                16 * cells[i][2] + this.mapOffsetY, 17*4, 16, 16, 16);
            	 		}
            	 	 }
        }
        protected void drawAttackRange(Graphics g)
        {
        	g.setColor(0, 100, 0);

            // '\377' is 255, so only the low byte of nextState picks what is drawn; higher bits
            // are ignored here.
            switch(this.nextState & '\377')
            {
            case 2:
            	// Sub-state 2 marks the cells at distance 1. Sub-state 3 uses the range stored for
            	// actionId.
            	int adjacent[][] = getRangeCells(this.units[this.countArmy][10], this.units[this.countArmy][11], 1);
            	for(int i = 0; i < adjacent.length; i++){
            			drawClipped(g, this.armsImage, 16 * adjacent[i][1] + this.mapOffsetX, 
                                16 * adjacent[i][2] + this.mapOffsetY, 17*4, 0, 16, 16);
            	}
            	break;
                    
            case 3:
            	int cells[][] = getRangeCells(this.units[this.countArmy][10], this.units[this.countArmy][11], this.attackRanges[this.actionId][0]);
            	for(int i = 0; i < cells.length; i++){
            			drawClipped(g, this.armsImage, 16 * cells[i][1] + this.mapOffsetX, 
                                16 * cells[i][2] + this.mapOffsetY, 17*4, 0, 16, 16);
            	}
            	break;
            }
        }
        protected void drawCursor(Graphics g)
        {
        	if(cursorImage==null)
        	{
        		try{
            		cursorImage=Image.createImage("/cur.png");
                   }catch(Exception e){
                   }
        	}
            switch(this.nextState & '\377')
            {
            case 1:
            	// The 18x18 frame is drawn 1px up and left, so it surrounds the 16px tile by one
            	// pixel on each side.
            	drawClipped(g, this.armsImage, 16 * this.cursorX + this.mapOffsetX - 1, 
                                16 * this.cursorY + this.mapOffsetY - 1, 17*4, 32, 18, 18);
               break;

            case 2:
            {
            	drawClipped(g, this.armsImage, 16 * this.cursorX + this.mapOffsetX - 1, 
                        16 * this.cursorY + this.mapOffsetY - 1, 17*4, 32, 18, 18);
            	 break;
            }
            
            case 3:
            	drawClipped(g, this.armsImage, 16 * this.cursorX + this.mapOffsetX - 1, 
                        16 * this.cursorY + this.mapOffsetY - 1, 17*4, 32, 18, 18);
				break;
            
            case 5:
                // Sub-state 5 bobs a 15x8 marker above the tile: 16px up on even currentTime, 18px
                // up on odd.
                if(currentTime%2 == 0){
                	drawClipped(g, this.cursorImage, 16 * this.cursorX + this.mapOffsetX, 
                            16 * this.cursorY - 16 + this.mapOffsetY, 0, 0, 15, 8);
                } else{
                	drawClipped(g, this.cursorImage, 16 * this.cursorX + this.mapOffsetX, 
                            16 * this.cursorY - 18 + this.mapOffsetY, 0, 0, 15, 8);
                }
                break;
            }
        }
    }
}
