import java.awt.Dialog;
import java.awt.Font;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import tt.ttFrame;

// ランキングの名前入力：新記録の行の名前の位置に一行の入力欄を出す

public class hdRankName implements ActionListener{
	private Dialog dialog ;
	private TextField field ;
	/**
	 * Written on the AWT event thread in actionPerformed and polled from the game thread, so the
	 * write must be volatile to be seen.
	 */
	private volatile String name = null ;
	
	// x , y from the frame's top-left corner ; rank 1..10 is the dialog's title
	hdRankName(ttFrame frame , int x , int y , int rank){
		// Not modal, so the constructor returns at once and the game loop keeps running while the
		// player types.
		dialog = new Dialog(frame , "RANK "+rank , false) ;
		field = new TextField(8) ;
		field.setFont(new Font("Monospaced", Font.PLAIN, 14)) ;
		field.addActionListener(this) ;
		// a key held while the field takes the keyboard is let go here : the game's input must hear it
		field.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				for( KeyListener l : frame.canvas.getKeyListeners() )
					l.keyReleased(e) ;
			}
		}) ;
		dialog.add(field) ;
		dialog.setResizable(false) ;
		dialog.pack() ;
		Insets insets = dialog.getInsets() ;
		// Taking off the insets puts the text field's top-left, not the dialog's, at the frame's
		// x, y.
		dialog.setBounds(frame.getX()+x-insets.left , frame.getY()+y-insets.top ,
				field.getPreferredSize().width+insets.left+insets.right , 20+insets.top+insets.bottom) ;
		dialog.setVisible(true) ;
		field.requestFocus() ;
	}
	
	// Enter in the field
	public void actionPerformed(ActionEvent e){
		// The dialog is gone before name turns non-null, so a poller seeing the name never finds
		// it still showing.
		dialog.dispose() ;
		name = field.getText() ;
	}
	
	// null while the player is typing , then the name entered
	String getName(){
		return name ;
	}
}
