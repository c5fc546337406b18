/*
 * Pin layer on the map element tree whose methods do nothing by default. Drawing and pin changes
 * are ignored, and queries answer with -1, false, 0 or null, meaning no pin. The constructor
 * passes its arguments unchanged to MapElement.
 */
package nav.sdk;

import android.graphics.Canvas;

import com.alvatec.common.NBIContext;
import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Rectangle;

import nav.sdk.MapContext.MapElement;

public abstract class PinOverlay extends MapElement
{
    protected PinOverlay(NBIContext nbiContext, String s, MapElement mapLayer2, MapState mapStyle) {
        super(nbiContext,s,mapLayer2,mapStyle);
    }

    public void draw(Canvas canvas, Rectangle rectangle, boolean z) {
    }

    /**
     * -1 stands for no index here, as it does in getNextPin, getPrevPin and findPin.
     */
    public int addPin(Pin pin, boolean view, boolean zoomTo, boolean focus) {
        return -1;
    }

    public boolean insertPin(int index, Pin pin, boolean view, boolean zoomTo) {
        return false;
    }

    public void removeAllPins() {
    }

    public boolean removePin2(int index) {
        return false;
    }

    public boolean selectPinAt(int index, boolean selected) {
        return false;
    }

    public boolean selectPin(Pin pin, boolean view) {
        return false;
    }

    /**
     * Reports an empty overlay, which matches getPin returning null.
     */
    public int getPinCount() {
        return 0;
    }

    public Pin getPin(int index) {
        return null;
    }

    public int getNextPin(int i) {
        return -1;
    }

    public int getPrevPin(int i) {
        return -1;
    }

    protected void clearState() {
    }

    protected Pin getSelectedPin() {
        return null;
    }

    protected int getSelectedIndex() {
        return -1;
    }

    public int findPin(int i, int j) {
        return -1;
    }

    public int findPinAt(int i, int j, int slop) {
        return -1;
    }

    protected boolean hitTest(int i, int j) {
        return false;
    }

    public void onTap(int i, int j) {
    }
}
