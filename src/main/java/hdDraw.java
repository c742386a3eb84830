import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

import tt.ttFrame;
import tt.ttTool;

// 描画ルーチン：画面 640x480 は FPS 表示 (0,0)-(100,16)、レース y 20..319、ランキング y 320.. に分かれる

public class hdDraw{
	Image pHaniwa[] ;			// 0..7 : two frames of runners 0..3 , 8 and 9 : the title cursor
	private ttFrame mainFrame ;
	private final int LANE_X = 16 ;
	private final int LANE_WIDTH = 576 ;	// 820 m across the lane
	private final int LANE_TOP = 40 ;
	private int laneHeight = 280 ;
	private Font countFont = new Font("Monospaced", Font.BOLD, 48) ;
	
	hdDraw(ttFrame frame){
		mainFrame = frame ;
	}
	
	void haniwaLoadBitmap(){
		pHaniwa = new Image[10] ;
		// Names run haniwa00.gif to haniwa09.gif and are looked up next to this class.
		for( int i = 0 ; i < pHaniwa.length ; i++ )
			pHaniwa[i] = new ImageIcon(getClass().getResource("resource/haniwa"+ttTool.toStringZero(i,2)+".gif")).getImage();
	}
	
	// one lane for one runner , four for multi play
	void initGame(int PlayMember){
		// 1 runner gives one 280 px lane, 4 give 70 px each. A PlayMember of 0 throws
		// ArithmeticException.
		laneHeight = 280/PlayMember ;
	}
	
	// x of a runner at pos m ; modes 1 and 2 have no 820 m goal , so the runner wraps
	private int laneX(double pos , int mode){
		// 576 px stand for 820 m, so 410 m gives 288 px. With wrapping, 1230 m gives 864 % 576 =
		// 288 px again.
		int x = (int)(pos*LANE_WIDTH/820) ;
		if( mode != 0 )
			x %= LANE_WIDTH ;
		return LANE_X + x ;
	}
	
	void HaniwaDraw(int getName , int gtime , int mode , hdCharaData data[] , hdGhost ghost , int PlayMember){
		Graphics g = mainFrame.beginG() ;
		g.setColor(Color.black) ;
		// Clearing only y 20..319 leaves the FPS box and the ranking untouched.
		g.fillRect(0, 20, 640, 300) ;		// the race area only
		g.setColor(Color.white) ;
		g.drawString("TIME "+ttTool.toString(gtime/1000.0, 3, 2)+"s", 8, 36) ;
		if( mode == 0 )
			g.drawLine(laneX(820, mode)+32, LANE_TOP, laneX(820, mode)+32, 319) ;		// goal line
		else if( mode == 1 )
			g.drawString("TARGET "+ttTool.toString(1224, 4)+"km/h", 320, 36) ;
		for( int i = 0 ; i < PlayMember ; i++ ){
			int top = LANE_TOP + i*laneHeight ;
			// One lane: 40 + 140 - 8 = 172. Lane 1 of four: 40 + 70 + 35 - 8 = 137.
			int y = top + laneHeight/2 - 8 ;
			// Runners 0..3 use images 0..7, so PlayMember above 4 would reach the cursor images or
			// past the array.
			Image sprite = pHaniwa[i*2 + data[i].KeyNumber] ;
			g.setColor(Color.white) ;
			// A getName of -1 frames no lane.
			if( i == getName ){		// the winner
				g.setColor(Color.yellow) ;
				g.drawRect(0, top, 639, laneHeight-1) ;
			}
			String s = ttTool.toString(data[i].Vel, 4, 1)+"km/h "+ttTool.toString(data[i].PosX, 5, 1)+"m" ;
			if( data[i].finish != 0 )
				s += "  GOAL "+ttTool.toString(data[i].GoalTime, 3, 2)+"s" ;
			g.drawString(s, LANE_X, top+16) ;
			// The ghost shows only in a single-player 820 m race.
			if( mode == 0 && PlayMember == 1 && ghost.IsGhost != 0 ){
				g.drawString("GHOST "+ttTool.toString(ghost.GhostGoalTime, 3, 2)+"s", 400, top+16) ;
				// One sample every 10 ms, so 1000 ms reads sample 100. A negative sample or an
				// index past the array hides the ghost.
				int k = gtime/10 ;
				if( k < ghost.FirstRun.length && ghost.FirstRun[k] >= 0 ){
					Graphics2D g2 = (Graphics2D)g ;
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f)) ;
					g2.drawImage(sprite, laneX(ghost.FirstRun[k], mode), y, null) ;
					// Restores opaque drawing before the runner's own sprite is drawn on the same
					// Graphics.
					g2.setComposite(AlphaComposite.SrcOver) ;
				}
			}
			g.drawImage(sprite, laneX(data[i].PosX, mode), y, null) ;
		}
		mainFrame.endG(g) ;
	}
	
	// phase 0 , 1 , 2 show 3 , 2 , 1 in runner p's lane
	void drawCountDown(int phase , int p){
		Graphics g = mainFrame.beginG() ;
		g.setFont(countFont) ;
		g.setColor(Color.yellow) ;
		// Phase 0 shows "3"; the baseline is 16 px below the lane's middle.
		g.drawString(Integer.toString(3-phase), 306, LANE_TOP + p*laneHeight + laneHeight/2 + 16) ;
		mainFrame.endG(g) ;
	}
	
	// mode 0 : the 820 m table , mode 1 : the 1224 km/h table ; entry markpos is the new record
	void drawRanking(int mode , int demomode , int markpos , hd820Rank r820[] , hd1224Rank r1224[] , int num){
		Graphics g = mainFrame.beginG() ;
		g.setColor(Color.black) ;
		g.fillRect(0, 320, 640, 160) ;		// the ranking area only
		g.setColor(Color.white) ;
		g.drawString(mode == 0 ? "RANKING 820m" : "RANKING 1224km/h", 8, 332) ;
		for( int i = 0 ; i < num ; i++ ){
			// Two columns of five: entries 0..4 at x 0, 5..9 at x 320. Entry 6 has its baseline at
			// y 336 + 20 + 16 = 372.
			int x = (i/5)*320 ;
			int y = 336 + (i%5)*20 + 16 ;	// base line of the row
			hdRank r ;
			String s ;
			if( mode == 0 ){
				r = r820[i] ;
				// Mode 0 reads only r820, so r1224 may hold nulls here, and the other way round.
				s = ttTool.toString((int)r820[i].vel, 4)+"km/h" ;
			}
			else{
				r = r1224[i] ;
				s = ttTool.toString((int)r1224[i].gpos, 6)+"m" ;
			}
			// A markpos outside 0..num-1, such as -1, highlights no row.
			g.setColor(i == markpos ? Color.yellow : Color.white) ;
			g.drawString(ttTool.toString(i+1, 2)+" "+ttTool.toString(r.gtime, 3, 2)+"s "+s, x+8, y) ;
			// x 244 must match the offset hdMain gives hdRankName, or the field won't cover the
			// name.
			g.drawString(r.name, x+244, y) ;		// where GetName opens the name field
		}
		mainFrame.endG(g) ;
	}
	
	// the choice after a race : key 0 runs again , key 1 goes back to the title
	void drawAfterGame(){
		Graphics g = mainFrame.beginG() ;
		g.setColor(Color.white) ;
		g.drawString("Z : RETRY    X : TITLE", 216, 296) ;
		mainFrame.endG(g) ;
	}
}
