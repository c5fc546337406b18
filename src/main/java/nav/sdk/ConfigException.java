/*
 * A checked exception that carries only a message, passed straight to Exception.
 */
package nav.sdk;

public class ConfigException extends Exception {

    public ConfigException(String s) {
        super(s);
    }
}
