/*
 * A map element that groups child elements held in its registry and passes lifecycle calls on to
 * them. Destroy, low-memory, pause and drawing go to every child, while focus changes and the
 * pending-work check go only to visible ones. Hiding, activation and refreshes are handed to the
 * owning MapContext rather than handled here. The layers registry must be set before any of these
 * calls, because each one reads it.
 */
package nav.sdk;

import android.graphics.Canvas;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Rectangle;

import java.util.Vector;

import nav.sdk.MapContext.MapElement;

public class LayerGroup extends MapElement
{
  protected ElementRegistry layers;
  private String logTag = "LayerManager";

  protected LayerGroup(NBIContext context, String name, TileLayer tileLayer, MapSettings settings)
  {
    super(context, name, tileLayer, settings);
  }

  public final void setHidden(boolean hidden)
  {
    ((MapContext)getOwner()).setHidden(hidden);
  }

  @Override
  public final void setActive(boolean active, boolean redraw)
  {
    ((MapContext)getOwner()).setActive(active, redraw);
  }

  /**
   * Sets the child's visibility. A PinLayer also clears its state when hidden and passes the
   * visibility on to its POI tile layer, if it has one. The owner then refreshes the element and
   * is made inactive without a redraw.
   */
  public final void setChildVisible(MapElement element, boolean visible)
  {
    element.setVisible(visible);
    if ((element instanceof PinLayer))
    {
      PinLayer pinLayer = (PinLayer)element;
      if (!visible)
        pinLayer.clearState();
      PoiTileLayer poiTileLayer = pinLayer.getListener();
      if (poiTileLayer != null)
        poiTileLayer.setVisible(visible);
    }
    ((MapContext)getOwner()).refreshElement(element);
    setActive(false, false);
  }

  @Override
  public final void destroy()
  {
    // Children are destroyed before the group's own destroy runs.
    Vector elements = this.layers.getElements();
    int i = 0;
    while (i < elements.size())
    {
      ((MapElement)elements.elementAt(i)).destroy();
      i++;
    }
    super.destroy();
  }

  @Override
  public final void onLowMemory()
  {
    MapContext.Logger.log(this.logTag, "onLowMemory");
    Vector elements = this.layers.getElements();
    int i = 0;
    while (i < elements.size())
    {
      ((MapElement)elements.elementAt(i)).onLowMemory();
      i++;
    }
  }

  @Override
  protected final void onPause()
  {
    Vector elements = this.layers.getElements();
    int i = 0;
    while (i < elements.size())
    {
      ((MapElement)elements.elementAt(i)).onPause();
      i++;
    }
  }

  @Override
  protected final void onFocusChanged(boolean focused)
  {
    Vector elements = this.layers.getVisibleElements();
    int i = 0;
    while (i < elements.size())
    {
      ((MapElement)elements.elementAt(i)).onFocusChanged(focused);
      i++;
    }
  }

  @Override
  public final boolean hasPendingWork()
  {
    Vector elements = this.layers.getVisibleElements();
    // True if any visible child has pending work; with no visible children the result is false.
    boolean pending = false;
    int i = 0;
    // every visible child is asked, even after one reported pending work
    while (i < elements.size())
    {
      boolean childPending = ((MapElement)elements.elementAt(i)).hasPendingWork();
      pending = pending || childPending;
      i++;
    }
    return pending;
  }

  @Override
  public final void drawChildren(Canvas canvas, Rectangle bounds, boolean force)
  {
    Vector elements = this.layers.getElements();
    int i = 0;
    while (i < elements.size())
    {
      ((MapElement)elements.elementAt(i)).drawChildren(canvas, bounds, force);
      i++;
    }
  }
}
