/*
 * Draws the Tetris screen and hosts the small input panels for host address, player name and high
 * score. Other classes write into the arrays returned by getSpace and getNextBlocks and into the
 * row counters, and this panel paints whatever they hold on the next repaint. endState picks the
 * wallpaper and whether the grids are drawn: -1 before the first game, 0 while playing, 1 to 4 for
 * end screens. Drawing uses a fixed logical space of 300 by 375 units, or 600 by 375 in duel mode,
 * scaled to the panel's real size, so coordinates in the draw methods never depend on window size.
 * The ScoreHandler must be supplied through setScoreHandler before names are accepted, high scores
 * shown or the single-player score painted.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class View extends JPanel{

	private static final long serialVersionUID = 1L;
	private Font[] font = new Font[2];
	private static final int mapsizeX = 300;
	private static final int mapsizeY = 375;
	/**
	 * Piece codes 0 to 6: index 0 is the next piece, drawn full size, and indices 1 to 14 form a
	 * queue drawn at half size below it.
	 */
	private int[] nextBlocks = new int[15];
	/**
	 * Index 0 is the menu screen, 1 in-game, and 2 to 5 the end screens selected by endState 1 to
	 * 4.
	 */
	private BufferedImage[] wallpapers = new BufferedImage[6];
	/**
	 * One grid per player, indexed [player][column][row]; player 0 is the local field, player 1
	 * the opponent's. Cell 0 is empty and 1 to 8 select a colour; rows 0 and 1 are kept but never
	 * drawn.
	 */
	private byte[][][] space = new byte[2][10][20];
	private ScoreHandler scoreHandler;
	private JPanel askHostAddressField = new JPanel();
	private JLabel hostAddressMessage = new JLabel("Give host address: ");
	private JTextField getHostAddressField = new JTextField();
	private JButton connectHostAddressButton = new JButton("Ok");
	private JButton cancelConnectButton = new JButton("Cancel");
	private JPanel askNameField = new JPanel();
	private JLabel nameFieldMessage = new JLabel("Give name: ");
	private JTextField getNameField = new JTextField();
	private JButton applyNameFieldButton = new JButton("Ok");
	private JPanel showHighScoreField = new JPanel();
	private JLabel highScoreMessage = new JLabel("High Score");
	private JTextField highScoreName = new JTextField();
	private JTextField highScoreValue = new JTextField();
	private JButton cancelHighScoreFieldButton = new JButton("Ok");
	/**
	 * Holds -1 only until the first prepGame; after that it is 0 during play or the end-screen
	 * code set by drawEndScreen.
	 */
	private int endState = -1;
	private String joinIP = "";
	private boolean duelMode = false;
	/**
	 * Row counters for duel play, changed through the synchronized alter methods; rowsToReceive
	 * also sets the height of the red bar.
	 */
	private byte rowsToReceive, rowsToSend;

	public View(){
		super();
		setDoubleBuffered(true);
		font[0] = new Font("Serif", Font.BOLD, 20);
		font[1] = new Font("Serif", Font.BOLD, 14);

		//Setup ask address field
		getHostAddressField.setPreferredSize(new Dimension(110, 20));
		getNameField.setPreferredSize(new Dimension(110, 20));
		highScoreName.setPreferredSize(new Dimension(110, 20));
		highScoreValue.setPreferredSize(new Dimension(110, 20));
		askHostAddressField.setBackground(Color.black);
		askHostAddressField.add(hostAddressMessage);
		askHostAddressField.add(getHostAddressField);
		askHostAddressField.add(connectHostAddressButton);
		askHostAddressField.add(cancelConnectButton);
		// Size and location are set by hand; paintComponent later recentres each visible panel in
		// real pixels.
		askHostAddressField.setSize(150, 90);
		askHostAddressField.setLocation(90, 142);
		askHostAddressField.setVisible(false);
		add(askHostAddressField);
		
		askNameField.setBackground(Color.black);
		askNameField.add(nameFieldMessage);
		askNameField.add(getNameField);
		askNameField.add(applyNameFieldButton);
		askNameField.setSize(120, 90);
		askNameField.setLocation(90, 142);
		askNameField.setVisible(false);
		add(askNameField);
		nameFieldMessage.setForeground(Color.white);
		highScoreMessage.setForeground(Color.white);
		// The high-score fields are display-only and, like the labels, cannot take keyboard focus.
		highScoreName.setFocusable(false);
		highScoreValue.setFocusable(false);
		nameFieldMessage.setFocusable(false);
		hostAddressMessage.setFocusable(false);
		
		showHighScoreField.setBackground(Color.black);
		showHighScoreField.add(highScoreMessage);
		showHighScoreField.add(highScoreName);
		showHighScoreField.add(highScoreValue);
		showHighScoreField.add(cancelHighScoreFieldButton);
		showHighScoreField.setSize(120, 110);
		showHighScoreField.setLocation(90, 132);
		showHighScoreField.setVisible(false);
		add(showHighScoreField);
		
		setPreferredSize(new Dimension(mapsizeX, mapsizeY));
		setLayout(new BorderLayout());
		askHostAddressField.setBorder(new BevelBorder(BevelBorder.RAISED, Color.gray, Color.white, Color.white, Color.gray));
		showHighScoreField.setBorder(new BevelBorder(BevelBorder.RAISED, Color.gray, Color.white, Color.white, Color.gray));
		askNameField.setBorder(new BevelBorder(BevelBorder.RAISED, Color.gray, Color.white, Color.white, Color.gray));

		// Initialize wallpapers
		try {
			// All six images load in one try block, so a failed read skips the remaining ones and
			// leaves them null, while earlier ones stay loaded.
			wallpapers[0] = ImageIO.read(getClass().getResource("Wallpaper_1.bmp"));// Menu Screen
			wallpapers[1] = ImageIO.read(getClass().getResource("Wallpaper0.bmp"));// In-Game
			wallpapers[2] = ImageIO.read(getClass().getResource("Wallpaper1.bmp"));
			wallpapers[3] = ImageIO.read(getClass().getResource("Wallpaper2.bmp"));
			wallpapers[4] = ImageIO.read(getClass().getResource("Wallpaper3.bmp"));
			wallpapers[5] = ImageIO.read(getClass().getResource("Wallpaper4.bmp"));
		} catch (Exception e) {
			System.err.println("Error in opening wallpaper");
		}

	}

	/**
	 * Called once the Controller exists; each button sends its action command to it. The buttons
	 * are not focusable, so clicking them leaves keyboard focus where it was.
	 */
	public void setListeners(Controller controller){
		connectHostAddressButton.setFocusable(false);
		connectHostAddressButton.setActionCommand("ACCEPTADDRESS");
		connectHostAddressButton.addActionListener(controller);

		cancelConnectButton.setFocusable(false);
		cancelConnectButton.setActionCommand("CANCELCONNECT");
		cancelConnectButton.addActionListener(controller);

		applyNameFieldButton.setFocusable(false);
		applyNameFieldButton.setActionCommand("ACCEPTNAME");
		applyNameFieldButton.addActionListener(controller);

		cancelHighScoreFieldButton.setFocusable(false);
		cancelHighScoreFieldButton.setActionCommand("CANCELHIGHSCORE");
		cancelHighScoreFieldButton.addActionListener(controller);
	}

	public void showAskName(){
		askNameField.setVisible(true);
		// Focus is requested after the panel is made visible, since a hidden component cannot take
		// focus.
		getNameField.requestFocus();
	}

	public boolean hideAskName(){
		
		// An empty name keeps the panel open and returns false, so the caller can wait for another
		// try; a non-empty name is stored and written to the score file at once.
		if(getNameField.getText().equals("")){
			return false;
		}
		scoreHandler.setName(getNameField.getText());
		scoreHandler.saveFile();
		askNameField.setVisible(false);
		return true;
	}

	public void showHighScore(){
		// With no high score yet, the two fields keep whatever text they had, which is empty on
		// first use.
		if(scoreHandler.getHighScore() != 0){
			highScoreName.setText(scoreHandler.getName());
			highScoreValue.setText(String.valueOf(scoreHandler.getHighScore()));
		}
		showHighScoreField.setVisible(true);
	}

	public void hideHighScore(){
		showHighScoreField.setVisible(false);
	}

	public String getPlayerName(){
		return getNameField.getText();
	}

	/**
	 * Returns false and changes nothing when the mode is already set. Otherwise the width is
	 * doubled or halved from the current real width, e.g. 300 becomes 600 and back; integer
	 * division turns an odd width such as 301 into 150. Height is kept.
	 */
	public boolean setDuelScreenMode(boolean mode){
		if(duelMode == mode){
			return false;
		}
		duelMode = mode;
		if(duelMode){
			this.setPreferredSize(new Dimension(getWidth()*2, getHeight()));
			this.setSize(new Dimension(getWidth()*2, getHeight()));
		}else{
			this.setPreferredSize(new Dimension(getWidth()/2, getHeight()));
			this.setSize(new Dimension(getWidth()/2, getHeight()));
		}
		return true;
	}

	public void showAskHostAddress(){
		askHostAddressField.setVisible(true);
		getHostAddressField.requestFocus();
	}

	public void hideAskHostAddress(){
		// The typed text is copied into joinIP as the panel hides, so getJoinIP returns it
		// afterwards even if the field changes.
		joinIP = getHostAddressField.getText();
		askHostAddressField.setVisible(false);
	}

	public byte getRowsToReceive(){
		return rowsToReceive;
	}

	/**
	 * The compound assignment narrows back to byte, so a total above 127 wraps to a negative
	 * value; alterRowsToSend behaves the same way.
	 */
	public synchronized void alterRowsToReceive(byte rowsToReceive, boolean increase){
		if(increase == true){
			this.rowsToReceive += rowsToReceive;
		}else{
			this.rowsToReceive -= rowsToReceive;
		}
	}

	public byte getRowsToSend(){
		return rowsToSend;
	}

	public synchronized void alterRowsToSend(byte rowsToSend, boolean increase){
		if(increase == true){
			this.rowsToSend += rowsToSend;
		}else{
			this.rowsToSend -= rowsToSend;
		}
	}

	public String getJoinIP(){
		return joinIP;
	}
	
	/**
	 * Takes effect only while a game is running, so the first end state after prepGame sticks and
	 * later calls are ignored until the next game.
	 */
	public void drawEndScreen(int state){
		if(endState == 0){
			endState = state;
		}
	}

	/**
	 * Paints the wallpaper for the current state, the game
	 * fields while a game runs, and keeps the input panels centred.
	 */
	@Override
	public void paintComponent(Graphics g){
		// Scaling is applied to a copy of the context, disposed at the end, so the child panels
		// paint unscaled. In duel mode the logical width is 600 units, so a 900-pixel-wide panel
		// scales by 1.5.
		Graphics2D g2D = (Graphics2D) g.create();
		if(duelMode){
			g2D.scale((getWidth()/600.0),(getHeight()/(double)mapsizeY));
		}else{
			g2D.scale((getWidth()/(double)mapsizeX),(getHeight()/(double)mapsizeY));
		}
		// The in-game screen and end screens 2 to 4 are drawn 600 units wide; outside duel mode
		// their right half lies beyond the panel edge.
		switch(endState){
		case -1: g2D.drawImage(wallpapers[0], 0, 0, mapsizeX, mapsizeY, this);// Menu Screen
		break;
		case 0: g2D.drawImage(wallpapers[1], 0, 0, 600, mapsizeY, this);// In-Game
		break;
		case 1: g2D.drawImage(wallpapers[2], 0, 0, mapsizeX, mapsizeY, this);
		break;
		case 2: g2D.drawImage(wallpapers[3], 0, 0, 600, mapsizeY, this);
		break;
		case 3: g2D.drawImage(wallpapers[4], 0, 0, 600, mapsizeY, this);
		break;
		case 4: g2D.drawImage(wallpapers[5], 0, 0, 600, mapsizeY, this);
		break;
		}

		// Draw game details
		if(endState == 0){
			// Queue and grids are drawn only while endState is 0, and the opponent's field only in
			// duel mode.
			drawNextBlocks(g2D);
			drawPlayer1(g2D);
			if(duelMode){
				drawPlayer2(g2D);
			}
		}
		
		// Keep input panels centred
		if(askHostAddressField.isVisible()){
			// Offsets are half of each panel's size (150x90, 120x90, 120x110), so for a 300x375
			// panel the host panel sits at 75,142. These use real pixels, not the scaled units.
			askHostAddressField.setLocation(getWidth()/2-75, getHeight()/2-45);
		}
		if(askNameField.isVisible()){
			askNameField.setLocation(getWidth()/2-60, getHeight()/2-45);
		}
		if(showHighScoreField.isVisible()){
			showHighScoreField.setLocation(getWidth()/2-60, getHeight()/2-55);
		}
		g2D.dispose();
	}
	
	/**
	 * Draws the upcoming pieces in logical units: nextBlocks[0] with 10-unit cells whose lower row
	 * is at y 60, then each later entry with 5-unit cells 20 units further down, so entry 1 starts
	 * at y 80 and entry 14 at y 340. Piece code k uses the colour of grid value k+1, and codes
	 * outside 0 to 6 draw nothing.
	 */
	private void drawNextBlocks(Graphics g){
		// Next blocks
		int moveX = 10;
		switch(nextBlocks[0]){
		case 0: g.setColor(Color.blue);
		g.fillRect(10, 10+moveX+40, 40, 10);
		g.setColor(Color.black);
		g.drawRect(10, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*2, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*3, 10+moveX+40, 10, 10);
		break;
		case 1: g.setColor(Color.pink);
		g.fillRect(10, 10+moveX+30, 10, 10);
		g.fillRect(10, 10+moveX+40, 30, 10);
		g.setColor(Color.black);
		g.drawRect(10, 10+moveX+30, 10, 10);
		g.drawRect(10, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*2, 10+moveX+40, 10, 10);
		break;
		case 2: g.setColor(Color.yellow);
		g.fillRect(10+moveX*2, 10+moveX+30, 10, 10);
		g.fillRect(10, 10+moveX+40, 30, 10);
		g.setColor(Color.black);
		g.drawRect(10+moveX*2, 10+moveX+30, 10, 10);
		g.drawRect(10, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*1, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*2, 10+moveX+40, 10, 10);
		break;
		case 3: g.setColor(Color.orange);
		g.fillRect(10, 10+moveX+30, 20, 20);
		g.setColor(Color.black);
		g.drawRect(10, 10+moveX+30, 10, 10);
		g.drawRect(10+moveX*1, 10+moveX+30, 10, 10);
		g.drawRect(10, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*1, 10+moveX+40, 10, 10);
		break;
		case 4: g.setColor(Color.green);
		g.fillRect(10+moveX*1, 10+moveX+30, 10, 10);
		g.fillRect(10, 10+moveX+40, 30, 10);
		g.setColor(Color.black);
		g.drawRect(10+moveX*1, 10+moveX+30, 10, 10);
		g.drawRect(10, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*1, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*2, 10+moveX+40, 10, 10);
		break;
		case 5: g.setColor(Color.cyan);
		g.fillRect(10+moveX*1, 10+moveX+30, 20, 10);
		g.fillRect(10, 10+moveX+40, 20, 10);
		g.setColor(Color.black);
		g.drawRect(10+moveX*1, 10+moveX+30, 10, 10);
		g.drawRect(10+moveX*2, 10+moveX+30, 10, 10);
		g.drawRect(10, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*1, 10+moveX+40, 10, 10);
		break;
		case 6: g.setColor(Color.LIGHT_GRAY);
		g.fillRect(10, 10+moveX+30, 20, 10);
		g.fillRect(10+moveX*1, 10+moveX+40, 20, 10);
		g.setColor(Color.black);
		g.drawRect(10, 10+moveX+30, 10, 10);
		g.drawRect(10+moveX*1, 10+moveX+30, 10, 10);
		g.drawRect(10+moveX*1, 10+moveX+40, 10, 10);
		g.drawRect(10+moveX*2, 10+moveX+40, 10, 10);
		break;
		}
		int x;
		for(x = 1; x < nextBlocks.length; x++){
			switch(nextBlocks[x]){
			case 0: g.setColor(Color.blue);
			g.fillRect(10, 10+moveX+40+(moveX*2)*x, 20, 5);
			g.setColor(Color.black);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10+15-10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10+20-10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10+25-10, 10+moveX+40+(moveX*2)*x, 5, 5);
			break;
			case 1: g.setColor(Color.pink);
			g.fillRect(10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.fillRect(10, 10+moveX+40+(moveX*2)*x+5, 15, 5);
			g.setColor(Color.black);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+15-10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+20-10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			break;
			case 2: g.setColor(Color.yellow);
			g.fillRect(10+10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.fillRect(10, 10+moveX+40+(moveX*2)*x+5, 15, 5);
			g.setColor(Color.black);
			g.drawRect(10+10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+15-10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+20-10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			break;
			case 3: g.setColor(Color.orange);
			g.fillRect(10, 10+moveX+40+(moveX*2)*x, 10, 10);
			g.setColor(Color.black);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10+5, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+5, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			break;
			case 4: g.setColor(Color.green);
			g.fillRect(10+5, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.fillRect(10, 10+moveX+40+(moveX*2)*x+5, 15, 5);
			g.setColor(Color.black);
			g.drawRect(10+5, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+5, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			break;
			case 5: g.setColor(Color.cyan);
			g.fillRect(10+5, 10+moveX+40+(moveX*2)*x, 10, 5);
			g.fillRect(10, 10+moveX+40+(moveX*2)*x+5, 10, 5);
			g.setColor(Color.black);
			g.drawRect(10+5, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10+5+5, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+5, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			break;
			case 6: g.setColor(Color.LIGHT_GRAY);
			g.fillRect(10, 10+moveX+40+(moveX*2)*x, 10, 5);
			g.fillRect(10+5, 10+moveX+40+(moveX*2)*x+5, 10, 5);
			g.setColor(Color.black);
			g.drawRect(10, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10+5, 10+moveX+40+(moveX*2)*x, 5, 5);
			g.drawRect(10+5, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			g.drawRect(10+5+5, 10+moveX+40+(moveX*2)*x+5, 5, 5);
			break;
			}
		}
	}
	
	/**
	 * Draws the local grid from space[0] and, outside duel mode, the score, which is read from the
	 * ScoreHandler.
	 */
	private void drawPlayer1(Graphics g){
		// Draw in-game blocks
		g.setColor(Color.black);
		// The black well spans rows 4 to 19: row 4's cells start at y 41 and row 19's end at y
		// 359, inside the band from 40 to 360.
		g.fillRect(84, 40, 200, 320);
		for(int y = 2; y < 20; y++){
			for(int x = 0; x < 10; x++){
				if(space[0][x][y] != 0){
					switch(space[0][x][y]){
					case 1: g.setColor(Color.blue);
					break;
					case 2: g.setColor(Color.pink);
					break;
					case 3: g.setColor(Color.yellow);
					break;
					case 4: g.setColor(Color.orange);
					break;
					case 5: g.setColor(Color.green);
					break;
					case 6: g.setColor(Color.cyan);
					break;
					case 7: g.setColor(Color.LIGHT_GRAY);
					break;
					case 8: g.setColor(Color.WHITE);
					break;
					}
					// Each cell is an 18-unit square on a 20-unit pitch, leaving a gap between
					// cells; column 0, row 4 fills from 85,41. Rows 2 and 3 land at y 1 and 21,
					// above the well on the wallpaper, so they get a black outline.
					g.fillRect(20*x+85, (20*y)-39, 20-2, 20-2);
					if(y < 4){
						g.setColor(Color.black);
						g.drawRect(20*x+84, (20*y)-40, 20-1, 20-1);
					}
				}
			}
		}

		if(!duelMode){
			// Draw game details
			g.setColor(Color.black);
			g.setFont(font[0]);
			g.drawString("Score", 10, 15+2);
			g.drawString(String.valueOf(scoreHandler.getScore()), 10, 15+20);
		}
	}
	
	/**
	 * Same layout as drawPlayer1 shifted 300 units right and reading space[1]; it is called only
	 * in duel mode.
	 */
	private void drawPlayer2(Graphics g){
		g.setColor(Color.black);
		g.setFont(font[0]);
		g.drawString("Opponent", 445, 15+2);
		g.setColor(Color.black);
		g.fillRect(84+300, 40, 200, 320);
		int floorMove = 360;
		for(int y = 2; y < 20; y++){
			for(int x = 0; x < 10; x++){
				if(space[1][x][y] != 0){
					switch(space[1][x][y]){
					case 1: g.setColor(Color.blue);
					break;
					case 2: g.setColor(Color.pink);
					break;
					case 3: g.setColor(Color.yellow);
					break;
					case 4: g.setColor(Color.orange);
					break;
					case 5: g.setColor(Color.green);
					break;
					case 6: g.setColor(Color.cyan);
					break;
					case 7: g.setColor(Color.LIGHT_GRAY);
					break;
					case 8: g.setColor(Color.WHITE);
					break;
					}
					g.fillRect(300+20*x+85, (20*y)-39, 20-2, 20-2);
					if(y < 4){
						g.setColor(Color.black);
						g.drawRect(300+20*x+84, (20*y)-40, 20-1, 20-1);
					}
				}
			}
		}
		
		// Draw block queue multiplayer
		g.setColor(Color.red);
		// The red bar grows up from the well floor at y 360, just right of the local well, 20
		// units per pending row: 3 rows draw from y 300 with height 60.
		g.fillRect(85+200, floorMove-(20*rowsToReceive), 10, 20*rowsToReceive);
		
	}
	
	/**
	 * Resets both counters and both grids and sets endState to 0 so paintComponent draws the game;
	 * nextBlocks is left as it is.
	 */
	public void prepGame(){
		rowsToReceive = 0;
		rowsToSend = 0;
		endState = 0;
		for(int z = 0; z < 2; z++){
			for(int y = 0; y < 20; y++){
				for(int x = 0; x < 10; x++){
					space[z][x][y] = 0;
				}
			}
		}
	}
	
	/**
	 * Returns the live array, not a copy, so writes by the caller appear on the next repaint;
	 * getSpace works the same way.
	 */
	public int[] getNextBlocks(){
		return nextBlocks;
	}
	
	public byte[][][] getSpace(){
		return space;
	}
	
	/**
	 * Only the address and name panels count as asking for input; a visible high-score panel does
	 * not.
	 */
	public boolean isAskingInput(){
		if(askHostAddressField.isVisible()){
			return true;
		}
		return askNameField.isVisible();
	}

	public void setScoreHandler(ScoreHandler scoreHandler) {
		this.scoreHandler = scoreHandler;
	}

}
