package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a phone number made up of a type, a country code, an area code,
 * a number and an optional extension.
 * 
 * This class supports version 1 of the binary data format, read and write.
 */
public final class PhoneNumber
{
	private int type;
	private String countryCode;
	private String areaCode;
	private String number;
	private String extension;
	
	private PhoneNumber()
	{
	}

	/**
	 * Creates a PhoneNumber object instance.
	 * @param type The phone number type, from 0 (primary) to 4 (fax).
	 * @param countryCode The country code.  Set to <code>null</code> if you do not know.
	 * @param areaCode The area code.  Set to <code>null</code> if you do not know.
	 * @param number The number.
	 * @throws IllegalArgumentException The <code>type</code> field is invalid.
	 */
	public PhoneNumber(int type, String countryCode, String areaCode, String number)
	{
		if (type < 0 || type > 4) {
			throw new IllegalArgumentException("type is not valid");
		}
		this.type = type;
		this.countryCode = TextUtils.extractDigits((countryCode == null) ? "" : countryCode);
		this.areaCode = TextUtils.extractDigits((areaCode == null) ? "" : areaCode);
		this.number = TextUtils.extractDigits(number);
	}

	/**
	 * Checks against another PhoneNumber for equality.  The extension is not compared.
	 * @param obj The PhoneNumber instance to compare with.
	 * @return <code>true</code> if equal, otherwise <code>false</code>.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj)
	{
		boolean result = true;
		
		if (obj == null || obj.getClass().equals(this.getClass()) == false) {
			result = false;
		} else {
			PhoneNumber other = (PhoneNumber) obj;
			
			// Compare stored info.
			if (this.type != other.type) {
				result = false;
			} else if (this.countryCode == null && other.countryCode != null) {
				result = false;
			} else if (this.countryCode != null && other.countryCode == null) {
				result = false;
			} else if (this.countryCode != null && other.countryCode != null && this.countryCode.equals(other.countryCode) == false) {
				result = false;
			} else if (this.areaCode == null && other.areaCode != null) {
				result = false;
			} else if (this.areaCode != null && other.areaCode == null) {
				result = false;
			} else if (this.areaCode != null && other.areaCode != null && this.areaCode.equals(other.areaCode) == false) {
				result = false;
			} else if (this.number == null && other.number != null) {
				result = false;
			} else if (this.number != null && other.number == null) {
				result = false;
			} else if (this.number != null && other.number != null && this.number.equals(other.number) == false) {
				result = false;
			}
		}
		
		return result;
	}

	/**
	 * Gets the currently set area code.<br>
	 * Examples: "512", "814"
	 * @return The current area code.
	 */
	public final String getAreaCode()
	{
		return this.areaCode;
	}
	
	/**
	 * Gets the currently set country code.  It will not include a plus (+)
	 * sign.<br>
	 * Examples: "1", "44", "61"
	 * 
	 * @return The current country code.
	 */
	public final String getCountryCode()
	{
		return this.countryCode;
	}

	/**
	 * Gets the full phone number currently set.<br>
	 * Example: "2555858"
	 * @return The current full phone number.
	 */
	public final String getNumber()
	{
		return this.number;
	}
	
	/**
	 * Gets the current contact number type.
	 * @return The contact number type, from 0 (primary) to 4 (fax).
	 */
	public final int getType()
	{
		return this.type;
	}

	/**
	 * Generates and returns a human readable form of the phone number type.
	 * @return The contact number type represented as a string.
	 */
	public final String getTypeName()
	{
		String typeName = null;
		
		switch (this.type) {
			case 0:
				typeName = "primary";
				break;
			case 1:
				typeName = "secondary";
				break;
			case 2:
				typeName = "national";
				break;
			case 3:
				typeName = "mobile";
				break;
			case 4:
				typeName = "fax";
				break;
			default:
				break;
		}

		return typeName;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode()
	{
		int seed = 407 + this.type;

		seed *= 37;
		if (this.countryCode != null) {
			seed += this.countryCode.hashCode();
		}
		
		seed *= 37;
		if (this.areaCode != null) {
			seed += this.areaCode.hashCode();
		}
		
		seed *= 37;
		if (this.number != null) {
			seed += this.number.hashCode();			
		}
		
		return seed;
	}
	
	/**
	 * Sets the values.
	 * @param type The phone number type, from 0 (primary) to 4 (fax).
	 * @param countryCode The country code.  This parameter is allowed to be <code>null</code> if not known.
	 * @param areaCode The area code.  This parameter is allowed to be <code>null</code> if not known.
	 * @param number The phone number itself.
	 * @exception IllegalArgumentException The <code>type</code> was not set to a valid type or the
	 *                                     <code>number</code> field was <code>null</code> or empty.
	 * @see nav.sdk.PhoneNumber#PhoneNumber(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	public final void set(int type, String countryCode, String areaCode, String number)
	{
		if (type < 0 || type > 4) {
			throw new IllegalArgumentException("type is not valid");
		}
		if (number == null) {
			throw new IllegalArgumentException("number is null");
		}
		if (number.length() == 0) {
			throw new IllegalArgumentException("number is empty");
		}
		this.type = type;
		this.countryCode = TextUtils.extractDigits((countryCode == null) ? "" : countryCode);
		this.areaCode = TextUtils.extractDigits((areaCode == null) ? "" : areaCode);
		this.number = TextUtils.extractDigits(number);
	}
	
	/**
	 * Provides a string representation of the PhoneNumber object, and thus the phone number
	 * for display purposes.
	 * <br><br>
	 * Example: +1 512-555-5858
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString()
	{
		StringBuffer display = new StringBuffer();

		if (this.countryCode != null && this.countryCode.length() > 0) {
			display.append('+');
			display.append(this.countryCode);
			display.append(' ');			
		}
		if (this.areaCode != null && this.areaCode .length() > 0) {
			display.append(this.areaCode);
			display.append('-');			
		}
		if (this.number != null) {
			if (this.number.length() > 3) {
				display.append(this.number.substring(0,3));
				display.append('-');
				if (this.number.substring(3).length() > 3 && (this.areaCode == null || this.areaCode.equals(""))) {
					display.append(this.number.substring(3, 6));
					display.append('-');
					display.append(this.number.substring(6));
				} else {
					display.append(this.number.substring(3));
				}
			} else {
				display.append(this.number);
			}
		}
		
		return display.toString();
	}

	/**
	 * Sets the contact number type, but does not validate the number existence.
	 * @param type The contact number type, from 0 (primary) to 4 (fax).
	 * @exception IllegalArgumentException The type was out of range.
	 */
	public final void setType(int type)
	{
		if (type < 0 || type > 4) {
			throw new IllegalArgumentException("invalid type value");
		}
		this.type = type;
	}

	/**
	 * Retrieves the extension number, if any.
	 * 
	 * @return The phone extension.
	 */
	public final String getExtension()
	{
		return extension;
	}

	/**
	 * Sets the extension number.
	 * @param extension A string representing the extension.
	 */
	public final void setExtension(String extension)
	{
		this.extension = extension;
	}

	/**
	 * Reads a PhoneNumber object from a data stream in binary format.
	 * @param inputStream The data stream from which the object will be read.  Cannot be <code>null</code>.
	 * @throws IOException An I/O exception occurred or the data format version is not supported.
	 */
	public static PhoneNumber read(DataInputStream inputStream) throws IOException
	{
		PhoneNumber phoneNumber = new PhoneNumber();
		
		if (inputStream.readInt() != 1) {
			throw new IOException("Unsupported data format version.  PhoneNumber only supports version 1.");
		}
		phoneNumber.type = inputStream.readInt();
		phoneNumber.countryCode = StreamCodec.readOptionalString(inputStream);
		phoneNumber.areaCode = StreamCodec.readOptionalString(inputStream);
		phoneNumber.number = StreamCodec.readOptionalString(inputStream);
		phoneNumber.extension = StreamCodec.readOptionalString(inputStream);
		return phoneNumber;
	}

	/**
	 * Writes this object to a stream in binary format.  The data written to this object
	 * stream should be parseable by <code>PhoneNumber.read</code> method.
	 * @param outputStream The data stream to write this object to.  Cannot be <code>null</code>.
	 * @throws IOException An I/O exception occurred.
	 */
	public final void write(DataOutputStream outputStream) throws IOException
	{
		outputStream.writeInt(1);
		outputStream.writeInt(type);
		StreamCodec.writeOptionalString(outputStream, countryCode);
		StreamCodec.writeOptionalString(outputStream, areaCode);
		StreamCodec.writeOptionalString(outputStream, number);
		StreamCodec.writeOptionalString(outputStream, extension);
	}
}
