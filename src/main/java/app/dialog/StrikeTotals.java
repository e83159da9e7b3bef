/*
 * Running sums for one expiry key: filled volume and remaining open volume.
 */
package app.dialog;

public final class StrikeTotals {

    public int volume;

    public int openInterest;

    public StrikeTotals() {

        this.volume = 0;
        this.openInterest = 0;
    }
}
