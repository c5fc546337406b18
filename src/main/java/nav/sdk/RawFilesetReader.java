/*
 * Reads named config files from a fileset and returns each one parsed into a DataNode wrapped in a
 * JsonHolder. lookup uses the fileset's in-memory data when present; otherwise it finds the file's
 * header in the FilesetManifest table and reads the bytes either from a local file listed in a
 * FileSetInfo manifest or from a store record. The header table is kept as a serialized record in
 * that store; the inner class compares its version with the manifest timestamp and rebuilds the
 * store when they disagree. Manifests are parsed once per fileset name and shared through a static
 * cache.
 */
package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RawFilesetReader implements NamedLookup {
   private StoreHandle store;
   private FilesetManifest state;
   private PropertyTable schema;
   private String filesetName;
   private String rootUrl;
   private NamedPayload fileset;
   /**
    * Parsed nodes by file name, reused by later lookups of the same name.
    */
   private Hashtable parsedCache;
   /**
    * Bytes of the last store read, kept with its record offset in cachedHeaderId; offset 0 means
    * nothing is cached.
    */
   private byte[] cachedData;
   private int cachedHeaderId;
   private FileSetInfo manifest;
   /**
    * Shared by all readers and guarded by its own lock. A manifest that fails to parse is not
    * cached, so the next reader of that fileset tries again.
    */
   private static Hashtable manifestCache = new Hashtable();
   /**
    * Set by FilesetManifest when the stored header table must be rebuilt from the manifest.
    */
   private boolean dirty;
   /**
    * Read from setting 40 at class load and set to an empty string when unset or invalid; local
    * manifests and local file reads are used only when it is non-empty.
    */
   private static String localFilesetUri;

   public RawFilesetReader(NamedPayload fileset, PropertyTable schema) {
      this.filesetName = fileset.getName();
      this.rootUrl = fileset.getCode();
      this.fileset = fileset;
      this.schema = schema;
      // Without a local root no manifest is loaded, and reads go to the store.
      if (localFilesetUri != null && !localFilesetUri.equals("")) {
         synchronized(manifestCache) {
            FileSetInfo cachedManifest;
            if ((cachedManifest = (FileSetInfo)manifestCache.get(this.filesetName)) != null) {
               this.manifest = cachedManifest;
            } else {
               try {
                  if (FeatureFlags.DEBUG) {
                     Log2.logAt("initRawFilesetInfo : " + this.filesetName, 16384L, (byte)8);
                  }

                  // With root R and fileset maps, the manifest path is R/maps/fileset.manifest.
                  this.manifest = FileSetInfo.parse(StoreHandle.listFiles(localFilesetUri + "/" + this.filesetName + "/" + "fileset.manifest"));
                  manifestCache.put(this.filesetName, this.manifest);
               } catch (Exception e) {
                  if (FeatureFlags.DEBUG) {
                     Log2.logAt(e.getMessage(), 16384L, (byte)1);
                  }
               }
            }
         }
      }

      // Must come after the manifest is set, because the FilesetManifest constructor reads it to
      // build the header table.
      this.state = new FilesetManifest();
      this.parsedCache = new Hashtable();
   }

   public final ValueProvider lookup(String name) throws RequestException {
      DataNode node;
      try {
         if (this.parsedCache.containsKey(name)) {
            node = (DataNode)this.parsedCache.get(name);
         } else {
            // A fileset that carries its own data is parsed from that data whatever the name;
            // otherwise the named file's bytes are read.
            node = this.parseConfig(this.fileset.getData() != null ? this.fileset.getData() : this.readFileBytes(name));
         }

         // Parsed nodes are cached only for active filesets, and never when lowMemory is on.
         if (!FeatureFlags.lowMemory && this.fileset.isActive()) {
            this.parsedCache.put(name, node);
         }

         // Falls back to the client id when the fileset has no encoding.
         String encoding = this.fileset.getEncoding() != null ? this.fileset.getEncoding() : AppConfig.getInstance().getClientId();
         return new JsonHolder(node, encoding);
      } catch (Exception e) {
         // Every failure, including a missing file or a decode error, becomes this one fixed
         // message.
         throw new RequestException("Not a config fileset");
      }
   }

   public final boolean hasManifest() {
      return this.state.loaded;
   }

   private synchronized byte[] readFileBytes(String name) {
      try {
         TableEntry entry = this.findFileHeader(name);
         byte[] content = this.readFileContent(entry);
         // An entry's length field is the start offset and count is the size: content that is
         // exactly the file is returned as is, otherwise count bytes are copied from that offset,
         // so length 4 and count 10 copies bytes 4 to 13.
         if (entry.length == 0 && entry.count == content.length) {
            return content;
         } else {
            byte[] result = new byte[entry.count];
            System.arraycopy(content, entry.length, result, 0, entry.count);
            return result;
         }
      } catch (Exception e) {
         if (FeatureFlags.DEBUG) {
            Log2.logAt(e.getMessage(), 16384L, (byte)1);
         }

         // Failures yield null, and they are logged only in debug builds.
         return null;
      }
   }

   /**
    * Matches names ignoring case and returns the first match in table order; an unknown name
    * throws RequestException carrying the name.
    */
   private synchronized TableEntry findFileHeader(String name) throws RequestException {
      this.ensureLoaded();

      for(int index = 0; index < this.state.headers.size(); ++index) {
         TableEntry entry = (TableEntry)this.state.headers.elementAt(index);
         if (name.equalsIgnoreCase(entry.name)) {
            return entry;
         }
      }

      throw new RequestException(name);
   }

   private byte[] readFileContent(TableEntry entry) throws RequestException {
      if (entry == null) {
         throw new IllegalArgumentException("invalid fileHeader : null");
      } else {
         // One-entry cache keyed by record offset: reading the same record again reuses its bytes,
         // and a different record drops them first.
         if (entry.offset == this.cachedHeaderId) {
            if (this.cachedData != null) {
               return this.cachedData;
            }
         } else {
            this.cachedHeaderId = 0;
            this.cachedData = null;
         }

         byte[] data;
         try {
            if (this.store == null) {
               this.store = this.openStore();
            }

            try {
               byte[] content = null;
               // A valid, complete manifest sends the read to the local file R/fileset/fileName,
               // picked by the manifest index of the entry name; an index out of range or an empty
               // root leaves content null.
               if (this.manifest != null && this.manifest.valid && this.manifest.complete) {
                  Integer fileIndex;
                  if ((fileIndex = (Integer)this.manifest.indexByName.get(entry.name)) == null) {
                     throw new IllegalArgumentException("invalid file header : name not found");
                  }

                  int index = fileIndex;
                  if (index >= 0 && index < this.manifest.fileCount) {
                     String fileName = this.manifest.fileNames[index];
                     String path;
                     if ((path = fileName != null && localFilesetUri != null && !localFilesetUri.equals("") ? localFilesetUri + "/" + this.filesetName + "/" + fileName : null) != null) {
                        content = StoreHandle.readFile(path);
                     }
                  }
               } else {
                  if (this.store == null) {
                     throw new IllegalArgumentException("invalid nim store : null");
                  }

                  // Here the entry's offset is the record id in the store, as assigned by
                  // loadFromStore.
                  content = this.store.getRecord(entry.offset);
               }

               data = content;
            } finally {
               // With lowMemory on, the store is closed after every read and reopened on the
               // next.
               if (FeatureFlags.lowMemory) {
                  this.store.close();
                  this.store = null;
               }
            }
         } catch (NavException e) {
            if (FeatureFlags.DEBUG) {
               Log2.logThrowable(e, 16384L, (byte)1);
            }

            // Store failures are rethrown as RequestException with the same message.
            throw new RequestException(e.getMessage());
         }

         // Only active filesets keep the bytes for the next read.
         if (this.fileset.isActive()) {
            this.cachedHeaderId = entry.offset;
            this.cachedData = data;
         }

         return data;
      }
   }

   /**
    * Always reports success; the header table is built in the FilesetManifest constructor.
    */
   private synchronized boolean ensureLoaded() {
      return true;
   }

   private StoreHandle openStore() throws NavException {
      return StoreHandle.open(this.rootUrl, false);
   }

   /**
    * Decodes the bytes against the schema, turning stream and unpack errors into RequestException
    * with distinct prefixes.
    */
   private DataNode parseConfig(byte[] data) throws RequestException {
      try {
         return TileDecoder.decode(this.schema, new StreamByteSource(data));
      } catch (ConfigException e) {
         throw new RequestException("TPS stream error: " + e);
      } catch (SdkException e) {
         throw new RequestException("TPS unpack error: " + e);
      }
   }

   static {
      // Runs once when the class loads, before any reader is built.
      localFilesetUri = AppConfig.getInstance().getSettings().getString(40);

      try {
         // removeUri is called before validation, and an exception from it also leaves the root
         // empty.
         StoreHandle.removeUri(localFilesetUri);
         // A root without a colon is rejected; a plain path such as data/files becomes an empty
         // root.
         if (localFilesetUri == null || localFilesetUri.equals("") || localFilesetUri.indexOf(":") == -1) {
            Log2.logAt("invalid localFilesetURI : " + localFilesetUri, 16384L, (byte)4);
            localFilesetUri = "";
         }
      } catch (Exception e) {
         localFilesetUri = "";
         if (FeatureFlags.DEBUG) {
            Log2.logAt(e.getMessage(), 16384L, (byte)4);
         }
      }

   }

   /**
    * Holds the header table of the fileset's files, read from the store, and decides whether it is
    * stale against the manifest timestamp, rebuilding the store when it is.
    */
   final class FilesetManifest {
      private RawFilesetReader outer;
      /**
       * Version stored with the header table, compared against sequence; -1 after reset.
       */
      private long version;
      boolean loaded;
      /**
       * The manifest timestamp, or 0 without a manifest; -1 after reset.
       */
      private long sequence;
      boolean complete;
      Vector headers;

      FilesetManifest() {
         this.outer = RawFilesetReader.this;
         // Resets first so that headers exists before readRecord appends to it.
         this.reset();

         try {
            StoreHandle openedStore = this.outer.openStore();

            try {
               this.sequence = this.outer.manifest != null ? this.outer.manifest.timestamp : 0L;
               this.outer.dirty = false;
               int recordCount;
               if ((recordCount = openedStore.getSize()) < 0) {
                  throw new NavException("error while reading record");
               }

               if (recordCount > 0) {
                  // The table is read from record number recordCount.
                  this.readRecord(openedStore.getRecord(recordCount));
               }

               // decide whether the stored header table is stale against the manifest
               if (this.outer.manifest != null && this.sequence > 0L) {
                  // With a manifest timestamp, an empty store is rebuilt. A single record whose
                  // version equals the timestamp is kept and marked complete, and otherwise
                  // rebuilt. With more records, a timestamp at or above the stored version
                  // rebuilds and an older one keeps the table marked incomplete. For example,
                  // timestamp 5 against version 5 keeps one record but rebuilds two.
                  if (recordCount == 0) {
                     this.updateFlags(true, true);
                  } else if (recordCount == 1) {
                     if (this.sequence != this.version) {
                        this.updateFlags(true, true);
                     } else {
                        this.updateFlags(true, false);
                     }
                  } else if (recordCount > 1) {
                     if (this.sequence >= this.version) {
                        this.updateFlags(true, true);
                     } else {
                        this.updateFlags(false, false);
                     }
                  }
               } else {
                  // Without a manifest timestamp, a store of at most one record drops any headers
                  // read, and no rebuild is requested.
                  if (recordCount <= 1) {
                     this.reset();
                  }

                  this.updateFlags(false, false);
               }

               this.headers.trimToSize();
               this.loaded = true;
            } finally {
               openedStore.close();
            }

            // A rebuild closes the reader's open store, deletes the whole store and writes a fresh
            // header table into a newly opened one.
            if (this.outer.dirty) {
               if (this.outer.store != null) {
                  this.outer.store.close();
               }

               StoreHandle.delete(this.outer.rootUrl);
               StoreHandle rebuiltStore = this.outer.openStore();
               try {
                  this.loadFromStore(rebuiltStore);
               } finally {
                  rebuiltStore.close();
               }
            }
         } catch (NavException e) {
            // A store or read failure leaves an empty header table.
            this.reset();
         } catch (IOException e) {
            this.reset();
         }
      }

      private void loadFromStore(StoreHandle target) throws NavException {
         try {
            // Only builds with a manifest and a positive timestamp.
            if (this.outer.manifest == null || this.sequence <= 0L) {
               return;
            }

            this.headers.removeAllElements();
            int recordId = 1;

            for(int index = 0; index < this.outer.manifest.fileCount; ++index) {
               String name;
               if (!this.outer.manifest.displayNames[index].equals("")) {
                  name = this.outer.manifest.displayNames[index];
               } else {
                  name = this.outer.manifest.fileNames[index];
               }

               // Each manifest file gets a header named by its display name, or its file name if
               // that is empty, with record ids counting up from 1, a start offset of 0 and the
               // manifest size; three files get ids 1, 2 and 3.
               this.headers.addElement(new TableEntry(name, recordId++, 0, this.outer.manifest.fileSizes[index]));
            }

            this.complete = false;
            // Saves the timestamp as the version, so a later load of one record with the same
            // timestamp keeps the table without rebuilding.
            this.version = this.sequence;
            byte[] serialized;
            try {
               serialized = this.serializeHeaders();
            } catch (IOException e) {
               throw new RequestException(e.getMessage());
            }

            target.addRecord(serialized, 0, serialized.length);
            this.loaded = true;
         } catch (RequestException e) {
            if (FeatureFlags.DEBUG) {
               Log2.logAt(e.getMessage(), 16384L, (byte)1);
            }

            // A failed save leaves an empty table.
            this.reset();
         }
      }

      /**
       * complete reaches the manifest only when the manifest is also valid.
       */
      private void updateFlags(boolean complete, boolean dirty) {
         this.outer.dirty = dirty;
         if (this.outer.manifest != null) {
            this.outer.manifest.complete = this.outer.manifest.valid && complete;
         }

      }

      private void readRecord(byte[] record) throws IOException {
         // A null or empty record is an error.
         if (record != null && record.length > 0) {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));

            try {
               this.readHeader(input);
            } finally {
               input.close();
            }

         } else {
            throw new NavException("error while reading record");
         }
      }

      /**
       * Reads the same layout serializeHeaders writes: the complete flag, the version, the entry
       * count, then each entry as read by TableEntry.
       */
      private void readHeader(DataInputStream input) throws IOException {
         this.complete = input.readBoolean();
         this.version = input.readLong();
         int count = input.readInt();

         for(int index = 0; index < count; ++index) {
            this.headers.addElement(new TableEntry(input));
         }

      }

      /**
       * complete true with version and sequence -1 marks an empty table.
       */
      private void reset() {
         this.complete = true;
         this.version = -1L;
         this.headers = new Vector();
         this.sequence = -1L;
      }

      /**
       * Writes the complete flag, the version and the entry count, then for each entry its name as
       * UTF followed by the offset, length and count ints.
       */
      private byte[] serializeHeaders() throws IOException {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);

         byte[] result;
         try {
            output.writeBoolean(this.complete);
            output.writeLong(this.version);
            output.writeInt(this.headers.size());
            Enumeration entries = this.headers.elements();

            while(entries.hasMoreElements()) {
               TableEntry entry = (TableEntry)entries.nextElement();
               output.writeUTF(entry.name);
               output.writeInt(entry.offset);
               output.writeInt(entry.length);
               output.writeInt(entry.count);
            }

            result = buffer.toByteArray();
         } finally {
            // Close errors are swallowed, so they cannot replace the result or an earlier
            // exception.
            try {
               output.close();
            } catch (IOException e) {
            }

            try {
               buffer.close();
            } catch (IOException e) {
            }

         }

         return result;
      }
   }
}
