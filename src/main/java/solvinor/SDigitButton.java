/*
 * A digit key: an SButton with no motive image that draws the character '0' plus digit over its
 * background. The font is static and shared by every instance, so setFontAndFontMetrics must be
 * called before the first active draw.
 */
package solvinor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class SDigitButton extends SButton {
	static Font digitFont;
	static FontMetrics dFM;
	char[] digitChar = new char[1];
	
	public SDigitButton(Speedoku o, Image ui, Image pi, int digit, int tg) {
		// It starts at 0,0, and setPos places it later.
		super(o, 0, 0, ui, pi, null, 0, 0, tg);
		digitChar[0] = (char) ('0' + digit); 
	}
	
	public void setPos(int x, int y) {
		xPos = x;
		yPos = y;
	}
	
	public static void setFontAndFontMetrics(Font f, FontMetrics fm) {
		digitFont = f;
		dFM = fm;
	}
	
	public void draw(Graphics g) {
		if (isActive) {
			if (isDown)
				g.drawImage(pressed, xPos, yPos, owner);
			else
				g.drawImage(unpressed, xPos, yPos, owner);
			// With h 40, ascent 20 and descent 4, the baseline lands at yPos + 28.
			g.setColor(Color.BLACK);
			g.setFont(digitFont);
			// drawChars takes the text baseline, so the digit is centred on the button's height.
			g.drawChars(digitChar, 0, 1, xPos, yPos + (h + dFM.getAscent() - dFM.getDescent()) / 2);
		}
	}
}
