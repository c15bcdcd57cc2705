// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
// A Parcelable value object describing one purchase for tracking.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable {
    public enum Result {
        Bought, Cancelled, Invalid
    }

    private String sku;
    private int quantity;
    private String price;
    private Result result;

    public Purchase() {
    }

    public String getSKU() {
        return sku;
    }

    public void setSKU(String sku) {
        this.sku = sku;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeInt(quantity);
        dest.writeString(price);
        dest.writeString(result == null ? null : result.name());
    }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel in) {
            Purchase p = new Purchase();
            p.sku = in.readString();
            p.quantity = in.readInt();
            p.price = in.readString();
            String r = in.readString();
            p.result = r == null ? null : Result.valueOf(r);
            return p;
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };

    @Override
    public String toString() {
        return "Purchase[sku=" + sku + ", quantity=" + quantity + ", price=" + price + ", result=" + result + "]";
    }
}
