/*
 * Map pin for an Incident, wrapping it in a Place and also keeping the incident itself.
 */
package nav.sdk;

import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Place;

public final class PlacePin extends Pin
{
	Incident incident;

	public PlacePin(final int n, final Incident incident)
	{
		super(n, new Place(incident));
		this.incident = incident;
	}
}
