/*
 * Holds one styled piece of display text: a colour, font size and style codes, a line-break flag,
 * an optional link, and optionally an address, phone number or route options whose encoded form
 * replaces the plain text. The static parsers turn descriptive strings into font codes 1, 2 or 3,
 * with 2 as the default for both size and style.
 */
package nav.sdk;

public final class TextElement {

	private int color;
	private String text;
	/**
	 * Both fields stay at 2 when a constructor does not set them, which matches what the parsers
	 * return when no keyword is found.
	 */
	private byte fontStyle = 2;
	private byte fontSize = 2;
	private String href;
	private boolean newLine;
	private PhoneNumber phoneNumber;
	private RouteOptions routeOptions;
	private Location2 addressInput;
	
	public TextElement() {}
	
	public TextElement(String text, int color, byte fontSize, byte fontStyle, boolean newLine) {
		this.text = text;
		this.color = color;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.newLine = newLine;
	}
	/**
	 * Size and style are both parsed from the same string. For example, "Large Bold" gives size 3
	 * and style 1, and "italic" gives size 2 and style 3.
	 */
	public TextElement(String text,int color,String fontSize,boolean newLine){
		this.text = text;
		this.color = color;
		this.newLine = newLine;
		this.fontSize = TextElement.getFontSize(fontSize);
		this.fontStyle = TextElement.getFontStyle(fontSize);
	}
	public TextElement(Location2 addressInput,int color,byte fontSize,byte fontStyle,boolean newLine) {
		this.addressInput = addressInput;
		this.color = color;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.newLine = newLine;
	}
	
	public TextElement(PhoneNumber phoneNumber, int color, byte fontSize,byte fontStyle, boolean newLine){
		this.phoneNumber = phoneNumber;
		this.color = color;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.newLine = newLine;
	}
	
	public TextElement(RouteOptions routeOptions, int color, byte fontSize,byte fontStyle, boolean newLine){
		this.routeOptions = routeOptions;
		this.color = color;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.newLine = newLine;
	}
	
	
	public Location2 getAddressInput(){
		return addressInput;
	}
	
	public PhoneNumber getPhoneNumber(){
		return phoneNumber;
	}
	
	public RouteOptions getRouteOptions(){
		return routeOptions;
	}
	
	/**
	 * Address comes first, then phone number, then route options, then plain text, so setText has
	 * no visible effect while any of those is set. Each call encodes again through the app
	 * settings.
	 */
	public String getText() {
		if(addressInput!=null){
			return AppConfig.getInstance().getSettings().encodeKey(addressInput);
		}else if(phoneNumber!=null){
			return AppConfig.getInstance().getSettings().encodeValue(phoneNumber);
		}else if(routeOptions!=null){
			return AppConfig.getInstance().getSettings().encodeEntry(routeOptions);
		}
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public byte getFontSize() {
		return fontSize;
	}

	public void setFontSize(byte fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isNewLine() {
		return newLine;
	}

	public void setNewLine(boolean newLine) {
		this.newLine = newLine;
	}
	
	/**
	 * Packs the colour as 0x00RRGGBB from the low 8 bits of each part. For example, (255, 128, 0)
	 * gives 0xFF8000, and 256 counts as 0.
	 */
	public void setColorRgb(int r, int g, int b) {
		this.color = 
			  (r & 0xff) << 16
			| (g & 0xff) << 8
			| (b & 0xff); 
	}
	
	public int getColor() {
		return color;
	}
	
	/**
	 * The match is a case-insensitive substring, and "large" is checked first, so "large small"
	 * and "x-large" both give 3. A null string throws a NullPointerException.
	 */
	public static byte getFontSize(String fontSize){
		fontSize = fontSize.toLowerCase();
		if(fontSize.indexOf("large")>=0){
			return 3;
		}else if(fontSize.indexOf("small")>=0){
			return 1;
		}
		return 2;
	}
	
	/**
	 * "bold" wins over "italic", so "Bold Italic" gives 1.
	 */
	public static byte getFontStyle(String fontStyle){
		fontStyle = fontStyle.toLowerCase();
		if(fontStyle.indexOf("bold")>=0){
			return 1;
		}else if(fontStyle.indexOf("italic")>=0){
			return 3;
		}
		return 2;
	}

	public byte getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(byte fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * @param href the href to set
	 */
	public void setHref(String href) {
		this.href = href;
	}
	
}
