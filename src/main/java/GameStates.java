/**
 * Holds the active and pause flags, both false at first; swapPause toggles pause.
 */
public class GameStates {
	
	private boolean active = false, pause = false;
	
	public boolean isPause() {
		return pause;
	}
	
	public void swapPause() {
		pause = !pause;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

}
