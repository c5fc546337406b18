/*
 * Builds a name record from a DataNode: primary and secondary text, pronunciation, unnamed and
 * toward flags, an optional translation code and optional country information. A null node leaves
 * every field at its default. The getters turn missing names into empty strings and still answer
 * country questions when no country information was present.
 */
package nav.sdk;

public final class PlaceName
{
  private String primary;
  private String secondary;
  private String pronunciation;
  private boolean unnamed;
  private boolean toward;
  private CountryInfo countryInfo;
  /**
   * Shown only by toString; no getter returns it.
   */
  private long translationCode;

  public PlaceName(DataNode node)
  {
    if (node != null)
    {
      this.unnamed = AnimationController.hasChild(node, "unnamed");
      // The translation code is read only when unnamedTranslation is on and an "unnamed" child exists. A
      // missing "trans" attribute leaves it at 0.
      if ((FeatureFlags.unnamedTranslation) && (this.unnamed))
      {
        DataNode unnamedNode = AnimationController.getOnlyChild(node, "unnamed");
        try
        {
          this.translationCode = MapProjection.parseLongAttribute(unnamedNode, "trans");
        }
        catch (AttributeNotFoundException e)
        {
          // translation code stays unset
        }
      }
      this.toward = AnimationController.hasChild(node, "toward");
      this.primary = ParamUtil.getString(node, "primary");
      this.secondary = ParamUtil.getStringOrEmpty(node, "secondary");
      this.pronunciation = ParamUtil.getStringOrEmpty(node, "pronun");
      AnimationController.hasChild(node, "unpaved");
      // The country-info child is optional; without it countryInfo stays null.
      DataNode countryNode = AnimationController.getOnlyChild(node, "country-info");
      if (countryNode != null)
        this.countryInfo = new CountryInfo(countryNode);
    }
  }

  public final CountryInfo getCountryInfo()
  {
    return this.countryInfo;
  }

  /**
   * Missing country information counts as unknown.
   */
  public final boolean isCountryUnknown()
  {
    if (this.countryInfo == null)
      return true;
    return this.countryInfo.isUnknown();
  }

  /**
   * Null when no country information was read.
   */
  public final String getCountryCode()
  {
    if (this.countryInfo == null)
      return null;
    return this.countryInfo.getCountryCode();
  }

  /**
   * A missing primary name comes back as "".
   */
  public final String getPrimary()
  {
    String text;
    if (this.primary == null)
      text = "";
    else
      text = this.primary;
    return text;
  }

  public final String getSecondary()
  {
    if (this.secondary == null)
      return "";
    return this.secondary;
  }

  public final boolean isUnnamed()
  {
    return this.unnamed;
  }

  public final boolean isToward()
  {
    return this.toward;
  }

  @Override
  public final String toString()
  {
    // Fields are printed as stored, so a null primary appears as "null(primary)" even though
    // getPrimary would return "".
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.primary).append("(primary), ").append(this.secondary).append("(secondary), ").append(this.pronunciation).append("(pronun), ").append(this.translationCode).append("(translation code). country info=").append(this.countryInfo);
    return buffer.toString();
  }
}
