import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;

/**
 * Score of the running single-player game and the saved high score with its name. They are kept
 * in the plain-text file highscore.txt in the directory the game starts from, name on the first
 * line and score on the second.
 */
public class ScoreHandler {
	
	private static final String FILE_NAME = "highscore.txt";
	private static final int POINTS_PER_ROW = 10;
	private int score, highScore;
	private String name = "";
	
	/**
	 * A missing or unreadable file leaves the high score at 0.
	 */
	public ScoreHandler() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(FILE_NAME));
			// The name is read before the score is parsed, so a bad second line keeps that name
			// while the high score stays 0.
			name = reader.readLine();
			highScore = Integer.parseInt(reader.readLine());
			reader.close();
		} catch(Exception e) {}
	}
	
	public void resetScore() {
		score = 0;
	}
	
	public void addPoints() {
		// Each call adds 10, so one call after a reset gives a score of 10.
		score += POINTS_PER_ROW;
	}
	
	public int getScore() {
		return score;
	}
	
	public boolean hasBetterScore() {
		// A score equal to the saved high score does not count as better.
		return score > highScore;
	}
	
	/**
	 * The name takes the current score as the new high score.
	 */
	public void setName(String name) {
		this.name = name;
		highScore = score;
	}
	
	public void saveFile() {
		try {
			// This constructor empties an existing file, so both lines are written afresh on every
			// save.
			PrintWriter writer = new PrintWriter(FILE_NAME);
			writer.println(name);
			writer.println(highScore);
			writer.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getHighScore() {
		return highScore;
	}
	
	public String getName() {
		return name;
	}
	
}
