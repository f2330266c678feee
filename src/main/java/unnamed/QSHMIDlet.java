/*
 * MIDlet entry point that builds one game canvas when constructed and makes it the current
 * display; pausing and starting do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class QSHMIDlet extends MIDlet {
	
	GameCanvas canvas = new GameCanvas(this);
	
    public QSHMIDlet() {
    	Display.getDisplay(this).setCurrent(canvas);
    }
    
    protected void pauseApp() {}
    
    public void destroyApp(boolean unconditional) {
    	notifyDestroyed();
    }
    
	protected void startApp() {}
}
