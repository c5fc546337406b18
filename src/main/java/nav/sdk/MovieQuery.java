package nav.sdk;

/**
 * A request with scheme "movie" whose parameters are a MovieIdQuery. Each add method forwards its
 * value to the query's method of the same name.
 */
public final class MovieQuery extends BaseRequest3
{
  public MovieQuery(GeoLocation location)
  {
    super(location, new MovieIdQuery());
    this.scheme = "movie";
  }

  public final void addGenre(String value)
  {
    ((MovieIdQuery)super.getParams()).addGenre(value);
  }

  public final void addSortBy(String value)
  {
    ((MovieIdQuery)super.getParams()).addSortBy(value);
  }

  public final void addShowing(String value)
  {
    ((MovieIdQuery)super.getParams()).addShowing(value);
  }
}
