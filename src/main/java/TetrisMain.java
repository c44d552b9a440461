/*
 * Builds the game window, wires the model, view and controller together, then shows it. The View
 * panel is created first, as a field initializer, so the Model can be handed it. The Controller
 * then gets the frame, view and model, and only after it exists can view.setListeners route the
 * panel's buttons to it. Every menu item carries an action command string and sends it to the same
 * Controller, which also receives the frame's key events, so menu clicks, accelerator keys and
 * game keys all end up in one listener.
 */
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class TetrisMain extends JFrame{

	private static final long serialVersionUID = 1L;
	private Model model;
	private View view = new View();
	private Controller controller;
		
	public TetrisMain(){
		model = new Model(view);
		controller = new Controller(this, view, model);
		// Must follow the Controller's creation, since the view's buttons are registered with it
		// here.
		view.setListeners(controller);
		JMenuBar jmenubar = new JMenuBar();
		JMenu gameMenu = new JMenu("Game");
		JMenu otherMenu = new JMenu("Other");
		JMenuItem singleplayer = new JMenuItem("Start Singleplayer");
		JMenuItem multiplayerHost = new JMenuItem("Host Multiplayer");
		JMenuItem multiplayerJoin = new JMenuItem("Join Multiplayer");
		JMenuItem pause = new JMenuItem("Pause");
		JMenuItem highscore = new JMenuItem("Highscore");
		JMenuItem forfeit = new JMenuItem("Forfeit");
		JMenuItem exit = new JMenuItem("Exit");
		JMenuItem copyIP = new JMenuItem("Copy IP to Clipboard");

		singleplayer.setActionCommand("STARTSINGLEPLAYER");
		multiplayerHost.setActionCommand("HOSTMULTIPLAYER");
		multiplayerJoin.setActionCommand("JOINMULTIPLAYER");
		pause.setActionCommand("PAUSE");
		highscore.setActionCommand("SHOWHIGHSCORE");
		forfeit.setActionCommand("FORFEIT");
		exit.setActionCommand("EXIT");
		copyIP.setActionCommand("COPYIPTOCLIPBOARD");

		singleplayer.setFocusable(false);

		singleplayer.addActionListener(controller);
		multiplayerHost.addActionListener(controller);
		multiplayerJoin.addActionListener(controller);
		pause.addActionListener(controller);
		exit.addActionListener(controller);
		highscore.addActionListener(controller);
		forfeit.addActionListener(controller);
		// Alt+Q fires FORFEIT from the keyboard without opening the menu.
		forfeit.setAccelerator(KeyStroke.getKeyStroke("alt Q"));
		copyIP.addActionListener(controller);

		gameMenu.add(singleplayer);
		gameMenu.add(multiplayerHost);
		gameMenu.add(multiplayerJoin);
		gameMenu.add(pause);
		gameMenu.add(highscore);
		gameMenu.addSeparator();
		gameMenu.add(forfeit);
		gameMenu.addSeparator();
		gameMenu.add(exit);
		otherMenu.add(copyIP);
		jmenubar.add(gameMenu);
		jmenubar.add(otherMenu);

		// F1 to F3 start the three game modes directly; P pauses, and the P mnemonic also selects
		// Pause while the Game menu is open.
		singleplayer.setAccelerator(KeyStroke.getKeyStroke("F1"));
		multiplayerHost.setAccelerator(KeyStroke.getKeyStroke("F2"));
		multiplayerJoin.setAccelerator(KeyStroke.getKeyStroke("F3"));
		pause.setMnemonic(KeyEvent.VK_P);
		pause.setAccelerator(KeyStroke.getKeyStroke("P"));

		try {
			// Any exception while loading the icon resource is only reported, so the window still
			// opens with the default icon.
			setIconImage(new ImageIcon(getClass().getResource("TetrisIcon.png")).getImage());
		} catch (Exception e) {
			System.err.println("Failed to download icon");
		}
		setLocation(400, 200);
		setJMenuBar(jmenubar);
		add(view);
		setResizable(true);
		// Game keys reach the Controller through the frame, which is why the frame itself listens
		// and asks for focus.
		addKeyListener(controller);
		setTitle("Tetris");
		requestFocus();
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// pack sizes the frame around the view's preferred 300 by 375 size plus the menu bar
		// before the window is shown.
		pack();
		setVisible(true);

	}

    public static void main(String[] args) {
        new TetrisMain();    
    }
	
}
