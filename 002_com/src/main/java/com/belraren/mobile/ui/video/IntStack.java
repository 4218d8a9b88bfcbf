/*
 * Wraps a java.util.Stack of boxed ints so that pop on an empty stack returns 0 instead of
 * throwing.
 */
package com.belraren.mobile.ui.video;

import java.util.Stack;

/**
 * 整数栈，空栈时弹出 0
 */
class IntStack {

    private Stack<Integer> values;

    public IntStack() {
        values = new Stack<>();
    }

    public void push(int value) {
        values.add(value);
    }

    public int pop() {
        if (values.isEmpty()) {
            return 0;
        }
        return values.pop();
    }
}
