/*
 * Parses text lines describing a file set into per-file arrays and a lookup table. The first line
 * holds a timestamp and a file count; each later line holds a file name, an optional display name
 * and a size. The table maps each display name to its array index.
 */
package nav.sdk;

import java.util.Hashtable;

/**
 * Represents information about a FileSet.
 *  
 */
public final class FileSetInfo {
	
	long timestamp;
	boolean complete;
	int fileCount;
	Hashtable indexByName;
	String fileNames[];
	String displayNames[];
	int fileSizes[];
	boolean valid;
	
	public static FileSetInfo parse(String[] infoLines) {
		if (FeatureFlags.DEBUG) {
			Log2.logObject("createInstance", 16384L, (byte) 8);
		}

		long timestamp = 0;
		int fileCount = 0;
		Hashtable indexByName = null;
		String[] fileNames = null;
		String[] displayNames = null;
		int[] fileSizes = null;
		boolean valid = false;

		// Null or empty input is not an error: the result has valid false and null arrays.
		if (infoLines == null || infoLines.length == 0) {
			valid = false;
		} else {
			// first line is timestamp,filecount
			String[] tokens = TextUtils.splitList(infoLines[0], ',', false);
			if (tokens == null || tokens.length != 2) {
				throw new IllegalArgumentException("invalid fileset info");
			}
			
			timestamp = Long.parseLong(tokens[0]);
			fileCount = Integer.parseInt(tokens[1]);
			fileNames = new String[fileCount];
			displayNames = new String[fileCount];
			fileSizes = new int[fileCount];

			// file names
			indexByName = new Hashtable();
			for (int i = 0, j = 1; i < fileCount; i++, j++) {
				tokens = TextUtils.splitList(infoLines[j], ',', false);
				if (tokens == null || tokens.length != 3) {
					throw new IllegalArgumentException("invalid file info");
				}
				
				fileNames[i] = tokens[0];
				// When the second field is empty, the file name doubles as the display name.
				displayNames[i] = !tokens[1].equals("") ? tokens[1] : tokens[0];
				fileSizes[i] = Integer.parseInt(tokens[2]);
				
				// A repeated display name overwrites the earlier index.
				indexByName.put(displayNames[i], new Integer(i));
			}

			valid = true;
		}
		
		return new FileSetInfo(timestamp, fileCount, indexByName, fileNames,
				displayNames, fileSizes, valid);
	}

	private FileSetInfo(long timestamp, int fileCount, Hashtable indexByName,
			String[] fileNames, String[] displayNames, int[] fileSizes,
			boolean valid) {
		this.timestamp = timestamp;
		this.fileCount = fileCount;
		this.indexByName = indexByName;
		this.fileNames = fileNames;
		this.displayNames = displayNames;
		this.fileSizes = fileSizes;
		this.valid = valid;
	}
}
