/*
 * An image button that lives on the owner's drawing surface. A press inside its bounds sets
 * isDown, and a release that is still inside the bounds reports tag to owner.SButtonPressed.
 * Inactive buttons are not drawn and ignore new presses.
 */
package solvinor;

import java.awt.Graphics;
import java.awt.Image;

public class SButton {
	Speedoku owner;
	int xPos, yPos, w, h;
	Image unpressed, pressed, motive;
	int mXPos, mYPos;
	int tag;
	boolean isDown;
	boolean isActive;
	
	public SButton(Speedoku o, int x, int y, Image ui, Image pi, Image mt, int mx, int my, int tg) {
		owner = o;
		xPos = x;
		yPos = y;
		// Both dimensions come from the pressed image, so the unpressed image is expected to be
		// the same size.
		w = pi.getWidth(owner);
		h = pi.getHeight(owner);
		unpressed = ui;
		pressed = pi;
		motive = mt;
		mXPos = mx;
		mYPos = my;
		tag = tg;
	}
	
	public void setActive(boolean a) {
		isActive = a;
	}
	
	public boolean checkPressed(int x, int y) {
		if (isActive && x >= xPos && x < xPos + w && y >= yPos && y < yPos + h)
			isDown = true;
		// A press that misses still returns true if isDown was left set earlier.
		return isDown;
	}
	
	public boolean checkUnpressed(int x, int y) {
		boolean needsUpdate = isDown;
		if (isDown && isActive && x >= xPos && x < xPos + w && y >= yPos && y < yPos + h) {
    		owner.SButtonPressed(tag);
    		needsUpdate = true;
    	}
    	// Every release clears the down state, so releasing outside the bounds cancels the click.
    	isDown = false;
    	return needsUpdate;
	}
	
	public void draw(Graphics g) {
		if (isActive) {
			if (isDown)
				g.drawImage(pressed, xPos, yPos, owner);
			else
				g.drawImage(unpressed, xPos, yPos, owner);
			g.drawImage(motive, xPos + mXPos, yPos + mYPos, owner);
		}
	}
}
