package nav.sdk;

/**
 * A request with scheme "movie" whose parameters are a MovieIdQuery. Each setter forwards its
 * value to that query.
 */
public final class MovieQuery extends BaseRequest3
{
  public MovieQuery(GeoLocation location)
  {
    super(location, new MovieIdQuery());
    this.scheme = "movie";
  }

  public final void setTitle(String value)
  {
    ((MovieIdQuery)super.getParams()).addGenre(value);
  }

  public final void setDirector(String value)
  {
    ((MovieIdQuery)super.getParams()).addSortBy(value);
  }

  public final void setGenre(String value)
  {
    ((MovieIdQuery)super.getParams()).addShowing(value);
  }
}
