/*
 * A button whose motive cycles through picList, moving on one picture per completed click. The
 * owner is notified after the change, so it can read the new getPicNum. setPics must run before
 * any click, because the picture is read from picList.
 */
package solvinor;

import java.awt.Image;

public class SToggleButton extends SButton {
	Image[] picList;
	int picNum;

	public SToggleButton(Speedoku o, int x, int y, Image ui, Image pi, int tg) {
		super(o, x, y, ui, pi, null, 0, 0, tg);
	}
	
	public void setPics(Image[] pcs) {
		picList = pcs;
		setPicNum( 0 );
	}
	
	public void setPicNum(int pn) {
		picNum = pn;
		// pn must be a valid index into picList.
		motive = picList[picNum];
		
	}
	
	public int getPicNum() {
		return picNum;
	}
	
	@Override
    public boolean checkUnpressed(int x, int y) {
		boolean needsUpdate = isDown;
		// With three pictures, picNum runs 0, 1, 2, 0.
		if (isDown && isActive && x >= xPos && x < xPos + w && y >= yPos && y < yPos + h) {
			// cycle to the next picture before notifying the owner
			setPicNum( ( picNum + 1 ) % picList.length );
    		owner.SButtonPressed(tag);
    		needsUpdate = true;
    	}
    	isDown = false;
    	return needsUpdate;
	}
}
