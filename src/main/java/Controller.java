/*
 * Turns menu commands and the arrow and space keys into calls on Model and View. Each command is
 * tested against every if in order. Most menu commands are refused while an input dialog shows or
 * a game is active, but starting a single game and joining are also allowed while a host waits for
 * a joiner. Starting a game closes old connections first, and the window is re-packed when the
 * duel layout call returns true.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.InetAddress;

public class Controller implements ActionListener, KeyListener, ClipboardOwner{
		
	private TetrisMain tetrisMain;
	private View view;
	private Model model;
	
	public Controller(TetrisMain tetrisMain, View view, Model model) {
		this.tetrisMain = tetrisMain;
		this.view = view;
		this.model = model;
	}
	
	public void actionPerformed(ActionEvent e) {
		// A host still waiting for a joiner counts as free here, so the wait can be abandoned by
		// starting a single game.
		if(e.getActionCommand().equals("STARTSINGLEPLAYER") && !view.isAskingInput() && (model.getGameStates() == null || !model.getGameStates().isActive() || model.isWaitingJoin())) {
			model.closeConnections();
			
			view.hideHighScore();
			
			// pack runs only when both newGame and setDuelScreenMode return true.
			if(model.newGame(0, null)) {
				if(view.setDuelScreenMode(false)) {
					tetrisMain.pack();
				}
			}
		}
		// Unlike single play and joining, hosting is refused while waiting for a joiner.
		if(e.getActionCommand().equals("HOSTMULTIPLAYER") && !view.isAskingInput() && (model.getGameStates() == null || !model.getGameStates().isActive())) {
			model.closeConnections();
			
			view.hideHighScore();
			
			if(model.newGame(1, null)) {
				if(view.setDuelScreenMode(true)) {
					tetrisMain.pack();
				}
				
				view.repaint();
			}
		}
		if(e.getActionCommand().equals("JOINMULTIPLAYER") && !view.isAskingInput() && (model.getGameStates() == null || !model.getGameStates().isActive() || model.isWaitingJoin())) {
			view.hideHighScore();
			
			view.showAskHostAddress();
		}
		// Unguarded: whatever the current state, it closes connections and starts a joined game
		// with the typed address.
		if(e.getActionCommand().equals("ACCEPTADDRESS")) {
			model.closeConnections();
			
			view.hideAskHostAddress();
			
			tetrisMain.requestFocus();
			
			if(model.newGame(2, view.getJoinIP())) {
				if(view.setDuelScreenMode(true)) {				
					tetrisMain.pack();
				}
			}
		}
		if(e.getActionCommand().equals("CANCELCONNECT")) {
			view.hideAskHostAddress();
			tetrisMain.requestFocus();
		}
		if(e.getActionCommand().equals("ACCEPTNAME")) {
			// Focus is requested only when hideAskName returns true.
			if(view.hideAskName()) {
				tetrisMain.requestFocus();
			}
		}
		if(e.getActionCommand().equals("SHOWHIGHSCORE") && !view.isAskingInput() && (model.getGameStates() == null || !model.getGameStates().isActive())) {
			view.showHighScore();
		}
		if(e.getActionCommand().equals("CANCELHIGHSCORE")) {
			view.hideHighScore();
		}
		// Pausing is allowed only during an active game in mode 0.
		if(e.getActionCommand().equals("PAUSE") && model.getGameStates() != null && model.getGameStates().isActive() && model.getGameMode() == 0) {
			model.pause();
		}
		// Forfeit ends the game, and if it was paused, calls model.pause once more, the same call
		// used to pause it.
		if(e.getActionCommand().equals("FORFEIT") && model.getGameStates() != null) {
			model.getGameStates().setActive(false);
			if(model.getGameStates().isPause()) {
				model.pause();				
			}
		}
		if(e.getActionCommand().equals("EXIT")) {
			System.exit(0);
		}
		
		if(e.getActionCommand().equals("COPYIPTOCLIPBOARD")) {
			try {
				// Copies this machine's local address so it can be passed to the joiner; a failed
				// lookup or clipboard access is ignored.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(InetAddress.getLocalHost().getHostAddress()), this);
			} catch(Exception e1) {}
		}
		
	}

	public void keyPressed(KeyEvent e) {
		// Keys do nothing unless a game exists and is active.
		if(model.getGameStates() != null && model.getGameStates().isActive()) {
			switch(e.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				model.leftAction();
				break;
			case KeyEvent.VK_RIGHT:
				model.rightAction();
				break;
			case KeyEvent.VK_UP:
				model.upAction();
				break;
			case KeyEvent.VK_DOWN:
				model.downAction();
				break;
			case KeyEvent.VK_SPACE:
				model.spaceAction();
				break;
			}
		}
	}
	
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void lostOwnership(Clipboard clipboard, Transferable contents) {}
}
