/*
 * Mutable holder pairing a currency string with a double rate value and a long update time, all
 * read and written through plain getters and setters with no validation.
 */
package nav.sdk;

public final class CurrencyRate {
    private String currency;
    private double value;
    private long updatedTime;
    
    public double getValue() {
        return value;
    }
    
    public void setValue(double value) {
        this.value = value;
    }
    
    public String getCurrency() {
        return currency;
    }
    
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    
    public long getUpdatedTime() {
        return updatedTime;
    }
    
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime=updatedTime;
    }
}
