/*
 * Runs a two-key mashing race. Players alternate two keys, and the length of each push and release
 * sets their acceleration. HaniwaMain initialises once through HaniwaGameInit, which also loads
 * the ranking file. It then loops between the title screen and HaniwaGame. Each HaniwaGame runs
 * the countdown with its dash-start window (HaniwaReady), then calls HaniwaMove once per player
 * per frame, and finally ranks the run, takes a name and saves the ranking together with a
 * recorded ghost run. All of these methods share the per-player data array, the passt timers and
 * the CharaFrame counters, which the timing helpers interpolate between timer ticks.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

import tt.ttFrame;
import tt.ttSound;
import tt.ttTime;
import tt.ttTool;

public class hdMain{
	/**
	 * Sizes every per-player array; passt and the CharaFrame arrays need twice this many slots.
	 */
	private final int PLAYER = 8 ;
	private final int GRAPH_SIZE = 600 ;
	private final int GRAPH_RANGE = 112 ;
	private hdKey key ;
	private hdCharaData data[] ;
	private hdDraw draw ;
	private hdTitle title ;
	/**
	 * Slot p times the current push or release of player p. Slot PLAYER+p is that player's physics
	 * clock.
	 */
	private ttTime passt[] ;
	/**
	 * Time since each CPU player last changed its simulated key state.
	 */
	private ttTime cpupasst[] ;
	private String rankFileName = "Haniwa.rnk" ;
	private int PlayMember = 1 ;	// 1 for single play , 4 for multi play
	/**
	 * Simulated key state per CPU player, cycling 0→2→1→3→0: 0 and 1 mean key 0 or key 1 is held,
	 * and 2 and 3 mean that key has just been released.
	 */
	private int cpuPrevKey[] ;
	private int lastChange[] ;
	private double WorldRec ;
	private double WorldSpeed ;
	/**
	 * Index 0 keeps the shortest push and index 1 the shortest release seen in a game; both start
	 * at 100 per game.
	 */
	private double shortestKeyTime[] ;
	private int EnableKey ;		// Have a chance to input name ?
	private int KeyCode ;
	
	final int RANKMAX = 10;
	/**
	 * Table for mode 0 (race to position 820) and, below it, the table for mode 1 (reach speed
	 * 1224). Both are kept in ascending goal time and hold RANKMAX entries.
	 */
	hd820Rank h820Rank[] ;
	hd1224Rank h1224Rank[] ;
	private hdRankName rankName;
	private int RankVer = 0 ;
	private hdGhost ghost ;
	private ttFrame mainFrame ;
	private ttSound pSound[] ;
	
	ttTime timerT ;
	boolean EnableTimer = true;
	int StartTime ;
	int TimerCountFrame ;
	int TimerTime = 100;
	/**
	 * Average milliseconds per frame, recomputed by frameTimer over windows of TimerTime ms. Frame
	 * pacing compares it with FrameTimeLimit to choose between SleepTime and 1 ms of sleep.
	 */
	double FrameTime ;
	double FrameTimeLimit = 8 ;
	int SleepTime = 5;
	int CharaFrameStart[];
	int CharaFramePrevTime[];
	int CharaFrame[];
	
	void setTimerEnable(boolean ena){
		EnableTimer = ena;
	}
	
	boolean getTimerEnable(){
		return EnableTimer;
	}
	
	void startTimer(){
		timerT.reset();
		StartTime = (int)timerT.get();
		TimerCountFrame = 0;
	}
	
	/**
	 * Counts frames. Once TimerTime ms have passed it stores their average and opens a new window;
	 * for example, 104 ms over 13 frames gives FrameTime 8.0. While the timer is disabled, frames
	 * are still counted but FrameTime stays frozen.
	 */
	void frameTimer(){
		TimerCountFrame++;
		if(getTimerEnable()){
			int msTime = (int)timerT.get();
			if( msTime >= TimerTime ){
				FrameTime = (double)msTime/(double)TimerCountFrame;
				startTimer();
			}
		}
	}
	
	void ResetPassedTime(int p){
		passt[p].Reset() ;
		CharaFrame[p] = 0;
		CharaFrameStart[p] = 0;
		CharaFramePrevTime[p] = 0;
	}
	
	void FramePassedTime(int p){
		CharaFrame[p]++;
	}
	
	/**
	 * Covers for a coarse timer. When the reading has advanced since the last call, the frame
	 * count restarts; when it has not, each frame counted since then adds FrameTime. For example,
	 * a reading of 40 ms seen again after 2 frames at 8 ms per frame yields 56.
	 */
	double GetPassedTime(int p){
		int now = (int)passt[p].get() ;
		if( now - CharaFramePrevTime[p] > 0 ){
			CharaFrame[p] = 0;
		}
		CharaFramePrevTime[p] = now;
		return (double)now + CharaFrameStart[p] + CharaFrame[p]*FrameTime;
	}
	
	/**
	 * Mode 0 reads the real keys. Every other mode, including multiplayer mode 2, simulates a CPU
	 * presser driven by cpuPrevKey.
	 */
	boolean keyButton(int p , int num , int mode ){
		if( mode == 0 )					// Ver.Normal // you can select p = 0 ..1, num = 0..1
			return key.keyButton(p , num , mode);
		/* Ver.CPU */
		int NextKeyMaxTime = 500-(int)data[0].Vel;		// takeover Vel of Player1. Anti-intelligence
		if( NextKeyMaxTime < 30 )
			NextKeyMaxTime = 30;
		if( data[p].Vel > 1240 && ttTool.rnd(1000) < 2 )		// over sw inefficiency 0.2%
			return false;
		// The state only advances on a call for the key it concerns, and that call reports the key
		// as up.
		if( cpupasst[p].get() > NextKeyMaxTime + ttTool.rnd(NextKeyMaxTime) &&	 (cpuPrevKey[p] == num || cpuPrevKey[p] == num+2)){
			cpuPrevKey[p] += 2;
			if( cpuPrevKey[p] == 4 )
				cpuPrevKey[p] = 1;
			else if( cpuPrevKey[p] == 5 )
				cpuPrevKey[p] = 0;
			cpupasst[p].reset();
			return false;
		}
		else if( cpuPrevKey[p] == num )
			return true;
		else if( cpuPrevKey[p] == num+2 )
			return false;
		return false;
	}
	
	void HaniwaGetKey(){	// dummy code
	}
	
	
	void haniwaLoadBitmap(){
	 	draw.haniwaLoadBitmap() ;
	}
	
	void MakeString(){
	}
	
	int HaniwaTitle(){
		return title.HaniwaTitle();
	}

	boolean keyEscape(){
		return false;
	}

	/**
	 * Builds every per-player object up front. The 16-slot CharaFrame arrays cover the 2*PLAYER
	 * passt indices.
	 */
	public hdMain(ttFrame mainFrame){
		this.mainFrame = mainFrame ;
		this.mainFrame.setTitle("HANIWA-DO");
		CharaFrameStart = new int[16];
		CharaFrame = new int[16];
		CharaFramePrevTime = new int[16];
		
		key = new hdKey( this.mainFrame );
		draw = new hdDraw(this.mainFrame);
		shortestKeyTime = new double[PLAYER];
		data = new hdCharaData[PLAYER];
		for(int i = 0 ; i < PLAYER ; i++)
			data[i] = new hdCharaData();
		passt = new ttTime[PLAYER*2];
		for(int i = 0 ; i < 2*PLAYER ; i++)
			passt[i] = new ttTime();
		cpupasst = new ttTime[PLAYER];
		for(int i = 0 ; i < PLAYER ; i++)
			cpupasst[i] = new ttTime();
		timerT = new ttTime();
		h820Rank = new hd820Rank[RANKMAX];
		for(int i = 0 ; i < RANKMAX ; i++)
			h820Rank[i] = new hd820Rank();
		h1224Rank = new hd1224Rank[RANKMAX];
		for(int i = 0 ; i < RANKMAX ; i++)
			h1224Rank[i] = new hd1224Rank();
		
		// make the sound objects
		pSound = new ttSound[20] ;
		for( int i = 0 ; i < pSound.length ; i++ ){
			// Sound slots used below: 0 is the countdown beep, 1 the start, 2 a key stroke, 3 a
			// wrong key or rejected stroke, 4 the short-push bonus, 5 the dash, 15 and 16 the loop
			// music, and 19 a ranking entry.
			URL url = getClass().getResource("resource/sound"+ttTool.toStringZero(i,2)+".wav");
			pSound[i] = new ttSound(  url );
		}
		cpuPrevKey = new int[PLAYER];
		lastChange = new int[PLAYER];
		// Created last because the title screen needs draw and the loaded sounds.
		title = new hdTitle(this , draw , pSound ,  this.mainFrame );
		ghost = new hdGhost();
	}
	
	/**
	 * Default tables: mode 0 times 30, 40 … 120 with velocities 400 down to 310; mode 1 times 300
	 * … 390 with positions 11000 … 20000. Setting every FirstRun slot to -1 leaves no stored
	 * ghost.
	 */
	void InitRanking(){
		for( int i = 0 ; i < RANKMAX ; i++ ){
			h820Rank[i].gtime = 30.00 + i*10;
			h820Rank[i].vel = 400 - i*10;
			h820Rank[i].name = "Haniwa";
		}
		for( int i = 0 ; i < RANKMAX ; i++ ){
			h1224Rank[i].gtime = 300.00 + i*10;
			h1224Rank[i].gpos = 10000 + 1000*(i+1);
			h1224Rank[i].name = "Haniwa";
		}
		ghost.init();
		ghost.IsGhost = 0;
		for( int i = 0 ; i < ghost.FirstRun.length ; i++ )
			ghost.FirstRun[i] = -1;
		RankVer = 0;

	}
	
	/**
	 * Binary layout, per entry: gtime, vel or gpos, and name for each table, then the ghost count,
	 * IsGhost, GhostGoalTime and the ghost samples. ReadRanking must read in exactly this order.
	 * Window exit is disabled during the write and re-enabled in finally, even on failure.
	 */
	void WriteRanking(){
		mainFrame.setEnableExit( false );
		try (FileOutputStream fileOutputStream = new FileOutputStream(rankFileName)) {
			DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
			for( int i = 0 ; i < RANKMAX ; i++ ){
				dataOutputStream.writeDouble( h820Rank[i].gtime );
				dataOutputStream.writeDouble( h820Rank[i].vel);
				dataOutputStream.writeUTF( h820Rank[i].name );
			}
			for( int i = 0 ; i < RANKMAX ; i++ ){
				dataOutputStream.writeDouble( h1224Rank[i].gtime );
				dataOutputStream.writeDouble( h1224Rank[i].gpos);
				dataOutputStream.writeUTF( h1224Rank[i].name );
			}
			// count the recorded ghost entries
			int num = 0;
			// Only the leading run of non-negative samples is saved; the first -1 ends the count.
			for(int i = 0 ; i < ghost.FirstRun.length ; i++ ){
				if( ghost.FirstRun[i] >= 0 )
					num++;
				else
					break;
			}
			dataOutputStream.writeInt(num);
			dataOutputStream.writeInt(ghost.IsGhost);
			dataOutputStream.writeDouble(ghost.GhostGoalTime);
			for( int i = 0 ; i < num ; i++)
				dataOutputStream.writeDouble( ghost.FirstRun[i] );
			fileOutputStream.close();
		}
		catch (Exception e) {
			// A failed write is only printed, and the in-memory tables stay as they are.
			System.out.println("(WriteRanking) can't write file");
		}
		finally{
			mainFrame.setEnableExit( true );
		}
	}
	
	/**
	 * Reads the layout that WriteRanking produces. Any exception, such as a missing file or a
	 * ghost count larger than FirstRun, falls back to InitRanking's defaults.
	 */
	void ReadRanking(){
		mainFrame.setEnableExit( false );
		try (FileInputStream fileInputStream = new FileInputStream(rankFileName)) {
			DataInputStream dataInputStream = new DataInputStream(fileInputStream);
			for( int i = 0 ; i < RANKMAX ; i++ ){
				h820Rank[i].gtime = dataInputStream.readDouble();
				h820Rank[i].vel   = dataInputStream.readDouble();
				h820Rank[i].name  = dataInputStream.readUTF();
			}
			for( int i = 0 ; i < RANKMAX ; i++ ){
				h1224Rank[i].gtime = dataInputStream.readDouble();
				h1224Rank[i].gpos   = dataInputStream.readDouble();
				h1224Rank[i].name  = dataInputStream.readUTF();
			}
			int num = dataInputStream.readInt();
			ghost.IsGhost = dataInputStream.readInt();
			ghost.GhostGoalTime = dataInputStream.readDouble();
			// FirstRun slots past the stored count keep whatever they held before.
			for( int i = 0 ; i < num ; i++)
				ghost.FirstRun[i]  = dataInputStream.readDouble();
			fileInputStream.close();
		}
		catch( Exception e) {
			InitRanking();
		}
		finally{
			mainFrame.setEnableExit( true );
		}
	}
	
	/**
	 * Rewards long, balanced push and release times. Example: push 400 and release 400 give
	 * tempkey 0 and alpha 800, so beta is 800 and newAcc is 800·ln(e+0.6) ≈ 959.5, and the method
	 * returns acc + 1151.4. Push 300 and release 100 give alpha 400, so beta is 400−200·400/2000 =
	 * 360.
	 */
	double SetAcc(double acc , double keyWhilePush , double keyWhileRelease , int p ){
		double tempkey = keyWhilePush - keyWhileRelease;
		if( tempkey < 0 )
			tempkey = -tempkey;
		double alpha = keyWhilePush + keyWhileRelease;
		if( alpha > 2000 )
			alpha = 2000 ;
		double beta = alpha - tempkey*alpha/2000.0;
		double newAcc = beta*Math.log(Math.exp(1)+(2000-beta)/2000.0);
		if( newAcc < 0 )
			newAcc = 0 ;
		// Below velocity 220 a stroke is discarded unless it beats 650−3·Vel; at a standstill it
		// must exceed 650.
		if( data[p].Vel < 220 && 650.0-3.0*data[p].Vel > newAcc ){	// Cheat Check Routine
			newAcc = 0 ;
			pSound[3].start() ;
		}
		// Reads the push time stored on the player, which matches the keyWhilePush argument in
		// HaniwaMove's call. Pushes shorter than 70 ms above velocity 300 get a 3.5× boost.
		if( data[p].KeyWhilePush < 70 && data[p].Vel> 300 ){		// Bones Check Routine
			newAcc *= 3.5 ;
			pSound[4].start() ;
		}
		return acc+newAcc*1.2;				// to defeat air resistance..
	}
	
	/**
	 * Scales a per-10-second rate to a step of delta ms; for example, 3000 over 10 ms gives 3.
	 */
	double DELTA_T(double x, double delta)
	{
		return x*delta/10000.0;
	}
	
	/**
	 * The screen is cleared on both sides of the flip so both buffers start blank.
	 */
	void HaniwaGameInit(){
		mainFrame.clearScreen() ;
		mainFrame.flip();
		mainFrame.clearScreen();

		this.haniwaLoadBitmap() ;
		this.MakeString() ;

		for(int i = 0 ; i < PLAYER ; i++){
			data[i].init() ;
			data[i].first = 1 ;
			data[i].first2 = 1 ;
			data[i].PrevPush = 0;
			ResetPassedTime( i );
			ResetPassedTime( PLAYER + i );
			cpupasst[i].reset();
		}
		ghost.init();
		ReadRanking();
	}
	
	
	/**
	 * First handles key strokes, then integrates one physics step on the player's own clock. The
	 * change flag set by a completed stroke turns off air drag for that frame.
	 */
	void HaniwaMove( int pcount,int anyFinished,ttTime allPassT , int mode)
	{
		FramePassedTime( pcount );		// Capture Keys per Frames..
		FramePassedTime( PLAYER + pcount );
	
		data[pcount].change=0 ;	// current state whether will be haniwa
		if( data[pcount].finish == 0 ){
			// Until the first stroke, whichever key is pressed becomes the expected key and
			// restarts push timing.
			if( data[pcount].first != 0){	// from title to start , that set haniwa is first
				if( keyButton( pcount , 0 , mode ) ){
					data[pcount].KeyNumber = 0;
					pSound[2].start() ;
					ResetPassedTime( pcount );
				}
				if( keyButton( pcount , 1 , mode ) ){
					data[pcount].KeyNumber = 1;
					pSound[2].start() ;
					ResetPassedTime( pcount );
				}
			}
			// (KeyNumber+1)&1 is the other key. Because this check comes first, pressing the wrong
			// key halves Acc and blocks the normal stroke.
			if( keyButton( pcount , (data[pcount].KeyNumber+1)&1 , mode ) ){	// strike again
				data[pcount].Acc /= 2.0;
				pSound[3].start() ;
				if( ghost.RecKeyCount < 10000 ){
					// Times are seconds since the race start. Wrong-key events are stored as
					// negative types, -1 or -2, so they can be told apart from strokes 0 and 1.
					ghost.RecKey[ghost.RecKeyCount] = allPassT.Get()/1000.0;
					ghost.RecKeyType[ghost.RecKeyCount] = -( data[pcount].KeyNumber+1 );
					ghost.RecKeyCount++;
				}
			}
			else if(keyButton(pcount, data[pcount].KeyNumber, mode ) ){
				// On the first frame of a press the release time ends; the very first press only
				// starts timing.
				if(data[pcount].PrevPush == 0 ){	// first push only
					if(data[pcount].first == 0 && data[pcount].PrevPush==0){
						data[pcount].KeyWhileRelease = (int)GetPassedTime(pcount);
						ResetPassedTime(pcount) ;
						if( shortestKeyTime[1] > data[pcount].KeyWhileRelease )
							shortestKeyTime[1] = data[pcount].KeyWhileRelease ;
						pSound[2].start();
					}
					else if(data[pcount].first != 0){
						ResetPassedTime(pcount) ;
						data[pcount].first = 0 ;
					}
				}
				data[pcount].PrevPush = 1 ;
			}
			else if( data[pcount].PrevPush != 0 ){
				// On release the push time is taken. A dash carried over from the countdown adds
				// 400 ms, capped at 800, and sets the release time to the same value.
				data[pcount].KeyWhilePush = (int)GetPassedTime(pcount) ;
				if( data[pcount].dash!= 0 ){
					pSound[5].start();
					data[pcount].dash = 0 ;
					data[pcount].KeyWhilePush += 400 ;
					if( data[pcount].KeyWhilePush > 800 )
						data[pcount].KeyWhilePush = 800 ;
					data[pcount].KeyWhileRelease = data[pcount].KeyWhilePush ;
				}
				ResetPassedTime(pcount) ;
				if( shortestKeyTime[0] > data[pcount].KeyWhilePush )
					shortestKeyTime[0] = data[pcount].KeyWhilePush ;
				if( ghost.RecKeyCount < 10000 ){		// record at most 10000 keys
					ghost.RecKey[ghost.RecKeyCount] = allPassT.Get()/1000.0;
					ghost.RecKeyType[ghost.RecKeyCount] = data[pcount].KeyNumber;
					ghost.RecKeyCount++;
				}
				// Switches the expected key, so strokes must alternate.
				data[pcount].KeyNumber = (data[pcount].KeyNumber+1)&1 ;
				if( data[pcount].first2 != 0 ){
					// The first stroke has no measured release, so it reuses its push time.
					data[pcount].KeyWhileRelease = data[pcount].KeyWhilePush ;
					data[pcount].first2 = 0 ;
				}
				data[pcount].Acc = SetAcc(data[pcount].Acc , data[pcount].KeyWhilePush , data[pcount].KeyWhileRelease , pcount );
				data[pcount].change = 1 ;
				data[pcount].PrevPush = 0 ;
			}
		}
		
		double tpTime = GetPassedTime(PLAYER+pcount) ;
		double delta = tpTime-data[pcount].PrevTime ;
		// A zero delta is replaced by 1 so that a frame whose clock did not advance still moves.
		if( delta == 0 )
			delta = 1 ;
		int numberOfW = 1 ;				// number of integration steps per frame
		for( int w = 0 ; w < numberOfW ; w++){
		
			data[pcount].PrevTime = tpTime ;
		
			// While stopped, leftover acceleration drains by 50 per frame.
			if( data[pcount].Vel <= 0 ){
				if( data[pcount].Acc > 50 )
					data[pcount].Acc -= 50 ;
				else
					data[pcount].Acc = 0 ;
			}
			if( data[pcount].Vel > 0 && data[pcount].Acc > 0 )
				data[pcount].Acc -= DELTA_T( 3000.0, delta );
			data[pcount].AirAcc= 0.0;
			if( data[pcount].change == 0 )
				data[pcount].AirAcc = -( data[pcount].Vel*data[pcount].Vel/10.0 ) ;
			data[pcount].Vel += DELTA_T(  data[pcount].Acc + data[pcount].AirAcc , delta );
			if( data[pcount].Vel < 0.0 )
				data[pcount].Vel = 0.0 ;
			// Velocity is treated as km/h and converted to m/s, then multiplied by 10. For
			// example, 360 over a 10 ms delta moves 1.0.
			data[pcount].PosX += DELTA_T( data[pcount].Vel/3600*1000.0, delta )*10.0 ;		//km/h -> m/s , powered
			// The top speed counts only until the player finishes.
			if( data[pcount].MaxVel < data[pcount].Vel && data[pcount].finish == 0 )
				data[pcount].MaxVel = data[pcount].Vel ;
		}
	}

	/**
	 * Each buffer is drawn once so the countdown opens on a filled screen. Two one-second phases
	 * follow, in which any key press cancels that player's dash. In the final second, a press
	 * between 700 and 900 ms arms a dash.
	 */
	void HaniwaReady( int mode )			// 3-2-1-Start
	{
		ttTime prepareTime = new ttTime();
		draw.HaniwaDraw( -1 , 0 , mode , data , ghost , PlayMember );
		mainFrame.flip();
		draw.HaniwaDraw( -1 , 0 , mode , data , ghost , PlayMember );
		mainFrame.flip();
		prepareTime.Reset() ;
		prepareTime.Wait2( 500 );
		
		HaniwaGetKey() ;
		for( int phase = 0 ; phase < 2 ; phase++ ){
			
			Graphics g = mainFrame.beginG();
			draw.HaniwaDraw( -1 , 0 , mode , data , ghost , PlayMember );
			for(int p = 0 ; p < PlayMember ; p++)
				draw.drawCountDown(phase, p);
			mainFrame.endG( g );
			
			mainFrame.flip();
			prepareTime.Reset() ;
			pSound[0].start() ;
			
			// CounterTimer
			setTimerEnable(true);
			startTimer();
			while( prepareTime.Get() < 1000 ){
				
				frameTimer();
				
				HaniwaGetKey();
				for( int p = 0 ; p < PlayMember ; p++ ){
					if( keyButton( p , 0 , mode ) || keyButton( p , 1 , mode ) )
							data[p].disabledash = 1 ;
				}
				
				draw.HaniwaDraw( -1 , 0 , mode , data , ghost , PlayMember  );
				for( int i = 0 ; i < PlayMember ; i++ )
					draw.drawCountDown(phase, i );
				
				mainFrame.flip();
				// Multiplayer runs unthrottled. Otherwise the loop sleeps SleepTime while frames
				// are faster than FrameTimeLimit ms, and 1 ms when they are slower.
				if(mode != 2){
					if( FrameTime < FrameTimeLimit)
						ttTool.sleep( SleepTime );
					else
						ttTool.sleep( 1 );
				}
			}
		}
		
		draw.HaniwaDraw( -1 , 0 , mode , data , ghost , PlayMember  );
		Graphics g = mainFrame.beginG();
		for( int i = 0 ; i < PlayMember ; i++ )
			draw.drawCountDown( 2, i );
		mainFrame.endG( g );
		
		mainFrame.flip();
		prepareTime.Reset() ;
		pSound[0].start() ;
		HaniwaGetKey();
		
		
		while( prepareTime.Get() < 1000 ){
			HaniwaGetKey();
			for( int p = 0 ; p < PlayMember ; p++ ){
				if( keyButton( p , 0 , mode ) || keyButton( p , 1 , mode ) ){
					if( prepareTime.Get() >= 700 && prepareTime.Get() <= 900 ) {
						if( data[p].dash == 0 && data[p].disabledash == 0 ){
							pSound[2].start() ;
							// An earlier press gives a longer starting release: a press at 800 ms
							// gives 400.
							data[p].KeyWhileRelease = (1000-(int)prepareTime.Get())*2 ;
							data[p].dash = 1 ;
							data[p].first = 0 ;
							if( keyButton(p , 0 , mode) )
								data[p].KeyNumber = 0;
							if( keyButton(p , 1 , mode) )
								data[p].KeyNumber = 1;
							ResetPassedTime(p) ;
							data[p].PrevPush = 1 ;
						}
					}
					else
						data[p].disabledash = 1 ;
				}
				// Letting go of the dash key before the start cancels the dash for good.
				if( data[p].dash != 0 && !keyButton( p,data[p].KeyNumber,mode ) ){
					data[p].dash = 0 ;
					data[p].disabledash = 1 ;
					data[p].PrevPush = 0 ;
				}
			}
			try {
				Thread.sleep(1) ;
			}
			catch( Exception e){}
		}
		
		for( int p = 0 ; p < PlayMember ; p++ )
			if( data[p].dash == 0 ) data[p].KeyWhileRelease = 0;
		pSound[1].start() ;
		
	}
	final int FPS = 78 ;
	
	/**
	 * Calibrates the per-frame busy-wait so that about FPS/3 = 26 frames fit in each 333 ms
	 * window, running player 0's physics and drawing as the load. Windows with 24–28 frames count
	 * as correct, and two of them in total return the delay. Two slow windows lower delta and two
	 * fast ones raise it. After 5 s the current delta is returned.
	 */
	int GetFPSWait(){
		ttTime allPassT = new ttTime() ,  t = new ttTime() ;
		ttTime prepareTime = new ttTime();
		int c = 0 ;
		int delta = 13 ;
		int targetCount = FPS/3 ;		// frames expected per 333ms
		int correctCounter = 0 ;
		int addCounter = 0, delCounter = 0;
		
		this.mainFrame.clearScreen() ;
		mainFrame.flip();
		mainFrame.clearScreen();
		HaniwaGetKey() ;
		prepareTime.Reset() ;
		allPassT.Reset() ;
		while( prepareTime.Get() < 5000 ){
			t.Reset() ;
			HaniwaGetKey() ;
			HaniwaMove(0,0,allPassT,0) ;
			draw.HaniwaDraw( -1 , 0  , 0, data , ghost , PlayMember  );
			mainFrame.flip();
			c++ ;
			if( allPassT.Get() >= 333 ){		// refresh every 1/3 s
				allPassT.Reset() ;
				if( targetCount-2 <= c && c <= targetCount+2 ){
					correctCounter++ ;
					addCounter = 0; delCounter = 0 ;
					if( correctCounter >= 2 )
						return delta ;
				}
				else if( c < targetCount ){
					delCounter++ ;
					if( delCounter >= 2 ){
						delta -= 1 ;
						delCounter = 0 ;
					}
				}
				else if( c >= targetCount+3 ){
					addCounter++ ;
					if( addCounter >= 2 ){
						addCounter = 0 ;
						delta += 1 ;
					}
				}
				c = 0 ;
			}
			while( t.Get() < delta ) ;
		}
		return delta ;
	}

	/**
	 * Title result -1 exits, 0 selects single play in mode 0, and 2 selects four-player mode 2.
	 * Any other value keeps the previous mode. A game is replayed while it returns 1 and goes back
	 * to the title when it returns 0.
	 */
	int HaniwaMain(){
		ttTime allPassT = new ttTime() ;
		
		int delta = 20 ;
		int result ;
		int mode = 0 ;

		try{
			Thread.sleep(10) ;
		}catch( Exception e ){}
		
		PlayMember = 1 ;
		HaniwaGameInit() ;
		for(;;){
			int t = HaniwaTitle();
			if( t == -1 ) break;		// exit selected on the title
			if( t == 0 ){		// Normal play select
				PlayMember = 1 ;
				mode = 0 ;
			}
			else if( t == 2 ){		// multi play select
				PlayMember = 4 ;
				mode = 2 ;
			}
			do{
				result = HaniwaGame(delta,0,mode);
			}while( result != 0 );
			allPassT.Delay(500);
		}
		return 0 ;
	}

	void ShowGraph(int n , int mode ){
	}
	
	/**
	 * Inserts the time before the first entry with a strictly larger time, so ties rank below
	 * existing entries. Lower entries shift down and the last one drops off. For example, 45 in
	 * the default mode 0 table lands at index 2 and pushes 120 out. The name is left blank for
	 * GetName. The method returns the index, or -1 if the time did not place, and saves the file
	 * in either case.
	 */
	int CalcRanking( int mode , double gtime , double vel, double posx ){
		int count = -1 ;
		if( mode == 0 ){
			for(int i = 0 ; i < RANKMAX ; i++){
				if( gtime < h820Rank[i].gtime ){
					for( int j = RANKMAX-1 ; j >= i+1 ; j-- ){
						h820Rank[j].gtime = h820Rank[j-1].gtime;
						h820Rank[j].vel   = h820Rank[j-1].vel;
						h820Rank[j].name  = h820Rank[j-1].name;
					}
					h820Rank[i].gtime = gtime ;
					h820Rank[i].vel = vel ;
					h820Rank[i].name = "" ;
					count = i ;
					break ;
				}
			}
		}
		else if( mode == 1 ){
			for(int i = 0 ; i < RANKMAX ; i++){
				if( gtime < h1224Rank[i].gtime ){
					for( int j = RANKMAX-1 ; j >= i+1 ; j-- ){
						h1224Rank[j].gtime = h1224Rank[j-1].gtime;
						h1224Rank[j].gpos  = h1224Rank[j-1].gpos;
						h1224Rank[j].name  = h1224Rank[j-1].name;
					}
					h1224Rank[i].gtime = gtime ;
					h1224Rank[i].gpos = posx ;
					h1224Rank[i].name = "" ;
					count = i ;
					break ;
				}
			}
		}
		WriteRanking();
		return count ;
	}
	
	void ShowRanking( int mode , int demomode , int markpos ){
	}
	
	private int GetNameEndInput = 0;
	private ttTime GetNameTime;
	/**
	 * Returns 1 while busy and 0 when done; the result is stored in EnableKey. A call with pStart
	 * 1 opens the name box at the canvas offset. Later calls poll it until a name arrives, then
	 * wait 500 ms before returning focus to the canvas.
	 */
	int GetName( int x , int y , hdRank pRank , int pStart , int pos ){
		if( pStart == 1 ){
			Point wp = mainFrame.canvas.getLocation();
			int nowX = x + wp.x ;
			int nowY = y + wp.y ;
			rankName = new hdRankName(mainFrame , nowX , nowY , pos+1 );
			GetNameEndInput = 0;
			GetNameTime = new ttTime();
			return 1;
		}

		if( GetNameEndInput == 0 ){
			String tempName = rankName.getName();
			if( tempName == null )
				return 1;
			else{
				GetNameEndInput = 1;
				GetNameTime.reset();
				int byteLength = 0;
				int charLength = 0;
				// Truncates the name to 8 bytes, counting characters above 255 as two. For
				// example, seven ASCII letters followed by one wide character keeps only the seven
				// letters.
				for( int i = 0 ; i < tempName.length() ; i++ ){
					byteLength++;
					charLength++;
					if( tempName.charAt(i) > 255 )
						byteLength++;
					if( byteLength > 8 ){
						charLength--;
						break;
					}
				}
				pRank.name = tempName.substring( 0, charLength );
				return 1;
			}
		}
		else{
			if( GetNameTime.Get() > 500 ){
				// Request Focus
				mainFrame.canvas.requestFocus();
				return 0;
			}
			else
				return 1;
		}
	}
	
	/**
	 * Runs one race and returns 1 to play again or 0 for the title. A demo returns delta after 5
	 * s. Mode 0 races to position 820. Modes 1 and 2 set an unreachable goal; mode 1 instead
	 * finishes a player at velocity 1224.
	 */
	int HaniwaGame( int delta,int demomode , int mode)
	{
		ttTime t = new ttTime() , allPassT = new ttTime() ;
		ttTime fpsTime = new ttTime() ;
		ttTime gstart = new ttTime() ;
		int result = 0 ;
		int finish = 0 , anyFinished = 0 ;
		int goalPos = 820 , getName = -1 ;
		int rankPos = -1 ;
		int getNamePos = 0 , getNameY = 0 ;
		int startSound = 16 ;
		
		mainFrame.clearScreen() ;
		mainFrame.flip();
		mainFrame.clearScreen() ;

		if( demomode == 1 )
			startSound = 15 ;
		if( mode == 1 ){
			goalPos = 999999999;
		}
		else if( mode == 2){
			goalPos = 999999999;
		}
		draw.initGame(PlayMember);
		// Sound Loop Start
		pSound[startSound].startLoop();
		
		for(int i = 0 ; i < PLAYER ; i++){
			data[i].init() ;
			data[i].first = 1 ;
			data[i].first2 = 1 ;
			data[i].PrevPush = 0 ;

			ResetPassedTime( i );
			ResetPassedTime( PLAYER + i );
			cpuPrevKey[i] = 0 ;		// initial reference
			lastChange[i] = 0 ;
		}
		ghost.init();
		
		if( demomode == 0){
			HaniwaReady(mode) ;
		}
		allPassT.Reset() ;
		HaniwaGetKey() ;
		
		EnableKey = 0 ;
		shortestKeyTime[1] = 100 ;
		shortestKeyTime[0] = 100 ;

		fpsTime.Reset() ;
		int correctCounter = 0 , delCounter = 0 , addCounter = 0 ;
		int frameCount = 0 ;
		
		// The physics clocks restart after the countdown so that race time starts at zero.
		for(int i = 0 ; i < PlayMember ; i++ ){
			ResetPassedTime( PLAYER + i );
		}

		int showFps = 1 ;
		int prevAllPassT = 0 ;	// for debug
		double vel=0 , posx = 0;
		double prevPosX = 0 , prevVelX = 0;
		int d1 = 0 , d2 = 0 ;
		
		for(;;){								// Main Game  Loop
			
			t.Reset();		// for a Unit Frame Time Clock
			HaniwaGetKey() ;
			
			if( mainFrame.input.device[0].isEscape() && demomode == 0){
				result = 0;
				break;
			}
			
			for(int i = 0 ; i < PlayMember ; i++){
				data[i].change =  0 ;
				HaniwaMove( i , anyFinished , allPassT , mode ) ;
			}

			int gtime = (int)allPassT.Get() ;
			
			if( gtime >= 5000  && demomode == 1){ 	//	DEMO Playing Time
				return delta ;
			}
			if( mode == 0 ){
				for( int i = 0 ; i < PlayMember ; i++ ){
					if( data[i].PosX >= goalPos && data[i].finish == 0 ){
						// Backs out the overshoot past the goal: at 40 s, position 822 and
						// velocity 400, the goal time is 40 − 2/400 = 39.995.
						data[i].GoalTime = gtime/1000.0-(data[i].PosX-goalPos)/data[i].Vel;
						// getName marks the leading finisher. A player behind the leader skips the
						// takeover, and its finish flag is set by the check below.
						if( getName != -1 && data[getName].PosX >= data[i].PosX )
							continue;
						// 820m Check
						getName=i ;
						data[i].finish = 1;
						anyFinished=1 ;
					}
					if( i == 0 && mode == 0 && PlayMember==1 ){
						posx = data[i].PosX ;
						double deltax = posx-prevPosX;
						vel = data[i ].Vel;
						double deltaV = vel-prevVelX;
						// For the first 60 s the ghost stores position and velocity in 10 ms
						// slots, interpolated linearly since the last frame. For example, a move
						// from 10 at slot 100 to 13 at slot 103 writes 11 at slot 101.
						if( gtime/1000 < 60 ){
							for( int k = d1 ; k <= gtime/10 ; k++ )
								ghost.Run[k] = (prevPosX + (gtime/10-d1-(gtime/10-k))*(deltax/(gtime/10-d1)));
							for( int k = d2 ; k <= gtime/10 ; k++ )
								ghost.Vel[k] = (prevVelX + (gtime/10-d2-(gtime/10-k))*(deltaV/(gtime/10-d2)));
							d1 = gtime/10 ;
							d2 = gtime/10 ;
						}
					}
				}
			}
			else if( mode == 1 ){
				for( int i = 0 ; i < PlayMember ; i++ ){
					if( data[i].Vel >= 1224 ){
						data[i].GoalTime = gtime/1000.0-(data[i].Vel-1224)/data[i].Acc;
						data[i].GoalPos = data[i].PosX;
						if( getName==-1 || data[getName].Vel < data[i].Vel ){
							getName=i ;
							data[i].finish = 1;
							anyFinished=1 ;
						}
					}
				}
			}
			prevAllPassT = gtime ;
			prevPosX = posx ;
			prevVelX = vel ;
			
			int allFinished = 0 ;
			// Only mode 0 can set allFinished. Mode 2 just wraps players at the goal, so it ends
			// through Escape.
			if( finish == 0 ){
				if( mode == 0 ){
					allFinished = 1 ;
					for( int i = 0 ; i < PlayMember ; i++ ){
						if(  data[i].PosX >= goalPos )
							data[i].finish = 1 ;
						if( data[i].finish == 0 )
							allFinished=0 ;
						
					}
				}
				else if( mode == 2 ){
					allFinished= 0 ;
					for( int i = 0 ; i < PlayMember ; i++ ){
						if(  data[i].PosX >= goalPos ){
							data[i].PosX = 0 ;
						}
						
					}
				}
			}
			
			if( allFinished == 1 ){
				setTimerEnable(false);
				finish = 1 ;
				gstart.Reset() ;
				showFps = 0 ;
				if( ( mode == 0 ||mode == 1 ) && PlayMember==1 ){
					rankPos = CalcRanking( mode , data[0].GoalTime , data[0].MaxVel ,data[0].GoalPos  );
					draw.drawRanking( mode , 0 , rankPos  , h820Rank , h1224Rank , RANKMAX );
				}
				if( rankPos != -1){
					EnableKey = 1 ;
					// The ranking shows five rows per column: rank index 7 puts the name box at
					// 564, 376.
					getNamePos = (rankPos/5)*320+244;
					getNameY = (rankPos%5)*20+336;
					
					if( mode == 0 && PlayMember==1 )
						EnableKey = GetName(getNamePos,getNameY, h820Rank[rankPos] , 1 , rankPos );
					else if( mode == 1 )
						EnableKey = GetName(getNamePos,getNameY, h1224Rank[rankPos] , 1 , rankPos);
					
					// Ghost Check...
					if( rankPos == 0 && mode == 0 && PlayMember==1 ){
						for( int i = 0 ; i < ghost.FirstRun.length ; i++ )
							ghost.FirstRun[i] = ghost.Run[i];
						ghost.IsGhost = 1;
						ghost.GhostGoalTime = h820Rank[0].gtime;
					}
					pSound[startSound].stop();
					pSound[19].start();
				}
			}
			
			if( EnableKey != 0 ){
				if( mode == 0 && PlayMember==1 )
					EnableKey = GetName(getNamePos,getNameY, h820Rank[rankPos] , 0 , rankPos );
				else if( mode == 1 ){
					EnableKey = GetName(getNamePos,getNameY, h1224Rank[rankPos] , 0 , rankPos );
				}
				// Once the name is entered, the table is redrawn and saved again so the name is
				// kept.
				if( EnableKey == 0 ){
					draw.drawRanking( mode ,demomode , rankPos  , h820Rank  , h1224Rank , RANKMAX );
					WriteRanking();
				}
			}
			
			boolean phase2 = false ;
			if( finish != 0 && gstart.Get() > 1800 ) getName = -1;
			draw.HaniwaDraw( getName , gtime , mode , data , ghost , PlayMember  );
			// Two seconds after finishing, with name entry done, key 0 means replay and key 1
			// means title. Players later in the loop override earlier ones.
			if( finish != 0 && EnableKey == 0 && gstart.Get() > 2000 ){
				draw.drawAfterGame();
				result = -1 ;
				for( int i = 0 ; i < PlayMember ; i++ ){
					if( keyButton( i , 0 , mode ) ){
						result = 1 ;
					}
					else if( keyButton( i , 1 , mode ) ){
						result = 0 ;
					}
				}
				if( result != -1 ){
					break;
				}
			}
			
			Graphics g = mainFrame.beginG();
			frameTimer();
			frameCount++ ;
			
			for(int i = 0 ; i < PlayMember*2 ; i++ )		// FPS Timer
				CharaFrame[i]++ ;
			// Once a second the frame count is shown and used to adjust delta, with 23–29 frames
			// counting as on target. A demo returns after two such seconds.
			if( fpsTime.Get() >= 1000 && showFps != 0 ){		// Show FPS
				fpsTime.Reset() ;
				String gstr = "" ;
				g.setColor(Color.black) ;
				g.fillRect(0, 0, 100, 16);
				g.setColor(Color.white) ;

				g.drawString("FPS:"+frameCount, 0, 16);
				
				if( 23<=frameCount && frameCount<=29 ){
					addCounter=0;delCounter=0;
					correctCounter++ ;
					if( demomode == 1 && correctCounter>=2)
						return delta ;
				}
				else if( frameCount<26 ){
					delCounter++ ;
					if( delCounter >= 2 ){
						delta -= 1 ;
						delCounter=0 ;
					}
				}
				else if( 29<=frameCount ){
					addCounter++ ;
					if( addCounter >= 2 ){
						addCounter=0 ;
						delta += 1 ;
					}
				}
				frameCount=0 ;
			}
			delta = 20 ;		// Adjust the value to YOUR Computer , try the GetFPSWait funciton
			
			mainFrame.endG( g );
			mainFrame.flip();
			
			// Multiplayer only yields between frames; other modes pace with sleeps like the
			// countdown does.
			if( mode == 2 ){
				Thread.yield() ;
			}
			else{
				if(FrameTime < FrameTimeLimit)
					ttTool.sleep( SleepTime );
				else
					ttTool.sleep( 1 );
			}
		}
		// Stops the loop music and saves again before pausing and returning to the caller.
		pSound[startSound].stop();
		WriteRanking();
		
		System.gc();
		ttTool.sleep(500);
		return result ;		// '1' plays again, '0' returns to the title
	}
}
