/*
 * Holds a waypoint's name, index and type, set only by the constructor since there are no setters.
 */
package nav.sdk;

public final class Waypoint
{
  private String name;
  private int index;
  private int type;

  public Waypoint(String name, int index, int type)
  {
    this.name = name;
    this.index = index;
    this.type = type;
  }

  public final String getName()
  {
    return this.name;
  }

  public final int getIndex()
  {
    return this.index;
  }

  public final int getType()
  {
    return this.type;
  }
}
