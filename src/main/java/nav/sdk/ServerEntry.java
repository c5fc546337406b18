/*
 * Immutable record of five strings describing a server (name, url, user, password and token), with
 * getters and a static writer that serializes them.
 */
package nav.sdk;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ServerEntry {
    private final String name;
    private final String url;
    private final String user;
    private final String password;
    private final String token;

    public ServerEntry(String name, String url, String user, String password, String token) {
        this.name = name;
        this.url = url;
        this.user = user;
        this.password = password;
        this.token = token;
    }

    public final String getName() {
        return name;
    }

    public final String getUrl() {
        return url;
    }

    public final String getUser() {
        return user;
    }

    public final String getPassword() {
        return password;
    }

    public final String getToken() {
        return token;
    }

    /**
     * Writes the fields with writeUTF in the fixed order name, url, user, password, token, so a
     * reader must call readUTF in the same order; a null field makes writeUTF throw
     * NullPointerException.
     */
    static void write(DataOutputStream stream, ServerEntry entry) throws IOException {
        stream.writeUTF(entry.name);
        stream.writeUTF(entry.url);
        stream.writeUTF(entry.user);
        stream.writeUTF(entry.password);
        stream.writeUTF(entry.token);
    }
}
