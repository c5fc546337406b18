/*
 * Mutable holder of fuel preferences: a fuel type and price object, a unit code and two flags,
 * with no values set beyond Java's defaults.
 */
package nav.sdk;

public final class FuelSettings
{
  private CurrencyRate fuelType;
  private PoiCategory fuelPrice;
  private short fuelUnit;
  private boolean average;
  private boolean low;

  public final CurrencyRate getFuelType()
  {
    return this.fuelType;
  }

  public final void setFuelType(CurrencyRate fuelType)
  {
    this.fuelType = fuelType;
  }

  public final PoiCategory getFuelPrice()
  {
    return this.fuelPrice;
  }

  public final void setFuelPrice(PoiCategory fuelPrice)
  {
    this.fuelPrice = fuelPrice;
  }

  public final short getFuelUnit()
  {
    return this.fuelUnit;
  }

  public final void setFuelUnit(String unit)
  {
    // A case-insensitive "g" gives unit 1 and any other string gives 2, so "L" gives 2. A null
    // string throws NullPointerException.
    this.fuelUnit = unit.equalsIgnoreCase("g") ? (short)1 : (short)2;
  }

  public final boolean isAverage()
  {
    return this.average;
  }

  public final void setAverage(boolean average)
  {
    this.average = average;
  }

  public final boolean isLow()
  {
    return this.low;
  }

  public final void setLow(boolean low)
  {
    this.low = low;
  }
}
