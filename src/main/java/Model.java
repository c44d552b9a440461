/**
 * Runs a falling-block game on a byte grid taken from the view, with a timer thread that spawns
 * pieces, drops them, clears full rows and ends the game, and synchronized key actions that move,
 * turn or hard-drop the current piece. The piece is four Block objects sharing that grid, and each
 * move clears them, checks and shifts every cell, then pastes them back before repainting. newGame
 * must run before any action, since it creates the GameStates and, in modes 1 and 2, the
 * ConnectionHandler, then starts the thread that calls run. Mode 0 scores rows and speeds up;
 * other modes send the grid after changes, count cleared rows for the view and fetch the other
 * side's drops.
 */
public class Model implements Runnable{
	//genral variables
	private byte rowsToSend;
	/**
	 * Null until a game in mode 1 or 2 is started, which is why every send is guarded by gameMode
	 * != 0.
	 */
	private ConnectionHandler cHandler;
	private ScoreHandler scoreHandler = new ScoreHandler();
	private int gameMode;
	
	//field variables
	private int [] nextBlocks;
	/**
	 * Indexed [column][row] with columns 0 to 9 and rows 0 to 19; any cell left filled in rows 0
	 * to 3 after a piece lands ends the game.
	 */
	private byte [][] space;
	
	//Screen element
	private View view;
	
	//gamePlay variables
	private boolean dropping = false;
	/**
	 * The four cells of the current piece, all built on the same grid; only block[0] is asked for
	 * the type and angle that canTurnSide and turnSide switch on.
	 */
	private Block [] block = new Block [4];
	/**
	 * True from spawn until the piece lands or is hard-dropped; every key action does nothing
	 * while it is false.
	 */
	private boolean canMove; 
	private Thread thread;
	
	/**
	 * Replaced by each newGame; run loops while it reports active, and mode 0 sets it active at
	 * once.
	 */
	private GameStates gameStates;
	
	/**
	 * (int)(Math.random() * 7) yields 0 to 6, the indices takeFromList handles, so the queue is
	 * valid even before the first game.
	 */
	public Model(View view){
		this.view = view;
		this.view.setScoreHandler(scoreHandler);
		space = view.getSpace()[0]; 
		nextBlocks = view.getNextBlocks(); 
		for (int x = 0; x < nextBlocks.length; x++) {
			nextBlocks[x] = (int)(Math.random() * 7);
		}
		
		block [0] = new Block (space);
		block [1] = new Block (space);
		block [2] = new Block (space);
		block [3] = new Block (space);
	}
	
	/**
	 * Returns false when mode 2 finds no connection or any step throws; by then the earlier thread
	 * is already stopped and the previous handler stays in cHandler. Mode 1 passes a null address.
	 */
	public boolean newGame(int gameMode, String IP){
		try {
			// The old loop is stopped before the grid and states are reset, so two loops never
			// drive the same grid.
			if (thread != null) thread.stop();
			view.prepGame();
			gameStates = new GameStates();
			if (gameMode == 0) {
				gameStates.setActive(true);
			}
			if (gameMode == 1){
				cHandler = new ConnectionHandler(view, gameMode, null, gameStates);
			} else if (gameMode == 2){
				ConnectionHandler cHandlerTest = new ConnectionHandler(view, gameMode, IP, gameStates);
				if (!cHandlerTest.hasConnection()) 	return false;
				else								cHandler = cHandlerTest;
			}
			this.gameMode = gameMode;
			scoreHandler.resetScore();
			for (int x = 0; x < nextBlocks.length; x++) {
				nextBlocks[x] = (int)(Math.random() * 7);
			}
			
			// A new Thread is made for each game, since a Java Thread cannot be started twice.
			thread = new Thread(this);
			thread.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Toggles pause and suspends or resumes the game thread to match; input actions also check the
	 * pause flag. Synchronized, so the thread is never suspended inside dropDown, holding the key
	 * actions off.
	 */
	public synchronized void pause(){
		gameStates.swapPause();
		if(gameStates.isPause())	thread.suspend();
		else						thread.resume(); 
	}
	
//-------------------Block Controll-------------------------	
	private void clearBlocks(){
		for(int i = 0; i < block.length; i++)
			block[i].clear();
	}
	private void rewriteBlocks(){
		for(int i = 0; i < block.length; i++)
			block[i].pasteBack();
	}
	private void dropBlocks(){
		for(int i = 0; i < block.length; i++)
			block[i].drop();
	}
	
//-------------------User Controll-------------------------	
	protected synchronized void upAction(){
		if(gameStates.isActive() && !gameStates.isPause()){
			if (canMove) {
				clearBlocks();
				// Saved so the right-hand attempts run only if no turn succeeded on the left,
				// because a successful turn changes block[0]'s angle.
				int angle = block[0].getAngleOfBlock();
				if (canTurnSide()) 	turnSide();
				else {
					// When the turn does not fit in place, the piece shifts left one column and
					// retries, then a second column; if neither fits it shifts back right as many
					// columns as it went, ending where it started.
					if (block[0].canIMoveLeft() && block[1].canIMoveLeft() && block[2].canIMoveLeft() && block[3].canIMoveLeft()){
						moveLeft();
						if (canTurnSide()) 	turnSide();
						else {
							if (block[0].canIMoveLeft() && block[1].canIMoveLeft() && block[2].canIMoveLeft() && block[3].canIMoveLeft()){
								moveLeft();
								if (canTurnSide()) 	turnSide();
								else {
									moveRight();
									moveRight();
								}
							} else 	moveRight();
						}
					}
					// If no turn fitted on the left, the same two-step attempt to the right,
					// undoing the shift if no turn fits.
					if (block[0].getAngleOfBlock() == angle && block[0].canIMoveRight() && block[1].canIMoveRight() && block[2].canIMoveRight() && block[3].canIMoveRight()){
						moveRight();
						if (canTurnSide()) 	turnSide();
						else {
							if (block[0].canIMoveRight() && block[1].canIMoveRight() && block[2].canIMoveRight() && block[3].canIMoveRight()){
								moveRight();
								if (canTurnSide()) 	turnSide();
								else {
									moveLeft();
									moveLeft();
								}
							} else 	moveLeft();
						}
					}
				}
				// Pasted back whether or not anything moved, because clearBlocks took the piece
				// off the grid first.
				rewriteBlocks();
				if(gameMode != 0) cHandler.sendSpace();
				view.repaint();
			}
		}
	}
	
	
	protected synchronized void downAction(){
		if(gameStates.isActive() && !gameStates.isPause()){
			if (canMove) { 
				clearBlocks();  
				// Moves down one row only if all four cells can drop; otherwise the piece stays
				// and landing is left to the timer's dropDown.
				if(block[0].canIDrop() && block[1].canIDrop() && block[2].canIDrop() && block[3].canIDrop())
					dropBlocks();
				rewriteBlocks();
				if(gameMode != 0) cHandler.sendSpace();
				view.repaint();
			}
		}
	}
	
	protected synchronized void leftAction(){
		if(gameStates.isActive() && !gameStates.isPause()){
			if (canMove) { 
				clearBlocks();  
				// All four cells must be able to move, or none moves, keeping the piece's shape.
				if (block[0].canIMoveLeft() && block[1].canIMoveLeft() && block[2].canIMoveLeft() && block[3].canIMoveLeft()) moveLeft();
				rewriteBlocks();
				if(gameMode != 0) cHandler.sendSpace();
				view.repaint();
			}
		}
	}
	
	protected synchronized void rightAction(){
		if(gameStates.isActive() && !gameStates.isPause()){
			if (canMove) { 
				clearBlocks();  
				if (block[0].canIMoveRight() && block[1].canIMoveRight() && block[2].canIMoveRight() && block[3].canIMoveRight()) moveRight();
				rewriteBlocks();
				if(gameMode != 0) cHandler.sendSpace();
				view.repaint();
			}
		}
	}
	
	protected synchronized void spaceAction(){
		if(gameStates.isActive() && !gameStates.isPause()){
			if(canMove){
				clearBlocks();  
				// Drops row by row until any cell is blocked; canMove then goes false so no key
				// moves the piece before the next tick's dropDown finds it cannot fall and ends
				// the drop loop.
				while(block[0].canIDrop() && block[1].canIDrop() && block[2].canIDrop() && block[3].canIDrop())
					dropBlocks();
				rewriteBlocks();
				if(gameMode != 0) cHandler.sendSpace();
				canMove = false;  
				view.repaint();
			}
		}
}
	
//-------------------Turning and moving Blocks-------------------------
	private boolean canTurnSide() {
		switch(block[0].getType()){
		case 1:
			switch(block[0].getAngleOfBlock()%2){
			case 0:
				if (space[block[1].getX()][block[1].getY()-3] == 0)
					 if (space[block[1].getX()][block[1].getY()-2] == 0)	
						if (space[block[1].getX()][block[1].getY()-1] == 0) return true;
				break;
			case 1:
				if(block[0].getX() > 0 && block[0].getX() < 8)
					if (space[block[3].getX()-1][block[3].getY()] == 0)	
						if (space[block[3].getX()+1][block[3].getY()] == 0) 	 
							if (space[block[3].getX()+2][block[3].getY()] == 0) return true;
				break;
			}
			break;
		case 2:
			switch(block[0].getAngleOfBlock()){
			case 0: 
				// y < 18 keeps getY()+2 at row 19 or less; likewise x < 8 keeps +2 at column 9 and
				// x > 1 keeps -2 at column 0.
				if (block[1].getY() < 18)
					if (space[block[1].getX()][block[1].getY()+1] == 0)	
						if (space[block[1].getX()][block[1].getY()+2] == 0) return true;
				break;
			case 1: 
				if (block[1].getX() > 1) 
					if (space[block[1].getX()-2][block[1].getY()] == 0)
						if (space[block[1].getX()-1][block[1].getY()] == 0) return true;
				break;
			case 2: 
				if (space[block[1].getX()][block[1].getY()-2] == 0)	
					if (space[block[1].getX()][block[1].getY()-1] == 0) return true;
				break;
			case 3: 
				if (block[1].getX() < 8)
					if (space[block[1].getX()+1][block[1].getY()] == 0)  
						if (space[block[1].getX()+2][block[1].getY()] == 0) return true;
				break;
			}
			break;
		case 3:
			switch(block[0].getAngleOfBlock()){
			case 0:
				if (block[3].getY() < 18)
					if (space[block[3].getX()][block[3].getY()+1] == 0)	
						if (space[block[3].getX()][block[3].getY()+2] == 0) return true;
				break;
			case 1:
				if (block[3].getX() < 8)
					if (space[block[3].getX()+1][block[3].getY()] == 0)   
						if (space[block[3].getX()+2][block[3].getY()] == 0) return true;
				break;
			case 2:
				if (space[block[3].getX()][block[3].getY()-2] == 0)	
					if (space[block[3].getX()][block[3].getY()-1] == 0) return true;
				break;
			case 3:
				if (block[3].getX() > 1) 
					if (space[block[3].getX()-2][block[3].getY()] == 0)	
						if (space[block[3].getX()-1][block[3].getY()] == 0) return true;
				break;
			}
		// Type 4 never turns; type 3 also lands here when none of its checks passes, as no break
		// follows its inner switch, giving the same false.
		case 4: return false;																									//no turning
		case 5: 
			switch(block[0].getAngleOfBlock()){
			case 0: 
				if (block[2].getY() < 19) 
					if(space[block[2].getX()][block[2].getY()+1] == 0) return true;
				break;
			case 1:
				if (block[3].getX() < 9) 
					if(space[block[2].getX()+1][block[2].getY()] == 0) return true;
				break;
			case 2: 
				if(space[block[2].getX()][block[2].getY()-1] == 0) return true;
				break;
			case 3: 
				if (block[2].getX() > 0)
					if(space[block[2].getX()-1][block[2].getY()] == 0) return true;
				break;
			}
			break;
		case 6:
			switch(block[0].getAngleOfBlock()%2){
			case 0: 
				if (block[3].getY() < 19)
					if(space[block[3].getX()+1][block[3].getY()] == 0)
						if(space[block[3].getX()+1][block[3].getY()+1] == 0) return true;
				break;
			case 1: 
				if (block[0].getX() > 0)
					if(space[block[3].getX()][block[3].getY()-1] == 0) 
						if(space[block[3].getX()-2][block[3].getY()] == 0) return true;
				break;
			}
			break;
		case 7:																										//no difference between 6 and 7 just boarders change
			switch(block[0].getAngleOfBlock()%2){
			case 0: 
				if (block[2].getY() < 19)
					if(space[block[3].getX()-2][block[3].getY()] == 0)
						if(space[block[3].getX()-2][block[3].getY()+1] == 0) return true;
				break;
			case 1: 
				if (block[1].getX() < 9)
					if(space[block[3].getX()][block[3].getY()-2] == 0) 
						if(space[block[3].getX()+2][block[3].getY()-1] == 0) return true;
				break;
			}
			break; 
		}
		return false;
	}
	
	
	/**
	 * Shifts each cell by a fixed offset for the type and angle, then advances block[0]'s angle
	 * with turn; call only after canTurnSide returned true. For types 2, 3 and 5 the offsets over
	 * angles 0 to 3 sum to zero, and for 1, 6 and 7 the two cases are exact negatives, so a full
	 * cycle restores every cell. Example: type 1 at (3..6, 4) becomes column 4, rows 1 to 4.
	 */
	private void turnSide() {
		switch(block[0].getType()){
		case 1:
			switch(block[0].getAngleOfBlock()%2){
			case 0:
				block[0].changeXPosition(1);
				block[0].changeYPosition(-3);
				block[1].changeYPosition(-2);
				block[2].changeXPosition(-1);
				block[2].changeYPosition(-1);
				block[3].changeXPosition(-2);
				break;
			case 1:
				block[0].changeXPosition(-1);
				block[0].changeYPosition(3);
				block[1].changeYPosition(2);
				block[2].changeXPosition(1);
				block[2].changeYPosition(1);
				block[3].changeXPosition(2);
			}
			break;
		case 2: 
			switch(block[0].getAngleOfBlock()){
			case 0:
				block[0].changeXPosition(1);
				block[0].changeYPosition(1);
				block[2].changeXPosition(-1);
				block[2].changeYPosition(1);
				block[3].changeXPosition(-2);
				block[3].changeYPosition(2);
				break;
			case 1:
				block[0].changeXPosition(-1);
				block[0].changeYPosition(1);
				block[2].changeXPosition(-1);
				block[2].changeYPosition(-1);
				block[3].changeXPosition(-2);
				block[3].changeYPosition(-2);
				break;
			case 2:
				block[0].changeXPosition(-1);
				block[0].changeYPosition(-1);
				block[2].changeXPosition(1);
				block[2].changeYPosition(-1);
				block[3].changeXPosition(2);
				block[3].changeYPosition(-2);
				break;
			case 3:
				block[0].changeXPosition(1);
				block[0].changeYPosition(-1);
				block[2].changeXPosition(1);
				block[2].changeYPosition(1);
				block[3].changeXPosition(2);
				block[3].changeYPosition(2);
			}
			break;
		case 3: 
			switch(block[0].getAngleOfBlock()){
			case 0:
				block[0].changeXPosition(-1);
				block[0].changeYPosition(1);
				block[1].changeXPosition(2);
				block[1].changeYPosition(2);
				block[2].changeXPosition(1);
				block[2].changeYPosition(1);
				break;
			case 1:
				block[0].changeXPosition(1);
				block[0].changeYPosition(1);
				block[1].changeXPosition(2);
				block[1].changeYPosition(-2);
				block[2].changeXPosition(1);
				block[2].changeYPosition(-1);
				break;
			case 2:
				block[0].changeXPosition(1);
				block[0].changeYPosition(-1);
				block[1].changeXPosition(-2);
				block[1].changeYPosition(-2);
				block[2].changeXPosition(-1);
				block[2].changeYPosition(-1);
				break;
			case 3:
				block[0].changeXPosition(-1);
				block[0].changeYPosition(-1);
				block[1].changeXPosition(-2);
				block[1].changeYPosition(2);
				block[2].changeXPosition(-1);
				block[2].changeYPosition(1);
			}
			break;
		case 4:																//no turn
			break;
		case 5:
			switch(block[0].getAngleOfBlock()){
			case 0: 
				block[0].changeXPosition(-1);
				block[0].changeYPosition(1);
				block[1].changeXPosition(1);
				block[1].changeYPosition(1);
				block[3].changeXPosition(-1);
				block[3].changeYPosition(-1);
				break;
			case 1:
				block[0].changeXPosition(1);
				block[0].changeYPosition(1);
				block[1].changeXPosition(1);
				block[1].changeYPosition(-1);
				block[3].changeXPosition(-1);
				block[3].changeYPosition(1);
				break;
			case 2: 
				block[0].changeXPosition(1);
				block[0].changeYPosition(-1);
				block[1].changeXPosition(-1);
				block[1].changeYPosition(-1);
				block[3].changeXPosition(1);
				block[3].changeYPosition(1);
				break;
			case 3:
				block[0].changeXPosition(-1);
				block[0].changeYPosition(-1);
				block[1].changeXPosition(-1);
				block[1].changeYPosition(1);
				block[3].changeXPosition(1);
				block[3].changeYPosition(-1);
				break;
			}
			break;
		case 6:
			switch(block[0].getAngleOfBlock()%2){
			case 0:
				block[0].changeYPosition(1);
				block[1].changeXPosition(-1);
				block[2].changeXPosition(2);
				block[2].changeYPosition(1);
				block[3].changeXPosition(1);
				break;
			case 1:
				block[0].changeYPosition(-1);
				block[1].changeXPosition(1);
				block[2].changeXPosition(-2);
				block[2].changeYPosition(-1);
				block[3].changeXPosition(-1);
				break;
			}
			break;
		case 7:
			switch(block[0].getAngleOfBlock()%2){
			case 0:
				block[0].changeXPosition(1);
				block[1].changeYPosition(1);
				block[2].changeXPosition(-1);
				block[3].changeXPosition(-2);
				block[3].changeYPosition(1);
				break;
			case 1:
				block[0].changeXPosition(-1);
				block[1].changeYPosition(-1);
				block[2].changeXPosition(1);
				block[3].changeXPosition(2);
				block[3].changeYPosition(-1);
				break;
			}
			break;
		}
		block[0].turn();
	}
	
	private void moveLeft(){
		// Moves without checking; callers test canIMoveLeft on all four cells first, or use it to
		// undo a moveRight.
		for (int i = 0; i < block.length; i++) block[i].moveLeft();
		view.repaint();
	}
	
	private void moveRight(){
		for (int i = 0; i < block.length; i++) block[i].moveRight();
		view.repaint();
	}
	
//-------------------Automatic Block control-------------------------	
	private void takeFromList(int x) {
		switch (x) {
		case 0: 
			block[0].createNewBlock(3,4,1);
			block[1].createNewBlock(4,4,1);
			block[2].createNewBlock(5,4,1);
			block[3].createNewBlock(6,4,1);
			break;
		case 1: 
			block[0].createNewBlock(4,2,2);
			block[1].createNewBlock(4,3,2);
			block[2].createNewBlock(5,3,2);
			block[3].createNewBlock(6,3,2);
			break;
		case 2: 
			block[0].createNewBlock(5,2,3);
			block[1].createNewBlock(3,3,3);
			block[2].createNewBlock(4,3,3);
			block[3].createNewBlock(5,3,3);
			break;
		case 3: 
			block[0].createNewBlock(4,2,4);
			block[1].createNewBlock(5,2,4);
			block[2].createNewBlock(4,3,4);
			block[3].createNewBlock(5,3,4);
			break;
		case 4: 
			// Index 4 spawns at one of two column positions with even odds.
			if ((int)(Math.random() * 2) == 0) {
				block[0].createNewBlock(4,2,5);
				block[1].createNewBlock(3,3,5);
				block[2].createNewBlock(4,3,5);
				block[3].createNewBlock(5,3,5);
			} else {
				block[0].createNewBlock(5,2,5);
				block[1].createNewBlock(4,3,5);
				block[2].createNewBlock(5,3,5);
				block[3].createNewBlock(6,3,5);
			}
			break;
		case 5: 
			block[0].createNewBlock(4,2,6);
			block[1].createNewBlock(5,2,6);
			block[2].createNewBlock(3,3,6);
			block[3].createNewBlock(4,3,6);
			break;
		case 6: 
			block[0].createNewBlock(4,2,7);
			block[1].createNewBlock(5,2,7);
			block[2].createNewBlock(5,3,7);
			block[3].createNewBlock(6,3,7);
			break;
		}
		for (int y = 0; y < nextBlocks.length -1; y++) {
			nextBlocks[y] = nextBlocks[y+1];
		}
		nextBlocks[nextBlocks.length -1] = (int)(Math.random() * 7);
	} 
	/**
	 * Synchronized so the timer tick cannot interleave with the key actions; a piece that cannot
	 * drop no longer moves, so they leave the grid alone while the rows are checked.
	 */
	private synchronized void dropDown(){
		clearBlocks();
		if (block[0].canIDrop() && block[1].canIDrop() && block[2].canIDrop() && block[3].canIDrop())	
			dropBlocks();
		else {
			// The piece has landed: this ends run's drop loop and locks out key actions until the
			// next spawn.
			dropping = false;
			canMove = false;
		}
		rewriteBlocks();
		view.repaint();
	}
	
	
//-------------------Game Controll-------------------------	
	public void run(){
		// Milliseconds between drops; in mode 0 each cleared row takes off 1 until 125 is reached,
		// so 10 rows give 390.
		int waitTime = 400;
		int y, yi;
		boolean linecheck;
		
		// Host mode spins until the other side connects; mode 2 leaves at once if its connection
		// is gone.
		if (gameMode == 1) while (!cHandler.hasConnection()) {/*wait until connection is build up*/}
		if (gameMode == 2 && !cHandler.hasConnection()) return;
		if (gameMode != 0) cHandler.startReader();
		
		try {
			while(gameStates.isActive()){
				takeFromList(nextBlocks[0]);
				view.repaint();
				dropping = true;
				canMove = true;
				// Each tick sleeps first, so a new piece shows for a full interval before moving;
				// modes 1 and 2 send the grid every tick.
				while(dropping && gameStates.isActive()) {
					Thread.sleep(waitTime);
					if(gameStates.isActive())		dropDown();
					if(gameMode != 0) 	cHandler.sendSpace();
				}
				// Counts rows cleared by this landing, reported to the view below.
				rowsToSend = 0;
				
				// Rows are scanned top to bottom from row 4; removing a full row shifts only rows
				// above it, already checked, so full rows 18 and 19 are both found: 18 goes first,
				// and 19 is still full in place.
				for (y = 4; y < 20; y++) {
					linecheck = true;
					for (int x = 0; x < 10; x++) {
						if (space[x][y] == 0) {
							linecheck = false;
							break;
						}
					}
					if (linecheck) {
						// Copies each row from the one above, from row y up to row 2; rows 0 and 1
						// keep their contents.
						for (yi = y; yi > 1; yi--) {
							for (int x = 0; x < 10; x++) {
								space[x][yi] = space[x][yi -1];
							}
						}
						if (gameMode == 0) {
							scoreHandler.addPoints();
							if (waitTime > 125) waitTime--;
						} else
							rowsToSend ++;
					}
				}
				// Reported after every landing, zero included.
				view.alterRowsToSend(rowsToSend,true);
				if (gameMode != 0) cHandler.getEnemyDrops();
			
				// x runs over the 40 cells of rows 0 to 3, with x%10 as column and x/10 as row, so
				// x = 23 is column 3, row 2; any filled cell ends the game after the loop's
				// current pass.
				for (int x = 0; x < 40; x++) {
					if (space[x%10][x/10] != 0) {
						//gameover		
						gameStates.setActive(false);
					}
				}
			}
			endGame();
		} catch (Exception e) {	e.printStackTrace(); }
	}
	
	/**
	 * Mode 0 shows the end screen and asks for a name when the score qualifies; other modes send
	 * the final grid.
	 */
	private void endGame() {
		if (gameMode == 0) {
			view.drawEndScreen(1);
			if(scoreHandler.hasBetterScore()) view.showAskName();
		} else {
			cHandler.sendSpace();
		}
		view.repaint();
	}
	
	public void closeConnections() {
		// Does nothing until a game in mode 1 or 2 has created a handler.
		if(cHandler != null) cHandler.disconnect(gameMode);
	}
	
	public int getGameMode(){
		return gameMode;
	}
	
	public GameStates getGameStates(){
		return gameStates;
	}
	
	public boolean isWaitingJoin() {
		// False before any connected game, so callers need no null check.
		if(cHandler == null) return false;
		return cHandler.isWaitingJoin();
	}
}
