/*
 * Request at a position, tagged by theater ID, using the movie-theater scheme.
 */
package nav.sdk;

public final class MovieTheaterRequest extends BaseRequest3 {
	public MovieTheaterRequest(GeoLocation position) {
		super(position, new TheaterIdTag());
		scheme = "movie-theater";
	}
}
