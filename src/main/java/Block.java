/**
 * Keeps one piece's cell, type and rotation on a shared byte grid indexed [x][y], with columns 0
 * to 9 and rows 0 to 19 as its bounds checks assume. createNewBlock writes the type into the grid,
 * and clear and pasteBack erase or rewrite the current cell. The move methods change only the
 * stored coordinates, so the grid shows a move only once pasteBack runs. The can-move checks need
 * the neighbouring cell to be 0, and turn cycles the angle through 0 to 3.
 */
public class Block {
	
	private byte space[][];
	private byte X, Y;
	private byte type;
	private byte angleOfBlock;
	
	public Block(byte space[][]) {
		this.space = space;
	}
	
	public void createNewBlock(int x, int y, int type) {
		angleOfBlock = 0;
		X = (byte) x;
		Y = (byte) y;
		this.type = (byte) type;
		
		space[x][y] = (byte) type;
	}
	
	public void clear() {
		space[X][Y] = 0;
	}
	
	public void pasteBack() {
		space[X][Y] = type;
	}
	
	public boolean canIMoveLeft() {
		if(X > 0) {
			if(space[X - 1][Y] == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}
	
	public boolean canIMoveRight() {
		if(X < 9) {
			if(space[X + 1][Y] == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public boolean canIDrop() {
		if(Y < 19) {
			if(space[X][Y + 1] == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public byte getType() {
		return type;
	}
	
	public void turn() {
		angleOfBlock++;
		if(angleOfBlock >= 4) {
			angleOfBlock = 0;
		}
	}
	
	public byte getAngleOfBlock() {
		return angleOfBlock;
	}
	
	public void moveLeft() {
		X--;
	}
	
	public void moveRight() {
		X++;
	}
	
	public void drop() {
		Y++;
	}
	
	public int getX() {
		return X;
	}
	
	public int getY() {
		return Y;
	}
	
	public void changeXPosition(int x) {
		X += x;
	}
	
	public void changeYPosition(int y) {
		Y += y;
	}
	
	
}
