/*
 * Carries an optional image URL on a message channel; the no-argument constructor leaves it null.
 */
package nav.sdk;

public final class ImageSource extends MessageChannel 
{
	private String imageUrl;

	public ImageSource()
	{
	}
	
	public ImageSource( String url )
	{
		imageUrl = url;
	}
	
	public final String getImageUrl()
	{
		return imageUrl;
	}
}
