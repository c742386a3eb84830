import java.util.Arrays;

// 今回の 820m の走りと、保存された一位の走り（ゴースト）

public class hdGhost{
	double Run[] = new double[6000] ;		// position every 10 ms over the first 60 s
	double Vel[] = new double[6000] ;		// speed , the same way
	double FirstRun[] = new double[6000] ;	// the saved run ; a value below 0 marks its end
	double RecKey[] = new double[10000] ;	// the strokes of the current run
	int RecKeyType[] = new int[10000] ;
	int RecKeyCount ;
	int IsGhost = 0 ;						// 1 while FirstRun holds a saved run
	double GhostGoalTime ;					// s
	
	hdGhost(){
		// -1 throughout means no saved run. Only the constructor sets this, so init keeps a loaded
		// ghost.
		Arrays.fill( FirstRun , -1 ) ;
		init() ;
	}
	
	// clears the current run only ; the saved run stays for the next race
	void init(){
		Arrays.fill( Run , -1 ) ;
		Arrays.fill( Vel , -1 ) ;
		RecKeyCount = 0 ;
	}
}
