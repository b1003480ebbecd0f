/*
 * Keeps an animated four-player scoreboard of 26-pixel rows on a 27-pixel pitch. adjustScore
 * re-ranks the players and sets each row's target y, and updatePositions slides each row 3 pixels
 * per call toward that target. draw paints the named players at their current y.
 */
package solvinor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class StatsHolder {
	int xPos, yPos;
	Color pColors[] = {Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA};
	int pY[] = new int[4], pTargetY[] = new int[4], pScore[] = new int[4];
	String names[] = new String[4], scoreStrings[] = new String[4];
	Font nameFont, scoreFont;
	FontMetrics scoreFM;
	
	public StatsHolder(int x, int y, Font nf, Font sf, FontMetrics sfm) {
		xPos = x;
		yPos = y;
		nameFont = nf;
		scoreFont = sf;
		scoreFM = sfm;
		for (int i = 0; i < 4; i++) {
			pScore[i] = 0;
			// Rows start in player-index order.
			pY[i] = yPos + (i * 27);
			pTargetY[i] = yPos + (i * 27);
		}
	}
	
	public void clearAllScores() {
		for (int i = 0; i < 4; i++) {
			pScore[i] = 0;
			scoreStrings[i] = "0";
		}
	}
	
	public void setName(int p, String s) {
		names[p] = s;
		scoreStrings[p] = "0";
	}
	
	public void adjustScore(int p, int ds) {
		pScore[p] += ds;
		scoreStrings[p] = Integer.toString(pScore[p]);
		// pairs of (score, player index), sorted by score descending to get each player's target row
		int[] s[] = new int[4][2];
		for (int i = 0; i < 4; i++) {
			s[i][0] = pScore[i];
			s[i][1] = i;
		}
		// Exchange sort with descending scores.
		for (int i = 0; i < 3; i++) for (int j = i + 1; j < 4; j++) {
			if (s[i][0] < s[j][0]) {
				int k = s[i][0];
				s[i][0] = s[j][0];
				s[j][0] = k;
				k = s[i][1];
				s[i][1] = s[j][1];
				s[j][1] = k;
			}
		}
		// For example, scores 5, 9, 0, 0 put player 1 at yPos and player 0 at yPos + 27.
		for (int i = 0; i < 4; i++)
			pTargetY[s[i][1]] = yPos + (i * 27);
	}
	
	public void updatePositions() {
		for (int i = 0; i < 4; i++) {
			// Targets differ by multiples of 27, so 3-pixel steps land on them exactly.
			if (pY[i] < pTargetY[i])
				pY[i] += 3;
			else if (pY[i] > pTargetY[i])
				pY[i] -= 3;
		}
	}
	
	public void draw(Graphics g) {
		// Rows whose name was never set are skipped.
		for (int i = 0; i < 4; i++) if (names[i] != null) {
			g.setColor(Color.WHITE);
			g.fillRect(xPos, pY[i], 200, 26);
			g.setFont(nameFont);
			g.setColor(pColors[i]);
			g.drawString(names[i], xPos + 6, pY[i] + 19);
			g.setFont(scoreFont);
			// The score is right-aligned so it ends 5 pixels inside the 200-pixel row.
			g.drawString(scoreStrings[i], xPos + 195 - scoreFM.stringWidth(scoreStrings[i]), pY[i] + 22);
		}
	}
	
	// 1-based rank of player 0
	public int getMyPos() {
		// The target row is used instead of the current one, so the rank is already final
		// mid-slide; a target of yPos + 54 gives 3.
		return 1 + (pTargetY[0] - yPos) / 27;
	}
}
