package nav.sdk;

import java.util.Vector;

/**
 * FormattedTextList is a container class for TextElement objects.
 * 
 * @see nav.sdk.TextElement
 */
public final class FormattedTextList
{

	/**
	 * Constructor
	 */
	public FormattedTextList()
	{
		// Starts with room for one element and grows as needed.
		items = new Vector(1);
	}

	/**
	 * Get the number of TextElement in this container
	 * 
	 * @return Number of TextElement
	 */
	public int getFormattedTextCount()
	{
		return items.size();
	}

	/**
	 * Get the TextElement at the specified index. Using
	 * getFormattedTextCount() to determine the upper bound for the "index"
	 * 
	 * @return A TextElement specified by "index"
	 */
	public TextElement getFormattedText(final int index)
			throws IndexOutOfBoundsException
	{
		// Throws for any index outside 0 to getFormattedTextCount() - 1.
		return (TextElement) items.elementAt(index);
	}

	/**
	 * Add TextElement to the container.
	 * 
	 * @param element
	 *            =TextElement to be added to this container
	 */
	public void addFormattedText(final TextElement element)
	{
		// Keeps insertion order; null and duplicates are accepted.
		items.addElement(element);
	}

	private Vector items;
}
