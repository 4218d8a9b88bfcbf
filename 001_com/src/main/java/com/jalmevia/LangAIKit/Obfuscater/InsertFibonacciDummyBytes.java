/*
 * Strips filler bytes from encoded data: kept bytes come in runs of Fibonacci length (1, 1, 2,
 * 3...), each followed by one dropped byte, using static lists that decode resets first.
 */
package com.jalmevia.LangAIKit.Obfuscater;

import java.util.ArrayList;
import java.util.List;

public class InsertFibonacciDummyBytes {

    private static List<Integer> fib = new ArrayList<Integer>();
    private static List<Byte> output = new ArrayList<Byte>();

    public static byte[] decode(byte[] encodedData) {
        output.clear();
        resetFib();
        int counter = 0;
        for(byte data : encodedData) {
            // For input ABCDEFG this keeps A, C, E, F and drops B, D, G.
            if(counter == fib.get(fib.size() - 1)) {
                fib.add(fib.get(fib.size() - 1) + fib.get(fib.size() - 2));
                counter = 0;
            }else{
                output.add(data);
                ++counter;
            }
        }
        return getArray();
    }

    private static void resetFib() {
        fib.clear();
        fib.add(0);
        fib.add(1);
    }

    private static byte[] getArray() {
        byte[] bytes = new byte[output.size()];
        for(int i = 0; i < output.size(); ++i) {
            bytes[i] = output.get(i);
        }
        return bytes;
    }
}
