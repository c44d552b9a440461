import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Plays each job through TetrisMain as a player would: its menu items, key events on the frame,
 * and the View inside it. The tests run in target, so the score file they write stays there.
 */
public class TetrisMainTest {
	
	private List<TetrisMain> frames = new ArrayList<TetrisMain>();
	
	@After
	public void closeFrames() throws Exception {
		// Ends every game and, through Start Singleplayer, closes any duel sockets and port 4444.
		for(TetrisMain frame : frames) {
			// Forfeit comes first so that Start Singleplayer is never called during a game; the
			// second Forfeit ends the game that Start Singleplayer began.
			click(frame, "Forfeit");
			click(frame, "Start Singleplayer");
			click(frame, "Forfeit");
			onEdt(frame::dispose);
		}
	}
	
	@Test
	public void startShowsWindowMenusAndWallpaper() throws Exception {
		TetrisMain frame = open();
		assertTrue(frame.isShowing());
		assertEquals("Tetris", frame.getTitle());
		assertEquals("Game", frame.getJMenuBar().getMenu(0).getText());
		assertEquals("Other", frame.getJMenuBar().getMenu(1).getText());
		assertEquals(wallpaper("Wallpaper_1.bmp"), screen(view(frame)));
	}
	
	@Test
	public void singlePlayerMovesClearsRowsAndEnds() throws Exception {
		TetrisMain frame = open();
		View view = view(frame);
		click(frame, "Start Singleplayer");
		List<int[]> first = waitForPiece(view);
		// The head of the queue, the square, comes next, not the bar behind it.
		view.getNextBlocks()[0] = 3;
		view.getNextBlocks()[1] = 0;
		// The piece must have fallen a row before the left move, so the square has spawned.
		waitFor(() -> minY(cells(view, 0, 19)) > minY(first));
		int left = minX(cells(view, 0, 19));
		key(frame, KeyEvent.VK_LEFT);
		assertEquals(left - 1, minX(cells(view, 0, 19)));
		
		key(frame, KeyEvent.VK_SPACE);
		List<int[]> piece = waitForPiece(view);
		// Cell values are the piece type plus one, so 4 is the square queued above.
		assertEquals(4, piece.get(0)[2]);
		// The top left 80 by 45 pixels are compared, so clearing a row must change what is drawn
		// there.
		int[] score = paint(view).getRGB(0, 0, 80, 45, null, 0, 80);
		clearRowUnder(frame, view, piece);
		assertFalse(Arrays.equals(score, paint(view).getRGB(0, 0, 80, 45, null, 0, 80)));
		
		topOut(frame, view);
		assertEquals(wallpaper("Wallpaper1.bmp"), screen(view));
	}
	
	@Test
	public void pauseStopsTheFallAndForfeitEnds() throws Exception {
		TetrisMain frame = open();
		View view = view(frame);
		click(frame, "Start Singleplayer");
		waitForPiece(view);
		click(frame, "Pause");
		List<int[]> paused = cells(view, 0, 19);
		Thread.sleep(1000);
		key(frame, KeyEvent.VK_LEFT);
		// The left move during the pause must not shift the piece either.
		assertEquals(text(paused), text(cells(view, 0, 19)));
		
		click(frame, "Pause");
		waitFor(() -> !text(paused).equals(text(cells(view, 0, 19))));
		
		click(frame, "Pause");
		click(frame, "Forfeit");
		waitFor(() -> screen(view) == wallpaper("Wallpaper1.bmp"));
	}
	
	@Test
	public void keysDuringTheFallKeepThePieceWhole() throws Exception {
		TetrisMain frame = open();
		View view = view(frame);
		click(frame, "Start Singleplayer");
		waitForPiece(view);
		// Moves back and forth on the event thread while the game thread drops the piece.
		int[] most = new int[1];
		onEdt(() -> {
			for(long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
				key(frame, KeyEvent.VK_LEFT);
				key(frame, KeyEvent.VK_RIGHT);
				// Over 4 means the piece was seen in its old and its new place at once; under 4
				// means it was seen half moved.
				most[0] = Math.max(most[0], cells(view.getSpace()[0]));
			}
		});
		assertEquals(4, most[0]);
	}
	
	@Test
	public void highScoreAsksNameSavesAndShowsAfterRestart() throws Exception {
		// With no saved score the high score is 0, so the 10 points from one row beat it.
		new File("highscore.txt").delete();
		TetrisMain frame = open();
		View view = view(frame);
		click(frame, "Start Singleplayer");
		clearRowUnder(frame, view, waitForPiece(view));
		topOut(frame, view);
		JPanel askName = (JPanel) view.getComponent(1);
		waitFor(askName::isVisible);
		JButton ok = (JButton) askName.getComponent(2);
		// An empty name keeps the panel open.
		onEdt(ok::doClick);
		assertTrue(askName.isVisible());
		onEdt(() -> {
			((JTextField) askName.getComponent(1)).setText("Ann");
			ok.doClick();
		});
		assertFalse(askName.isVisible());
		
		// A new frame reads the file back, so the name and score must have been saved.
		TetrisMain restarted = open();
		click(restarted, "Highscore");
		JPanel highScore = (JPanel) view(restarted).getComponent(2);
		assertTrue(highScore.isVisible());
		assertEquals("Ann", ((JTextField) highScore.getComponent(1)).getText());
		assertEquals("10", ((JTextField) highScore.getComponent(2)).getText());
		onEdt(((JButton) highScore.getComponent(3))::doClick);
		assertFalse(highScore.isVisible());
	}
	
	@Test
	public void duelSharesFieldsSendsGarbageAndEndsBothGames() throws Exception {
		TetrisMain host = open();
		TetrisMain joiner = open();
		View hostView = view(host);
		View joinerView = view(joiner);
		click(host, "Host Multiplayer");
		// A duel shows both fields, twice the 300 of single play.
		assertEquals(600, hostView.getWidth());
		join(joiner, "127.0.0.1");
		// Space 1 is the opponent's field, so each side sees the other's four-cell piece.
		waitFor(() -> cells(hostView.getSpace()[1]) == 4 && cells(joinerView.getSpace()[1]) == 4);
		
		// Two full rows on the joiner go when its piece lands, and come to the host as one row.
		byte[][] joinerField = joinerView.getSpace()[0];
		for(int x = 0; x < 10; x++) {
			joinerField[x][18] = 8;
			joinerField[x][19] = 8;
		}
		key(joiner, KeyEvent.VK_SPACE);
		byte[][] hostField = hostView.getSpace()[0];
		waitFor(() -> {
			// The host drops its piece once the row is on its way, shown by the red bar.
			if(hostView.getRowsToReceive() > 0) {
				key(host, KeyEvent.VK_SPACE);
			}
			// Pieces are valued 1 to 7, so the 8-valued cells checked below come from a filled row
			// and not from the host's piece.
			return cells(hostView, 19, 19).size() == 8;
		});
		for(int[] cell : cells(hostView, 19, 19)) {
			assertEquals(8, cell[2]);
		}
		
		topOut(joiner, joinerView);
		assertEquals(wallpaper("Wallpaper3.bmp"), screen(joinerView));
		waitFor(() -> screen(hostView) == wallpaper("Wallpaper2.bmp"));
	}
	
	@Test
	public void duelTakesSplitPacketsAndEndsWhenTheOpponentLeaves() throws Exception {
		TetrisMain joiner = open();
		View view = view(joiner);
		// This socket takes the host's part on the port the game joins.
		try(ServerSocket host = new ServerSocket(4444)) {
			join(joiner, "127.0.0.1");
			try(Socket opponent = host.accept()) {
				// One packet in two parts, as a network may deliver it; cell 195 is x 5, y 19.
				byte[] packet = new byte[202];
				packet[195] = 3;
				opponent.getOutputStream().write(packet, 0, 100);
				// The pause makes the two halves arrive as separate reads.
				Thread.sleep(300);
				opponent.getOutputStream().write(packet, 100, 102);
				waitFor(() -> view.getSpace()[1][5][19] == 3);
			}
			// Closing the socket ends the duel, and the last received field stays shown.
			waitFor(() -> screen(view) == wallpaper("Wallpaper4.bmp"));
			assertEquals(3, view.getSpace()[1][5][19]);
		}
	}
	
	@Test
	public void joinWithNobodyHostingStartsNothing() throws Exception {
		TetrisMain host = open();
		click(host, "Host Multiplayer");
		// The host binds port 4444 on its own thread, which shows nothing when done.
		Thread.sleep(300);
		// This ends the hosting, so port 4444 is free again and nobody answers the join below.
		click(host, "Start Singleplayer");
		assertEquals(300, view(host).getWidth());
		
		TetrisMain joiner = open();
		View view = view(joiner);
		JPanel ask = (JPanel) view.getComponent(0);
		click(joiner, "Join Multiplayer");
		assertTrue(ask.isVisible());
		// Component 3 is the cancel button, component 2 the join button.
		onEdt(((JButton) ask.getComponent(3))::doClick);
		assertFalse(ask.isVisible());
		
		join(joiner, "127.0.0.1");
		assertFalse(ask.isVisible());
		assertEquals(300, view.getWidth());
		Thread.sleep(600);
		// After 600 ms no piece has spawned, so no game started.
		assertEquals(0, cells(view.getSpace()[0]));
	}
	
	@Test
	public void copyIpPutsTheLocalAddressOnTheClipboard() throws Exception {
		TetrisMain frame = open();
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// A known value first, so a stale address left from an earlier run cannot pass.
		clipboard.setContents(new StringSelection("none"), null);
		click(frame, "Copy IP to Clipboard");
		assertEquals(InetAddress.getLocalHost().getHostAddress(), clipboard.getData(DataFlavor.stringFlavor));
	}
	
	@Test
	public void piecesTurnBackInFourAndShiftOffTheWall() throws Exception {
		TetrisMain frame = open();
		View view = view(frame);
		click(frame, "Start Singleplayer");
		waitForPiece(view);
		for(int type = 0; type < 7; type++) {
			List<int[]> start = nextPiece(frame, view, type);
			List<List<int[]>> turns = new ArrayList<List<int[]>>();
			onEdt(() -> {
				for(int turn = 0; turn < 4; turn++) {
					key(frame, KeyEvent.VK_UP);
					turns.add(cells(view, 0, 7));
				}
			});
			// The square (type 3) does not turn.
			assertEquals(type == 3, sameShape(start, turns.get(0)));
			assertTrue(sameShape(start, turns.get(3)));
			assertEquals(minX(start), minX(turns.get(3)));
		}
		
		nextPiece(frame, view, 0);
		key(frame, KeyEvent.VK_UP);
		// Six moves right take the upright bar to the wall; turning it flat there must shift it
		// left to columns 6 to 9.
		for(int step = 0; step < 6; step++) {
			key(frame, KeyEvent.VK_RIGHT);
		}
		key(frame, KeyEvent.VK_UP);
		List<int[]> turned = cells(view, 0, 7);
		assertEquals(6, minX(turned));
		for(int[] cell : turned) {
			assertEquals(minY(turned), cell[1]);
		}
	}
	
	// ---------------- helpers ----------------
	
	private TetrisMain open() throws Exception {
		TetrisMain[] frame = new TetrisMain[1];
		// The frame is built on the event thread; the array carries it out of the lambda.
		onEdt(() -> frame[0] = new TetrisMain());
		frames.add(frame[0]);
		return frame[0];
	}
	
	private static View view(TetrisMain frame) {
		return (View) frame.getContentPane().getComponent(0);
	}
	
	private static void click(TetrisMain frame, String text) throws Exception {
		for(int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = frame.getJMenuBar().getMenu(m);
			for(int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				// getItem gives null for separators.
				if(item != null && item.getText().equals(text)) {
					onEdt(item::doClick);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}
	
	private static void key(TetrisMain frame, int code) {
		Runnable press = () -> frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
		// invokeAndWait throws when called from the event thread, so the press runs directly
		// there.
		if(SwingUtilities.isEventDispatchThread()) {
			press.run();
		} else {
			onEdt(press);
		}
	}
	
	private static void join(TetrisMain joiner, String address) throws Exception {
		click(joiner, "Join Multiplayer");
		JPanel ask = (JPanel) view(joiner).getComponent(0);
		onEdt(() -> {
			((JTextField) ask.getComponent(1)).setText(address);
			((JButton) ask.getComponent(2)).doClick();
		});
	}
	
	private static void onEdt(Runnable task) {
		try {
			SwingUtilities.invokeAndWait(task);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Every wait fails after 15 seconds instead of hanging the run.
		long end = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
	
	/**
	 * The cells of the local field in rows from to to, column by column, each as x, y and value.
	 */
	private static List<int[]> cells(View view, int from, int to) {
		List<int[]> cells = new ArrayList<int[]>();
		byte[][] field = view.getSpace()[0];
		// Columns in the outer loop give cells ordered by x, then y; minX relies on this.
		for(int x = 0; x < 10; x++) {
			for(int y = from; y <= to; y++) {
				if(field[x][y] != 0) {
					cells.add(new int[] {x, y, field[x][y]});
				}
			}
		}
		return cells;
	}
	
	private static int cells(byte[][] field) {
		int count = 0;
		for(byte[] column : field) {
			for(byte cell : column) {
				if(cell != 0) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Waits for a piece in the spawn rows and returns its four cells.
	 */
	private static List<int[]> waitForPiece(View view) throws InterruptedException {
		List<List<int[]>> found = new ArrayList<List<int[]>>();
		// add always returns true, so each poll is kept and the last one is what matched.
		waitFor(() -> found.add(cells(view, 0, 5)) && found.get(found.size() - 1).size() == 4);
		return found.get(found.size() - 1);
	}
	
	/**
	 * Queues a piece type, drops the falling piece, empties the rows below the spawn rows and
	 * returns the new piece.
	 */
	private static List<int[]> nextPiece(TetrisMain frame, View view, int type) throws InterruptedException {
		view.getNextBlocks()[0] = type;
		key(frame, KeyEvent.VK_SPACE);
		List<int[]> piece = waitForPiece(view);
		assertEquals(type + 1, piece.get(0)[2]);
		emptyBelowSpawn(view);
		return piece;
	}
	
	private static void emptyBelowSpawn(View view) {
		for(byte[] column : view.getSpace()[0]) {
			// Rows 0 to 7 stay, so the falling piece is never touched.
			for(int y = 8; y < 20; y++) {
				column[y] = 0;
			}
		}
	}
	
	/**
	 * Fills the bottom row but for the columns that the piece's lowest cells take, drops the
	 * piece and waits until that row is removed and the piece's upper cells have moved into it.
	 */
	private static void clearRowUnder(TetrisMain frame, View view, List<int[]> piece) throws InterruptedException {
		byte[][] field = view.getSpace()[0];
		int bottom = maxY(piece);
		emptyBelowSpawn(view);
		for(int x = 0; x < 10; x++) {
			field[x][19] = 8;
		}
		List<String> expected = new ArrayList<String>();
		for(int[] cell : piece) {
			if(cell[1] == bottom) {
				field[cell[0]][19] = 0;
			} else {
				// The piece lands with its lowest cells in row 19, then that row goes and
				// everything above drops one: a cell at y 0 with bottom 1 ends at 20 - 1 + 0 = 19.
				expected.add(cell[0] + "," + (20 - bottom + cell[1]));
			}
		}
		key(frame, KeyEvent.VK_SPACE);
		waitFor(() -> text(cells(view, 8, 19)).equals(expected.toString()));
	}
	
	/**
	 * Stacks the field up to row 6, leaving the last column open so that no row is full, and drops
	 * pieces until the game ends.
	 */
	private static void topOut(TetrisMain frame, View view) throws InterruptedException {
		byte[][] field = view.getSpace()[0];
		for(int x = 0; x < 9; x++) {
			for(int y = 6; y < 20; y++) {
				field[x][y] = 8;
			}
		}
		// Play shows this wallpaper; any other colour means the game has ended.
		int playing = wallpaper("Wallpaper0.bmp");
		waitFor(() -> {
			key(frame, KeyEvent.VK_SPACE);
			return screen(view) != playing;
		});
	}
	
	private static String text(List<int[]> cells) {
		List<String> text = new ArrayList<String>();
		for(int[] cell : cells) {
			text.add(cell[0] + "," + cell[1]);
		}
		return text.toString();
	}
	
	/**
	 * Whether both hold the same cells, the second perhaps some rows lower.
	 */
	private static boolean sameShape(List<int[]> first, List<int[]> second) {
		List<int[]> raised = new ArrayList<int[]>();
		for(int[] cell : second) {
			// Moves the second shape so its top row matches the first's.
			raised.add(new int[] {cell[0], cell[1] - minY(second) + minY(first)});
		}
		return text(first).equals(text(raised));
	}
	
	private static int minX(List<int[]> cells) {
		// The first cell has the smallest x because the cells come ordered by column; an empty
		// list throws.
		return cells.get(0)[0];
	}
	
	private static int minY(List<int[]> cells) {
		// An empty list gives 20, one past the last row.
		int min = 20;
		for(int[] cell : cells) {
			min = Math.min(min, cell[1]);
		}
		return min;
	}
	
	private static int maxY(List<int[]> cells) {
		// An empty list gives 0.
		int max = 0;
		for(int[] cell : cells) {
			max = Math.max(max, cell[1]);
		}
		return max;
	}
	
	private static BufferedImage paint(View view) {
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> view.paint(image.getGraphics()));
		return image;
	}
	
	/**
	 * The colour at the bottom left corner, which every wallpaper covers and nothing else does.
	 */
	private static int screen(View view) {
		// Two pixels in from the corner, compared with pixel 0, 0 of the wallpaper file.
		return paint(view).getRGB(2, view.getHeight() - 2);
	}
	
	private static int wallpaper(String name) {
		try {
			return ImageIO.read(TetrisMainTest.class.getResource(name)).getRGB(0, 0);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
