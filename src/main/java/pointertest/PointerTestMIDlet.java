/*
 * Starts by showing a full-screen PointerTrailCanvas on this MIDlet's display; pausing and
 * destroying do nothing.
 */
package pointertest;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PointerTestMIDlet extends MIDlet
{
    protected void destroyApp(boolean destroymode){}
    protected void pauseApp(){}
    protected void startApp() 
    {
        PointerTrailCanvas canvas = 
            new PointerTrailCanvas(this);
        
        canvas.setFullScreenMode(true);
        
        Display.getDisplay(this).setCurrent(canvas);
    }
}
