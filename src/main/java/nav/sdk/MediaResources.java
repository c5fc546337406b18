/*
 * Builds a frozen IsetRegistry holding the "text", "image" and "voice" resource sets, taken from
 * the constructor's array, and looks up the text and image sets by name.
 */
package nav.sdk;

/**
 * Registers the text, image and voice resource sets.
 */
public class MediaResources {

	private IsetRegistry resourceSet;

	public InstructionFilter getImageResource(){
		return resourceSet.getIset("image");
	}
	
	public InstructionFilter getTextResource(){
		return resourceSet.getIset("text");
	}
	
	/**
	 * The array needs at least three entries in this order: text, image, voice; a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public MediaResources(ValueProvider[] resourceArray) {
		if (this.resourceSet == null) {
			this.resourceSet = new IsetRegistry();
			this.resourceSet.register("text", "directions", resourceArray[0]);
			this.resourceSet.register("image", "images", resourceArray[1]);
			this.resourceSet.register("voice", "config.tps", resourceArray[2]);
			this.resourceSet.freeze();
		}
	}
}
