/*
 * Byte-array and statistics helpers. byteMerger returns bt2 without its first lastSize bytes,
 * followed by bt1. For example, a 10-byte bt2 with lastSize 4 and a 6-byte bt1 give 12 bytes. A
 * negative total returns bt2 unchanged.
 */
package com.dravilix.encoder.utils;

public class DataUtils {
    private static final String TAG = "Yf_DataUtils";

    public static final byte[] byteMerger(byte[] bt1, byte[] bt2,int lastSize){
        byte[] bt3 = bt2;
        if(bt1.length + bt2.length -lastSize < 0){
            Log.d(TAG,"pcm merge error");
        }else {
            bt3 = new byte[bt1.length + bt2.length -lastSize];
            System.arraycopy(bt2,lastSize,bt3,0,bt2.length-lastSize);
            System.arraycopy(bt1,0,bt3,bt2.length-lastSize,bt1.length);
        }
        return bt3;
    }

    public static final byte[] copyOfRange(byte[] original, int offset,int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(original, offset, copy, 0, newLength);
        return copy;
    }

    /**
     * 求方差
     */
    public static double ComputeVariance(double[] dat){
        double eq=0;
        double e=0;
        for(double var : dat){
            e += var;
            eq += var * var;
        }
        // Population variance as mean of squares minus squared mean, so {1,3} gives 5 - 4 = 1.
        return (eq / dat.length - (e / dat.length) * (e / dat.length));
    }
}
