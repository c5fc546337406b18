/*
 * Collects TileKey items in a vector and reports a flag that is always false.
 */
package nav.sdk;

import java.util.Vector;

public final class ItemList
{
  private final Vector items = new Vector();
  private final boolean flag = false;

  public ItemList()
  {
    this(false);
  }

  private ItemList(boolean flag)
  {
  }

  /**
   * Returns the live vector, so changes made by callers are visible here.
   */
  public final Vector getItems()
  {
    return this.items;
  }

  public final void addItem(TileKey tileKey)
  {
    this.items.addElement(tileKey);
  }

  public final boolean getFlag()
  {
    return this.flag;
  }
}
