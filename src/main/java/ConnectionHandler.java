/*
 * Links two players over TCP port 4444 and swaps their 10 by 20 fields. Mode 1 hosts and accepts
 * one joiner on a background thread; any other mode connects to the given IP at once. sendSpace
 * writes this player's field, layer 0, as a 202-byte packet. The reader thread loops readSpace
 * into layer 1 until the shared GameStates turns inactive. getEnemyDrops turns the received row
 * count into garbage rows at the bottom.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ConnectionHandler {
	
	private ServerSocket serverSocket;
	private volatile Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	private View view;
	private byte space[][][];
	private GameStates gameStates;
	private final int PORT = 4444;
	private volatile boolean waitingJoin;
		
	public ConnectionHandler(View view, int gameMode, String IP, GameStates gameStates) {
		// Any exception, such as a refused connection, is swallowed before view, gameStates and
		// setActive(true) are reached, so a failed join leaves these fields null.
		try {
			if(gameMode == 1) {
				new hostThread();
			} else {
				socket = new Socket(IP, PORT);
				
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
			}
			this.view = view;
			space = view.getSpace();
			
			this.gameStates = gameStates;
			
			gameStates.setActive(true);
		} catch(Exception e) {}
	}
	
	public synchronized void sendSpace() {
		try {
			
			// Packet: 200 field cells, rows sent to the opponent, game-over flag
			byte send[] = new byte[202];
			
			for(int i = 0; i<200; i++) {
				// Index i maps to column i % 10 and row i / 10, so i = 23 is cell (3, 2);
				// readSpace decodes in the same order.
				send[i] = space[0][i % 10][i / 10];
			}
			
			int s = view.getRowsToSend();
			
			// Only half the pending count is sent: with s = 5 the packet carries 2 and
			// alterRowsToSend is given 4 with false.
			send[200] = (byte) (s / 2);
			
			view.alterRowsToSend((byte) (s / 2 * 2), false);
			
			// A game that ended here sets byte 201, so the opponent's readSpace shows end screen 2
			// while this side shows 3.
			if(!gameStates.isActive()) {
				send[201] = 1;
				view.drawEndScreen(3);
			}

			outputStream.write(send);
		} catch(Exception e) {
			gameStates.setActive(false);
			
			view.drawEndScreen(4);
		}
	}
	
	public void readSpace() {
		if(gameStates.isActive()) {
			try {
				
				byte receive[] = new byte[202];
				
				// Reads until all 202 bytes are in; the opponent closing the connection throws here.
				new DataInputStream(inputStream).readFully(receive);
				
				for(int i = 0; i<200; i++) {
					space[1][i % 10][i / 10] = receive[i];
				}
				
				view.alterRowsToReceive(receive[200], true);
				
				if(receive[201] == 1) {
					gameStates.setActive(false);
					view.drawEndScreen(2);
				}
			} catch(Exception e) {
				gameStates.setActive(false);
				
				view.drawEndScreen(4);
			}
		}		
	}
	
	public void startReader() {
		new readerThread();
	}
	
	private class readerThread implements Runnable {

		public readerThread() {
			Thread t = new Thread(this);
			t.start();
		}
		
		public void run() {
			// Each pass blocks in readSpace until a whole packet or an error arrives, so the
			// thread can only notice the game ending after one of these.
			while(gameStates.isActive()) {
				readSpace();
				view.repaint();
			}
		}
		
	}
	
	private class hostThread implements Runnable {
		
		public hostThread() {
			Thread t = new Thread(this);
			t.start();
		}
		
		public void run() {
			// Stays true until the joiner's streams are set; disconnect also clears it.
			waitingJoin = true;
			
			try {
				serverSocket = new ServerSocket(PORT);
				
				Socket joined = null;
				try {
					// A timeout leaves joined null, and the next line then throws into the outer
					// catch.
					joined = serverSocket.accept();
				} catch(SocketTimeoutException e) {}
				
				outputStream = joined.getOutputStream();
				inputStream = joined.getInputStream();
				// Set last, so the game thread waiting on hasConnection finds the streams ready.
				socket = joined;
				
				waitingJoin = false;
			} catch(Exception e) {}
		}
	}
	
	public void disconnect(int gameMode) {
		waitingJoin = false;
		
		// Mode 0 has no connection to close.
		if(gameMode == 0) {
			return;
		}
		
		try {
			if(outputStream != null) {
				outputStream.close();
			}
			
			if(inputStream != null) {
				inputStream.close();
			}
			
			if(gameMode == 1) {
				serverSocket.close();
			}
			
			if(socket != null) {
				socket.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasConnection() {
		if(socket == null) {
			return false;
		}
		
		// isConnected stays true after a socket is closed, so this reports whether a connection
		// was ever made.
		return socket.isConnected();
	}
	
	public boolean isWaitingJoin() {
		return waitingJoin;
	}
	
	public void getEnemyDrops() {
		byte rows = view.getRowsToReceive();
		
		// Push the field up and add a garbage row with two random gaps per received row
		for(int a = 0; a<rows; a++) {
			// Each row takes the values of the row below, so row 0's cells are lost.
			for(int y = 1; y<20; y++) {
				for(int x = 0; x<10; x++) {
					space[0][x][y - 1] = space[0][x][y];
				}	
			}

			for(int x = 0; x<10; x++) {
				space[0][x][19] = 8;
			}
			
			int firstColumn, secondColumn;
			
			// Equal picks are redrawn so the two gaps land in different columns.
			do {
				firstColumn = (int) (Math.random() * 10);
				secondColumn = (int) (Math.random() * 10);
			} while(firstColumn == secondColumn);
			
			space[0][firstColumn][19] = 0;
			space[0][secondColumn][19] = 0;
			
		}
		
		view.alterRowsToReceive(rows, false);
	}
	
}
