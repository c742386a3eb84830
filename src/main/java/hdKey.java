import tt.ttFrame;

// プレイヤーのキー入力

public class hdKey{
	private ttFrame mainFrame ;
	
	hdKey(ttFrame frame){
		mainFrame = frame ;
	}
	
	// true while player p holds key num ( ttInput : Z is button 0 , X is button 1 )
	boolean keyButton(int p , int num , int mode ){
		// p indexes the input devices and must lie within that array.
		return mainFrame.input.device[p].isButton(num) ;
	}
}
