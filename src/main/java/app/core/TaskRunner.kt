/*
 * Runs queued lambdas on a fixed pool of threadCount threads, exposed as executor.
 */
package app.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskRunner(threadCount: Int) {

    val executor: ExecutorService = Executors.newFixedThreadPool(threadCount)

    fun enqueue(func: () -> Unit) =
        executor.execute(func)

}
