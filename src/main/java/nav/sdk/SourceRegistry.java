/*
 * Keeps one map tile source per type (base map, satellite, hybrid, traffic and route) plus a map
 * token, persisted in the "map-info" record store. The singleton is created lazily, loads the
 * store once and registers itself with AppConfig for lifecycle events. Each record is a UTF tag
 * followed by either the token or a source's fields in a fixed order. save deletes the store and
 * rewrites it from the current fields, and loadStore reads it back by tag. Lifecycle event 2 wipes
 * memory and store, and event 1 saves and drops the singleton so the next getInstance reloads.
 */
package nav.sdk;

import com.jalnetec.nb.LifecycleListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SourceRegistry implements LifecycleListener {
    private static SourceRegistry mapSourceStore;
    private LogUtil LOG = Log2.newChannel(256L);

    /**
     * Starts as an empty string, so getToken is non-null before any load; lifecycle event 2 sets
     * it to null.
     */
    private String smToken = "";

    private TileLayer2 routemapSource;
    private TileLayer2 basemapSource;
    private TileLayer2 satelliteSource;
    private TileLayer2 hybridSource;
    private TileLayer2 trafficSource;

    /**
     * Synchronized so that two threads cannot each create an instance and register it as a
     * listener.
     */
    public static synchronized SourceRegistry getInstance() {
        if (mapSourceStore == null) {
            mapSourceStore = new SourceRegistry();
            // Registration happens only when a new instance is created.
            AppConfig.getInstance().addListener(mapSourceStore);
        }

        return mapSourceStore;
    }

    private SourceRegistry() {
        loadStore();
    }

    private void loadStore() {
        StoreHandle smStore = null;
        try {
            smStore = StoreHandle.open("map-info", false);
            Loadable smRecEnum = smStore.enumerate(null);
            while (smRecEnum.isLoaded()) {
                int recId = smRecEnum.getProgress();
                byte[] data = smStore.getRecord(recId);
                DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    // Records with an unrecognised tag are skipped and leave every field
                    // unchanged; a later record with the same tag overwrites the value from an
                    // earlier one.
                    String type = dataInput.readUTF();
                    if ("at".equals(type)) {
                        smToken = dataInput.readUTF();
                    } else if ("ms".equals(type)) {
                        // readSource returns null when a read fails, so a truncated ms record
                        // leaves basemapSource null.
                        basemapSource = this.readSource(dataInput);
                    } else if ("ss".equals(type)) {
                        satelliteSource = this.readSource(dataInput);
                    } else if ("hs".equals(type)) {
                        hybridSource = this.readSource(dataInput);
                    } else if ("ts".equals(type)) {
                        trafficSource = this.readSource(dataInput);
                    } else if ("rs".equals(type)) {
                        routemapSource = this.readSource(dataInput);
                    }

                } catch (IOException e) {
                    // An IOException while reading the tag or token skips only this record, and
                    // the loop continues with the next one.
                    LOG.logError(e);
                } finally {
                    try {
                        dataInput.close();
                    } catch (Exception ignore) {
                        LOG.debug(ignore);
                    }
                }
            }
        } catch (NavException e) {
            // A NavException from opening or enumerating the store ends loading, and the fields
            // read so far are kept.
            LOG.info("Exception thrown when parsing map-info store");
        } finally {
            try {
                if (smStore != null) {
                    smStore.close();
                }
            } catch (Exception e) {
                LOG.debug(e);
            }
        }
    }

    public final void save() {
        StoreHandle store = null;
        try {
            // The store is deleted first so that each save writes a fresh set of records instead
            // of adding them alongside the old ones.
            StoreHandle.delete("map-info");
            // When every source and the token are null, nothing is written and the store stays
            // deleted; because the token starts as "", this happens only after event 2 or
            // setToken(null).
            if (basemapSource == null && satelliteSource == null && hybridSource == null && trafficSource == null && smToken == null && routemapSource == null) {
                return;
            }
            store = StoreHandle.open("map-info", true);
            // A null result from a failed serialization is skipped rather than stored.
            byte[] data = smToken == null ? null : serializeToken();
            if (data != null) {
                store.addRecord(data, 0, data.length);
            }

            data = serializeSource("ms", basemapSource);
            if (data != null) {
                store.addRecord(data, 0, data.length);
            }

            data = serializeSource("ss", satelliteSource);
            if (data != null) {
                store.addRecord(data, 0, data.length);
            }

            data = serializeSource("hs", hybridSource);
            if (data != null) {
                store.addRecord(data, 0, data.length);
            }

            if (trafficSource != null) {
                data = serializeSource("ts", trafficSource);
                store.addRecord(data, 0, data.length);
            }

            if (routemapSource != null) {
                data = serializeSource("rs", routemapSource);
                store.addRecord(data, 0, data.length);
            }

        } catch (NavException e) {
            LOG.info("Exception thrown when saving map-info store");
        } finally {
            try {
                if (store != null) {
                    store.close();
                }
            } catch (Exception e) {
                LOG.debug(e);
            }
        }

    }

    /**
     * The type names here (base_map, satellite and so on) differ from the two-letter store tags. A
     * new source replaces any earlier one of the same type, unknown types are logged and dropped,
     * and newSource must be non-null.
     */
    public final void setSource(TileLayer2 newSource) {
        if (newSource.getType().equals("base_map")) {
            basemapSource = newSource;
        } else if (newSource.getType().equals("satellite")) {
            satelliteSource = newSource;
        } else if (newSource.getType().equals("hybrid")) {
            hybridSource = newSource;
        } else if (newSource.getType().equals("traffic")) {
            trafficSource = newSource;
        } else if (newSource.getType().equals("route")) {
            routemapSource = newSource;
        } else {
            LOG.warning("Unknown map tile source type: " + newSource.getType());
        }
    }

    /**
     * type must be non-null; an unknown type logs a warning and returns null, just as a known but
     * unset type does.
     */
    public final TileLayer2 getSource(String type) {
        if (type.equals("base_map")) {
            return basemapSource;
        } else if (type.equals("satellite")) {
            return satelliteSource;
        } else if (type.equals("hybrid")) {
            return hybridSource;
        } else if (type.equals("traffic")) {
            return trafficSource;
        } else if (type.equals("route")) {
            return routemapSource;
        } else {
            LOG.warning("Unknown map tile source type: " + type);
            return null;
        }
    }

    /**
     * Forgets the sources, so the next lookups find none until new ones are set.
     */
    public final synchronized void clear() {
        // Unlike lifecycle event 2, this leaves the token and the stored records untouched.
        routemapSource = null;
        basemapSource = null;
        satelliteSource = null;
        hybridSource = null;
        trafficSource = null;
    }

    public final void setToken(String token) {
        LOG.info("Update map token");
        this.smToken = token;
    }

    public final String getToken() {
        return this.smToken;
    }

    private byte[] serializeToken() {
        byte[] result = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);
        try {
            // Writes the tag "at" and then the token as modified UTF-8, which is what loadStore
            // expects for that tag. writeUTF throws UTFDataFormatException when the encoding
            // exceeds 65535 bytes, so the error is logged and null is returned.
            dataOutput.writeUTF("at");
            dataOutput.writeUTF(this.smToken);
            result = out.toByteArray();

        } catch (IOException e) {
            LOG.logError(e);
        } finally {
            try {
                dataOutput.close();
            } catch (Exception ignore) {
                LOG.debug(ignore);
            }
        }

        return result;
    }

    private byte[] serializeSource(String type, TileLayer2 source) {
        if (source == null) {
            return null;
        }

        byte[] result = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);
        try {
            // The field order must match readSource exactly, because records carry no field names;
            // adding or reordering a field here would misread every stored source.
            dataOutput.writeUTF(type);
            dataOutput.writeUTF(source.getType());
            dataOutput.writeUTF(source.getUrl());
            dataOutput.writeUTF(source.getGeneration());
            dataOutput.writeUTF(source.getProjection());
            dataOutput.writeBoolean(source.isSecure());
            dataOutput.writeInt(source.getMinZoom());
            dataOutput.writeInt(source.getMaxZoom());
            dataOutput.writeInt(source.getRefTileLevel());
            dataOutput.writeUTF(source.getLocale());
            dataOutput.writeUTF(source.getDpi());
            dataOutput.writeInt(source.getTileSize());
            dataOutput.writeUTF(source.getKey());
            result = out.toByteArray();

        } catch (IOException e) {
            LOG.logError(e);
        } finally {
            try {
                dataOutput.close();
            } catch (Exception ignore) {
                LOG.debug(ignore);
            }
        }

        return result;
    }

    private TileLayer2 readSource(DataInputStream dataInput) {
        TileLayer2 source = null;

        try {
            // loadStore has already consumed the tag, so reading starts at the source's own type.
            String type = dataInput.readUTF();
            String url = dataInput.readUTF();
            String generation = dataInput.readUTF();
            String projection = dataInput.readUTF();
            boolean secure = dataInput.readBoolean();
            int minZoom = dataInput.readInt();
            int maxZoom = dataInput.readInt();
            int refTileLevel = dataInput.readInt();
            String locale = dataInput.readUTF();
            String dpi = dataInput.readUTF();
            int tileSize = dataInput.readInt();
            String key = dataInput.readUTF();

            // Constructor argument order differs from stream order: key moves to third place and
            // dpi comes before locale.
            source = new TileLayer2(type, url, key, generation, projection, secure, minZoom, maxZoom, refTileLevel, dpi, locale, tileSize);
        } catch (IOException e) {
            LOG.severe("IOException when parsing map source information from store");
            LOG.logError(e);
            // Any read failure deletes the whole store, while fields already loaded stay in
            // memory.
            StoreHandle.delete("map-info");
        }

        return source;
    }

    public final void onLifecycleEvent(short event) {
        // Event 2 clears memory and disk, so a later save finds everything null and writes
        // nothing.
        if (event == 2) {
            this.basemapSource = null;
            this.satelliteSource = null;
            this.routemapSource = null;
            this.hybridSource = null;
            this.trafficSource = null;
            this.smToken = null;

            try {
                StoreHandle.delete("map-info");
            } catch (NavException e) {
                LOG.info("Exception when deleting map information store");
            }
        } else if (event == 1) {
            // Event 1 persists the current state and then drops the singleton, so the next
            // getInstance builds a new instance and reloads from the store.
            this.save();
            mapSourceStore = null;
        }
    }
}
