/*
 * Map state that adds three text lines and four on/off flags; copy produces a new MapSettings
 * carrying both the base state and these added fields.
 */
package nav.sdk;

public final class MapSettings extends MapState
{

	private String primaryText;
	private String secondaryText;
	private String tertiaryText;
	private boolean zoomButtons;
	private boolean trafficButton;
	private boolean drawEnabled;
	private boolean scaleBarEnabled;

	@Override
	public final Object copy()
	{
		// copyTo fills the base MapState part first; the added fields are then copied by hand, so
		// a new field must also be added here or copies will lose it.
		final MapSettings clone = new MapSettings();
		this.copyTo(clone);
		clone.primaryText = this.primaryText;
		clone.secondaryText = this.secondaryText;
		clone.tertiaryText = this.tertiaryText;
		clone.zoomButtons = this.zoomButtons;
		clone.trafficButton = this.trafficButton;
		clone.drawEnabled = this.drawEnabled;
		clone.scaleBarEnabled = this.scaleBarEnabled;
		return clone;
	}

	/**
	 * Strings are stored as given, null included, and copy shares the same String references.
	 */
	public void setPrimaryText(String _primaryText)
	{
		this.primaryText = _primaryText;
	}

	public String getPrimaryText()
	{
		return this.primaryText;
	}

	public void setSecondaryText(String _secondaryText)
	{
		this.secondaryText = _secondaryText;
	}

	public String getSecondaryText()
	{
		return this.secondaryText;
	}
	
	public void setTertiaryText(String _tertiaryText)
	{
		this.tertiaryText = _tertiaryText;
	}

	public String getTertiaryText()
	{
		return this.tertiaryText;
	}
	
	/**
	 * Set whether the Zoom Buttons are enabled.
	 * 
	 * @param enable
	 */
	public void setZoomButtons(boolean enable)
	{
		// Stored only; this class has no getter for the zoom and traffic flags, so copy is the
		// only place they are read.
		this.zoomButtons = enable;
	}

	/**
	 * Set whether the Traffic button is enabled.
	 * 
	 * @param enable
	 */
	public void setTrafficButton(boolean enable)
	{
		this.trafficButton = enable;
	}

	public boolean isDrawEnabled()
	{
		return drawEnabled;
	}

	public void setDrawEnabled(boolean enable)
	{
		this.drawEnabled = enable;
		
	}
	
	/**
	 * Get whether the Scale Bar is enabled.
	 */
	public boolean isScaleBarEnabled()
	{
		return this.scaleBarEnabled;
	}
	
	/**
	 * Set whether the Scale Bar is enabled.
	 * 
	 * @param enable
	 */
	public void setScaleBarEnabled(boolean enable)
	{
		this.scaleBarEnabled = enable;
	}
}
