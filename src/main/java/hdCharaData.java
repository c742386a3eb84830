// ランナーひとりの状態

public class hdCharaData{
	double Vel ;			// km/h
	double Acc ;
	double AirAcc ;
	double PosX ;			// m
	double MaxVel ;
	double GoalTime ;		// s
	double GoalPos ;		// m
	double PrevTime ;		// ms
	int KeyWhilePush ;		// ms
	int KeyWhileRelease ;	// ms
	int KeyNumber ;			// 0 or 1 : the key that runs next
	int first , first2 , PrevPush , change , finish , dash , disabledash ;
	
	// every field back to 0 for a new race
	void init(){
		Vel = Acc = AirAcc = PosX = MaxVel = GoalTime = GoalPos = PrevTime = 0 ;
		// KeyNumber also picks the sprite frame in hdDraw, so it must stay 0 or 1.
		KeyWhilePush = KeyWhileRelease = KeyNumber = 0 ;
		first = first2 = PrevPush = change = finish = dash = disabledash = 0 ;
	}
}
