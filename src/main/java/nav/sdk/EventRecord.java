/*
 * Holds one typed event and converts it to and from a compact byte form written with
 * DataOutputStream and read back with DataInputStream. Every record starts with kind, id, start
 * time and end time, and the kind then picks which group of fields follows. fromBytes must take
 * the same branch and read fields in the same order as toBytes, or every later value is misread.
 * Several layouts add fields only when the AppConfig mode is above 5, so bytes are readable only
 * under a mode on the same side of that threshold as when they were written. Private helpers write
 * and read nested POIs, tracks, filter sets, wifi scans and attribute pairs, each as counts or
 * presence flags followed by the values.
 */
package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Mutable holder whose fields are filled by setters or by fromBytes. Only the header and the
 * fields of the record's own kind are serialized, so a round trip drops every other field.
 */
public final class EventRecord {
   /**
    * Selects the payload layout. Every value from 1 to 20 has a branch in toBytes and fromBytes,
    * and any other value serializes the header alone.
    */
   private byte kind;
   private int recordId;
   private long startTime;
   private long endTime;
   /**
    * Serialized only for kinds 7, 8 and 9.
    */
   private long eventTime;
   private String reason;
   /**
    * Serialized for kinds 8 and 9; slot, state and attributes are written for kind 9 alone.
    */
   private int level;
   private int slot;
   private String state;
   private int duration;
   private float ratio;
   private PoiRecord primaryPoi;
   private PoiRecord startPoi;
   private PoiRecord endPoi;
   private FilterList filterSet;
   private String scheme;
   private ResultInfo track;
   private GeoPoint location;
   private KeyedPayload attachment;
   private String label;
   /**
    * Never serialized, so a record built by fromBytes always has order 0.
    */
   private int order;
   /**
    * Packed GPS data set by setScanData and written with the wifi scans for kind 13.
    */
   private byte[] fingerprint;
   private WifiScanResult[] wifiScans;
   private PlaceInfo cellData;
   /**
    * Besides being the kind 15 payload, this field decides equals and hashCode.
    */
   private AppError beaconData;
   private NavInvocation telemetry;
   private CouponActionEvent sensorData;
   private ServerEntry deviceInfo;
   /**
    * Vector of NameValuePair, serialized for kind 9 only; a written count of 0 reads back as null,
    * not as an empty vector.
    */
   private Vector attributes;
   private String notes;

   public EventRecord(byte kind, int recordId, long startTime, long endTime) {
      this.kind = kind;
      this.recordId = recordId;
      this.startTime = startTime;
      this.endTime = endTime;
      if(FeatureFlags.qaLogging) {
         // Tag 1 marks a newly built record in the QA log. The long times are cast to int for the
         // log only, keeping just their low 32 bits.
         EventLog.logTile(recordId, (int)startTime, (int)endTime, kind, (byte)1);
      }

   }

   public final byte getKind() {
      return this.kind;
   }

   public final PoiRecord getPrimaryPoi() {
      return this.primaryPoi;
   }

   public final FilterList getFilterSet() {
      return this.filterSet;
   }

   public final void setFilterSet(FilterList filterSet) {
      this.filterSet = filterSet;
   }

   public final PoiRecord getStartPoi() {
      return this.startPoi;
   }

   public final void setStartPoi(PoiRecord startPoi) {
      this.startPoi = startPoi;
   }

   public final PoiRecord getEndPoi() {
      return this.endPoi;
   }

   public final void setEndPoi(PoiRecord endPoi) {
      this.endPoi = endPoi;
   }

   public final String getReason() {
      return this.reason;
   }

   public final void setReason(String reason) {
      this.reason = reason;
   }

   public final String getScheme() {
      return this.scheme;
   }

   public final void setScheme(String scheme) {
      this.scheme = scheme;
   }

   public final long getEventTime() {
      return this.eventTime;
   }

   public final void setEventTime(long eventTime) {
      this.eventTime = eventTime;
   }

   public final int getLevel() {
      return this.level;
   }

   public final void setLevel(int level) {
      this.level = level;
   }

   public final int getSlot() {
      return this.slot;
   }

   public final void setSlot(int slot) {
      this.slot = slot;
   }

   public final String getState() {
      return this.state;
   }

   public final void setState(String state) {
      this.state = state;
   }

   public final int getDuration() {
      return this.duration;
   }

   public final void setDuration(int duration) {
      this.duration = duration;
   }

   public final float getRatio() {
      return this.ratio;
   }

   public final void setRatio(float ratio) {
      this.ratio = ratio;
   }

   public final int getId() {
      return this.recordId;
   }

   public final long getStartTime() {
      return this.startTime;
   }

   public final long getEndTime() {
      return this.endTime;
   }

   public final ResultInfo getTrack() {
      return this.track;
   }

   /**
    * Sets both parts of the kind 13 payload together; writeScans reads both, so toBytes for kind
    * 13 needs them set.
    */
   public final void setScanData(GpsPosition position, WifiScanResult[] scans) {
      this.fingerprint = LocationResults.packGpsData(position);
      this.wifiScans = scans;
   }

   /**
    * Returns the serialized bytes, or null if any write throws; the exception is logged and both
    * streams are closed in finally either way. The header is 1 + 4 + 8 + 8 = 21 bytes, so a kind 8
    * record is 21 + 8 + 4 + 4 + 4 = 41 bytes.
    */
   public final byte[] toBytes() {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);

      byte[] bytes;
      try {
         // Common header, followed by a payload that depends on the kind
         out.writeByte(this.kind);
         out.writeInt(this.recordId);
         out.writeLong(this.startTime);
         out.writeLong(this.endTime);
         // These nine kinds share one layout, a single primary POI; fromBytes repeats this exact
         // list.
         if(this.kind == 2 || this.kind == 6 || this.kind == 5 || this.kind == 3 || this.kind == 4 || this.kind == 11 || this.kind == 19 || this.kind == 18 || this.kind == 12) {
            writePoi(out, this.primaryPoi);
         } else if(this.kind == 8) {
            out.writeLong(this.eventTime);
            out.writeInt(this.level);
            out.writeInt(this.duration);
            out.writeFloat(this.ratio);
         } else if(this.kind == 7) {
            out.writeLong(this.eventTime);
            // writeUTF cannot take null, so a null reason is written as an empty string and reads
            // back as an empty string, not null.
            out.writeUTF(nullToEmpty(this.reason));
            writePoi(out, this.startPoi);
            writePoi(out, this.endPoi);
         } else if(this.kind == 9) {
            out.writeLong(this.eventTime);
            out.writeInt(this.level);
            out.writeInt(this.slot);
            out.writeUTF(nullToEmpty(this.state));
            out.writeInt(this.duration);
            out.writeFloat(this.ratio);
            writeAttributes(out, this.attributes);
         } else if(this.kind == 1) {
            out.writeUTF(nullToEmpty(this.scheme));
            writeFilterSet(out, this.filterSet);
            // Label, location, notes and attachment exist in the bytes only when mode is above 5;
            // fromBytes checks the same condition, so the mode must not change between writing and
            // reading.
            if(AppConfig.getInstance().getMode() > 5) {
               out.writeUTF(nullToEmpty(this.label));
               // A presence flag precedes the optional coordinates, so a missing location costs
               // one byte instead of sixteen.
               out.writeBoolean(this.location != null);
               if(this.location != null) {
                  out.writeDouble(this.location.latitude);
                  out.writeDouble(this.location.longitude);
               }

               // The attachment flag is written before the notes, while the attachment key and
               // bytes follow them; fromBytes reads in this same split order.
               out.writeBoolean(this.attachment != null);
               out.writeUTF(nullToEmpty(this.notes));
               if(this.attachment != null) {
                  out.writeUTF(nullToEmpty(this.attachment.getKey()));
                  // The length prefix lets the reader allocate an exact array; a 3 byte attachment
                  // writes int 3 followed by those three bytes.
                  out.writeInt(this.attachment.getData().length);
                  out.write(this.attachment.getData());
               }
            }
         } else if(this.kind == 10) {
            writeTrack(out, this.track);
         } else if(this.kind == 13) {
            this.writeScans(out);
         } else if(this.kind == 14) {
            PlaceInfo.writeTo(out, this.cellData);
         } else if(this.kind == 15) {
            AppError.write(out, this.beaconData);
         } else if(this.kind == 16) {
            NavInvocation.write(out, this.telemetry);
         } else if(this.kind == 17) {
            CouponActionEvent.write(out, this.sensorData);
         } else if(this.kind == 20) {
            ServerEntry.write(out, this.deviceInfo);
         }

         out.flush();
         // The copy is taken after flush so it holds every byte written above.
         bytes = buffer.toByteArray();
      } catch (Exception e) {
         Log2.error(e);
         return null;
      } finally {
         try {
            out.close();
         } catch (IOException ignored) {
            ;
         }

         try {
            buffer.close();
         } catch (IOException ignored) {
            ;
         }

      }

      return bytes;
   }

   // Returns the partly read record, or null, when the data is broken
   public static EventRecord fromBytes(byte[] data) {
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(input);
      EventRecord record = null;

      try {
         byte kind = in.readByte();
         int recordId = in.readInt();
         long startTime = in.readLong();
         long endTime = in.readLong();
         // The record is created as soon as the header is read, so a failure in the payload still
         // returns a record with its header set, while a failure inside the header leaves null.
         record = new EventRecord(kind, recordId, startTime, endTime);
         if(kind == 2 || kind == 6 || kind == 5 || kind == 3 || kind == 4 || kind == 11 || kind == 19 || kind == 18 || kind == 12) {
            record.primaryPoi = readPoi(in);
         } else if(kind == 8) {
            record.eventTime = in.readLong();
            record.level = in.readInt();
            record.duration = in.readInt();
            record.ratio = in.readFloat();
         } else if(kind == 7) {
            record.eventTime = in.readLong();
            record.reason = in.readUTF();
            record.startPoi = readPoi(in);
            record.endPoi = readPoi(in);
         } else if(kind == 9) {
            record.eventTime = in.readLong();
            record.level = in.readInt();
            record.slot = in.readInt();
            record.state = in.readUTF();
            record.duration = in.readInt();
            record.ratio = in.readFloat();
            readAttributes(in, record);
         } else if(kind == 1) {
            record.scheme = in.readUTF();
            record.filterSet = readFilterSet(in);
            if(AppConfig.getInstance().getMode() > 5) {
               record.label = in.readUTF();
               if(in.readBoolean()) {
                  // Java evaluates constructor arguments left to right, so latitude is read first,
                  // matching the write order.
                  record.location = new GeoPoint(in.readDouble(), in.readDouble());
               }

               // Read into a local because the notes string sits between this flag and the
               // attachment bytes.
               boolean hasAttachment = in.readBoolean();
               record.notes = in.readUTF();
               if(hasAttachment) {
                  String key = in.readUTF();
                  // The stored length sizes the array, and readFully blocks until it is filled or
                  // throws EOFException if the data ends first.
                  byte[] content = new byte[in.readInt()];
                  in.readFully(content);
                  record.attachment = new NamedBlob(key, content);
               }
            }
         } else if(kind == 10) {
            record.track = readTrack(in);
         } else if(kind == 13) {
            readScans(record, in);
         } else if(kind == 14) {
            record.cellData = PlaceInfo.readFrom(in);
         } else if(kind == 15) {
            record.beaconData = AppError.read(in);
         } else if(kind == 16) {
            record.telemetry = NavInvocation.read(in);
         } else if(kind == 17) {
            record.sensorData = CouponActionEvent.read(in);
         } else if(kind == 20) {
            // Kind 20 is read as five UTF strings passed to the constructor left to right, not
            // through a ServerEntry read method.
            record.deviceInfo = new ServerEntry(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF());
         }

         if(FeatureFlags.qaLogging) {
            // Tag 9 marks a decoded record and is logged only when the whole payload was read
            // without an exception.
            EventLog.logTile(recordId, (int)startTime, (int)endTime, kind, (byte)9);
         }
      } catch (Exception e) {
         Log2.error(e);
      } finally {
         try {
            in.close();
            input.close();
         } catch (IOException ignored) {
            ;
         }

      }

      return record;
   }

   /**
    * Writes the visible, selected and enhanced flags, the id and the rank, then an optional icon
    * as a presence flag plus key, length and bytes. Label, index and balloon follow only when mode
    * is above 5, mirroring readPoi.
    */
   private static void writePoi(DataOutputStream out, PoiRecord poi) throws IOException {
      out.writeBoolean(poi.isVisible());
      out.writeBoolean(poi.isSelected());
      out.writeBoolean(poi.isEnhancedPOI());
      out.writeUTF(nullToEmpty(poi.getId()));
      out.writeInt(poi.getRank());
      KeyedPayload icon = poi.getIcon();
      out.writeBoolean(icon != null);
      if(icon != null) {
         out.writeUTF(nullToEmpty(icon.getKey()));
         out.writeInt(icon.getData().length);
         out.write(icon.getData());
      }

      if(AppConfig.getInstance().getMode() > 5) {
         out.writeUTF(nullToEmpty(poi.getLabel()));
         out.writeInt(poi.getIndex());
         KeyedPayload balloon = poi.getBalloon();
         out.writeBoolean(balloon != null);
         if(balloon != null) {
            out.writeUTF(nullToEmpty(balloon.getKey()));
            out.writeInt(balloon.getData().length);
            out.write(balloon.getData());
         }
      }

   }

   /**
    * Mirrors writePoi field by field. The icon is rebuilt as a ByteContent and the balloon as a
    * NamedBlob from the stored key and bytes.
    */
   private static PoiRecord readPoi(DataInputStream in) throws IOException {
      PoiRecord poi = new PoiRecord();
      poi.setVisible(in.readBoolean());
      poi.setSelected(in.readBoolean());
      poi.setEnhancedPOI(in.readBoolean());
      poi.setId(in.readUTF());
      poi.setRank(in.readInt());
      boolean present = in.readBoolean();
      if(present) {
         String key = in.readUTF();
         byte[] content = new byte[in.readInt()];
         in.readFully(content);
         poi.setIcon(new ByteContent(key, content));
      }

      if(AppConfig.getInstance().getMode() > 5) {
         poi.setLabel(in.readUTF());
         poi.setIndex(in.readInt());
         present = in.readBoolean();
         if(present) {
            String key = in.readUTF();
            byte[] content = new byte[in.readInt()];
            in.readFully(content);
            poi.setBalloon(new NamedBlob(key, content));
         }
      }

      return poi;
   }

   /**
    * Writes count, version, timestamp and coordinates, then the payload with a length prefix, then
    * the item count and each item with its own length. Every item in the vector is cast to byte[],
    * so any other element type throws ClassCastException, which toBytes turns into a null result.
    */
   private static void writeTrack(DataOutputStream out, ResultInfo track) throws IOException {
      out.writeLong(track.getCount());
      out.writeUTF(nullToEmpty(track.getVersion()));
      out.writeLong(track.getTimestamp());
      out.writeDouble(track.getLatitude());
      out.writeDouble(track.getLongitude());
      out.writeInt(track.getPayload().length);
      out.write(track.getPayload());
      Vector items = track.getItems();
      int count = items.size();
      out.writeInt(count);

      for(int i = 0; i < count; ++i) {
         byte[] item = (byte[])items.elementAt(i);
         out.writeInt(item.length);
         out.write(item);
      }

   }

   /**
    * For each scan, writes MAC address, value, time delta, SSID and channel, then its result pairs
    * as a count followed by key and value. A null result vector is written as count 0.
    */
   private void writeScans(DataOutputStream out) throws IOException {
      out.writeInt(this.fingerprint.length);
      out.write(this.fingerprint);
      out.writeInt(this.wifiScans.length);

      for(int i = 0; i < this.wifiScans.length; ++i) {
         out.writeUTF(this.wifiScans[i].getMacAddress());
         out.writeInt(this.wifiScans[i].getValue());
         out.writeLong(this.wifiScans[i].getTimeDelta());
         out.writeUTF(this.wifiScans[i].getSSID());
         out.writeInt(this.wifiScans[i].getChannel());
         Vector results = this.wifiScans[i].getScanResults();
         int count = 0;
         if(results != null) {
            count = results.size();
         }

         out.writeInt(count);

         for(int j = 0; j < count; ++j) {
            NameValuePair pair = (NameValuePair)results.elementAt(j);
            out.writeUTF(pair.getKey());
            out.writeUTF(pair.getValue());
         }
      }

   }

   /**
    * A null vector and an empty vector both produce count 0, so readAttributes cannot tell them
    * apart.
    */
   private static void writeAttributes(DataOutputStream out, Vector pairs) throws IOException {
      if(pairs != null) {
         int count = pairs.size();
         out.writeInt(count);

         for(int i = 0; i < count; ++i) {
            NameValuePair pair = (NameValuePair)pairs.elementAt(i);
            out.writeUTF(pair.getKey());
            out.writeUTF(pair.getValue());
         }
      } else {
         out.writeInt(0);
      }

   }

   /**
    * Any count of 0 or below skips the loop and leaves the attributes null.
    */
   private static void readAttributes(DataInputStream in, EventRecord record) throws IOException {
      Vector pairs = null;
      int count = in.readInt();
      if(count > 0) {
         pairs = new Vector();

         for(int i = 0; i < count; ++i) {
            pairs.addElement(new NameValuePair(in.readUTF(), in.readUTF()));
         }
      }

      record.attributes = pairs;
   }

   /**
    * Reads the length-prefixed fingerprint, then the scan count, then each scan in writeScans
    * order.
    */
   private static void readScans(EventRecord record, DataInputStream in) throws IOException {
      record.fingerprint = new byte[in.readInt()];
      in.readFully(record.fingerprint);
      WifiScanResult[] wifiScans = new WifiScanResult[in.readInt()];

      for(int i = 0; i < wifiScans.length; ++i) {
         // Arguments are read left to right, matching the write order of MAC, value, time delta,
         // SSID and channel.
         wifiScans[i] = new WifiScanResult(
                 in.readUTF(),
                 in.readInt(),
                 in.readLong(),
                 in.readUTF(),
                 in.readInt()
         );

         Vector results = new Vector();
         int count = in.readInt();

         for(int j = 0; j < count; ++j) {
            String key = in.readUTF();
            String value = in.readUTF();
            results.addElement(new NameValuePair(key, value));
         }

         // Results are attached only when at least one pair was read, so a scan written with null
         // or empty results comes back without results set.
         if(results.size() > 0) {
            wifiScans[i].setResults(results);
         }
      }

      record.wifiScans = wifiScans;
   }

   /**
    * Mirrors writeTrack: five scalar fields, the length-prefixed payload, then count items each
    * with its own length, collected into a new Vector.
    */
   private static ResultInfo readTrack(DataInputStream in) throws IOException {
      ResultInfo track = new ResultInfo();
      track.setCount(in.readLong());
      track.setVersion(in.readUTF());
      track.setTimestamp(in.readLong());
      track.setLatitude(in.readDouble());
      track.setLongitude(in.readDouble());
      byte[] payload = new byte[in.readInt()];
      in.read(payload);
      track.setPayload(payload);
      int count = in.readInt();
      Vector items = new Vector();

      for(int i = 0; i < count; ++i) {
         byte[] item = new byte[in.readInt()];
         in.read(item);
         items.addElement(item);
      }

      track.setItems(items);
      return track;
   }

   /**
    * Writes the source label and filter count, then for each filter its key, value, label, type
    * and flag, with null strings written as empty.
    */
   private static void writeFilterSet(DataOutputStream out, FilterList filters) throws IOException {
      out.writeUTF(nullToEmpty(filters.getSourceLabel()));
      int count = filters.getFilterCount();
      out.writeInt(count);

      for(int i = 0; i < count; ++i) {
         NameValuePair filter = filters.getFilter(i);
         out.writeUTF(nullToEmpty(filter.getKey()));
         out.writeUTF(nullToEmpty(filter.getValue()));
         out.writeUTF(nullToEmpty(filter.getLabel()));
         out.writeUTF(nullToEmpty(filter.getType()));
         out.writeBoolean(filter.getFlag());
      }

   }

   private static FilterList readFilterSet(DataInputStream in) throws IOException {
      // The decoded set is always a SearchFilter2 named by the stored source label, whatever
      // FilterList class was written.
      FilterList filters = new SearchFilter2(in.readUTF());
      int count = in.readInt();

      for(int i = 0; i < count; ++i) {
         // Key and value come first through the constructor, matching the write order; label, type
         // and flag are set after.
         NameValuePair filter = new NameValuePair(in.readUTF(), in.readUTF());
         filter.setLabel(in.readUTF());
         filter.setType(in.readUTF());
         filter.setFlag(in.readBoolean());
         filters.addFilter(filter);
      }

      return filters;
   }

   /**
    * Maps null to the empty string so writeUTF, which throws NullPointerException on null, can be
    * called on optional strings; other values pass through unchanged.
    */
   static String nullToEmpty(String value) {
      if(value == null) {
         value = "";
      }

      return value;
   }

   public final String getNotes() {
      return this.notes;
   }

   public final void setNotes(String notes) {
      this.notes = notes;
   }

   public final int getOrder() {
      return this.order;
   }

   public final void setOrder(int order) {
      this.order = order;
   }

   public final GeoPoint getLocation() {
      return this.location;
   }

   public final void setLocation(GeoPoint location) {
      this.location = location;
   }

   public final KeyedPayload getAttachment() {
      return this.attachment;
   }

   public final void setAttachment(KeyedPayload attachment) {
      this.attachment = attachment;
   }

   public final String getLabel() {
      return this.label;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   public final byte[] getFingerprint() {
      return this.fingerprint;
   }

   public final WifiScanResult[] getWifiScans() {
      return this.wifiScans;
   }

   public final PlaceInfo getCellData() {
      return this.cellData;
   }

   public final AppError getBeaconData() {
      return this.beaconData;
   }

   public final NavInvocation getTelemetry() {
      return this.telemetry;
   }

   public final void setTelemetry(NavInvocation telemetry) {
      this.telemetry = telemetry;
   }

   public final CouponActionEvent getSensorData() {
      return this.sensorData;
   }

   public final void setSensorData(CouponActionEvent sensorData) {
      this.sensorData = sensorData;
   }

   public final ServerEntry getDeviceInfo() {
      return this.deviceInfo;
   }

   public final Vector getAttributes() {
      return this.attributes;
   }

   public final void setAttributes(Vector attributes) {
      this.attributes = attributes;
   }

   @Override
   public final boolean equals(Object other) {
      if(other instanceof EventRecord) {
         EventRecord record = (EventRecord)other;
         // Records compare by beaconData only when both sides have one; otherwise this falls back
         // to Object.equals, which is identity.
         return this.beaconData != null && record.beaconData != null?this.beaconData.equals(record.beaconData):super.equals(other);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Matches equals: the beaconData hash when present, otherwise the identity hash from Object.
      return this.beaconData != null?this.beaconData.hashCode():super.hashCode();
   }
}
