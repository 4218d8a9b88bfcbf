package com.belraren.mobile.ui.video.preload.queue;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue of the preload pool: the newest task is taken first, so the videos asked for last
 * are fetched before older ones.
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

    @Override
    public boolean offer(T t) {
        return super.offerFirst(t);
    }

    @Override
    public boolean add(T t) {
        return offer(t);
    }
}
