/*
 * Draws a live trace of up to 20 touch pointers. Each press, drag and release stores positions for
 * the pointer whose index comes from a system property, then asks for a repaint. A press resets
 * that pointer's record, drags add points to its trail, and a release stores the final position.
 * paint redraws everything from these arrays. Adding trail points and drawing the trail share a
 * lock on dragTrails.
 */
package pointertest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class PointerTrailCanvas extends Canvas{
    /**
     * Pointers currently down; a press raises it and a release lowers it.
     */
    private int activeCount;
    final PointerTestMIDlet midlet;
    // per pointer: press x, press y, last x, last y
    private int [][] pointerPoints;
    private int [] dragCounts;
    /**
     * Per pointer, the {x, y} drag points in arrival order; only the first dragCounts entries
     * belong to the current gesture.
     */
    private int [][][] dragTrails;
    PointerTrailCanvas(PointerTestMIDlet midlet)
    {
        this.midlet = midlet;
        this.pointerPoints = new int[20][4];
        this.dragCounts=new int[20];
        this.dragTrails = new int[20][10][];
        for(int i = 0; i < 20; i++) {
            // Integer.MIN_VALUE in the press and last-position columns means nothing is recorded,
            // and paint skips such markers.
            pointerPoints[i][3] = pointerPoints[i][2] = pointerPoints[i][1] = pointerPoints[i][0] = Integer.MIN_VALUE;
        }
    }
    protected void paint(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        g.setColor(0);
        // Shows how many pointers are currently down.
        g.drawString(new StringBuffer().append(activeCount).toString(), 10, 10, 0);
        
        for(int i = 0; i < 20; i++) {
            // A red square marks where this pointer was pressed.
            if(pointerPoints[i][0] != Integer.MIN_VALUE) {
                g.setColor(0xff0000);
                g.drawRect(pointerPoints[i][0] - 2, pointerPoints[i][1] - 2, 4, 4);
            }
            // A green square marks the latest drag or release position; the trail is drawn only
            // once such a position exists.
            if(pointerPoints[i][2] != Integer.MIN_VALUE) {
                g.setColor(0xff00);
                g.drawRect(pointerPoints[i][2] - 2, pointerPoints[i][3] - 2, 4, 4);
                int size=dragCounts[i];
                if(size>0) {
                    if(pointerPoints[i][0] != Integer.MIN_VALUE)
                    {
                        g.setColor(0xff);
                        g.drawLine(pointerPoints[i][0], pointerPoints[i][1], dragTrails[i][0][0], dragTrails[i][0][1]);
                    }
                    // Holding the same lock as pointerDragged keeps new points and array
                    // replacement from happening during this loop.
                    synchronized(dragTrails) 
                    {
                        // Draws size - 1 segments between consecutive points, with a magenta dot
                        // on each point except the last.
                        for(int j=0; j < size - 1; j++) {
                            g.setColor(0xff);
                            g.drawLine(dragTrails[i][j][0], dragTrails[i][j][1], dragTrails[i][j+1][0], dragTrails[i][j+1][1]);
                            g.setColor(0xff00ff);
                            g.drawRect(dragTrails[i][j][0] - 1, dragTrails[i][j][1] - 1, 2, 2);
                        }                                        
                    }
                }
            }
        }
    }
    public void pointerPressed(int x, int y)
    {
        activeCount++;
        int id=0;
        try{
            // A missing or non-numeric property makes parseInt throw, so the index stays 0.
            id = Integer.parseInt(System.getProperty("com.nokia.pointer.number"));
        }catch(Exception ex){}
        // The first pointer down clears every pointer's press marker, but earlier latest-position
        // markers stay.
        if(activeCount == 1)
        {
            for(int i = 0; i < 20; i++) {
                pointerPoints[i][1]=pointerPoints[i][0] = Integer.MIN_VALUE;
            }
        }
        pointerPoints[id][0] = x;
        pointerPoints[id][1] = y; 
        pointerPoints[id][2] =pointerPoints[id][3] = Integer.MIN_VALUE;
        dragCounts[id]=0;
        repaint();
    }
    public void pointerDragged(int x, int y)
    {
        int id=0;
        try{
            id = Integer.parseInt(System.getProperty("com.nokia.pointer.number"));
        }catch(Exception ex){}
        synchronized(dragTrails)
        {
            // The post-increment makes slot the index of this point while the count already
            // includes it.
            int slot=dragCounts[id]++;
            // Grows by 10 when full: capacity starts at 10, so the eleventh drag gets slot 10, a
            // 20-entry array, and the first 10 points copied over.
            if(slot>= dragTrails[id].length)
            {
                int [][] tempPoints = new int[slot + 10][];
                System.arraycopy(dragTrails[id], 0, tempPoints, 0, slot);
                dragTrails[id] = tempPoints;            
            }
            dragTrails[id][slot]=new int[] {x, y};
        }
        pointerPoints[id][2] = x;
        pointerPoints[id][3] = y;
        repaint();
    }
    public void pointerReleased(int x, int y)
    {
        activeCount--;
        int id=0;
        try{
            id = Integer.parseInt(System.getProperty("com.nokia.pointer.number"));
        }catch(Exception ex){}
        // A release records the final position as the latest point and leaves the trail in place.
        pointerPoints[id][2] = x;
        pointerPoints[id][3] = y;    
        repaint();
    }
    
}
