package com.belraren.shortvideosdk.task.executor

import java.util.concurrent.Executor

/** Runs a block on the executor. */
fun Executor.execute(action: () -> Unit) = execute(Runnable(action))
