/*
 * Supplies an image either as a URL string or as raw bytes.
 */
package nav.sdk;

public interface ImageSource2
{
	public String getImageUrl();

	public byte[] getImageBinary();
}
