package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * CouponActionEvent represents an action on a coupon.  It includes the action,
 * the coupon data and, optionally, the location and extra information.
 *
 */
public final class CouponActionEvent {

    private String action;

    private Coupon2 couponData;

    private RetailerInfo couponLocation;

    private Subscriber couponExtras;

    /**
     * This is used only by read, which can leave couponData null.
     */
    private CouponActionEvent() {
    }

    /**
     * Class constructor which takes the action and the coupon data of the event.
     *
     * @param action     A String representation of the action.
     * @param couponData The coupon data.
     * @throws IllegalArgumentException If couponData is null.
     */
    public CouponActionEvent(String action, Coupon3 couponData) {
        // The action is not checked, but write needs it non-null because writeUTF rejects null.
        this.action = action;

        if (couponData == null) {
            throw new IllegalArgumentException("coupon data cannot be null");
        }

        this.couponData = new Coupon2(couponData);
    }

    /**
     * The layout is version int 1, then the action as UTF. After that comes a presence boolean and
     * the data for each of couponData, couponLocation and couponExtras, in that order. read must
     * mirror this order exactly.
     */
    static void write(DataOutputStream ostr, CouponActionEvent event) throws IOException {
        ostr.writeInt(1);

        ostr.writeUTF(event.action);

        ostr.writeBoolean(event.couponData != null);

        if (event.couponData != null) {
            event.couponData.write(ostr);
        }

        ostr.writeBoolean(event.couponLocation != null);

        if (event.couponLocation != null) {
            event.couponLocation.write(ostr);
        }

        ostr.writeBoolean(event.couponExtras != null);

        if (event.couponExtras != null) {
            event.couponExtras.write(ostr);
        }
    }

    static CouponActionEvent read(DataInputStream istr) throws IOException {
        CouponActionEvent event = new CouponActionEvent();

        int format = istr.readInt();

        // Only version 1 is accepted. Any other value fails before any field is read.
        if (format != 1) {
            throw new IOException("Unsupported data format version.  CouponActionEvent only supports version 1.");
        }

        event.action = istr.readUTF();

        if (istr.readBoolean()) {
            event.couponData = Coupon2.read(istr);
        }

        if (istr.readBoolean()) {
            event.couponLocation = RetailerInfo.read(istr);
        }

        if (istr.readBoolean()) {
            event.couponExtras = Subscriber.fromStream(istr);
        }

        return event;
    }

    /**
     * @return the coupon data, or null if there is none
     */
    public final Coupon2 getCouponData() {
        return couponData;
    }

    /**
     * @return the action for coupon
     */
    public final String getAction() {
        return action;
    }

    /**
     * @return Where the action took place, or <code>null</code> if no location was set.
     */
    public final RetailerInfo getCouponLocation() {
        return couponLocation;
    }

    /**
     * Sets the location of the action
     *
     * @param location The location where the action took place
     */
    public final void setCouponLocation(CouponSource location) {
        couponLocation = RetailerInfo.fromInfo(location);
    }

    public final Subscriber getCouponExtras() {
        return couponExtras;
    }
}
