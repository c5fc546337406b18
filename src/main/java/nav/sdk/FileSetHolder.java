/*
 * Pairs a required ValueProvider with a new InstructionFilter; the String argument is never
 * stored, and a null fileset throws IllegalArgumentException.
 */
package nav.sdk;

final class FileSetHolder {

    FileSetHolder(String s, ValueProvider fileset) {
        if (fileset == null) {
            throw new IllegalArgumentException("fileset is null.");
        } else {
            this.fileset = fileset;
            settings = new InstructionFilter();
            return;
        }
    }

    public ValueProvider fileset;
    public InstructionFilter settings;
}
