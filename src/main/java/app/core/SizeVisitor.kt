/*
 * Adds each visited file's size into a shared AtomicLong and keeps walking past any errors.
 */
package app.core

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import java.util.concurrent.atomic.AtomicLong

class SizeVisitor(
    private val totalSize: AtomicLong
) : SimpleFileVisitor<Path>() {

    override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
        // Null attributes count as 0 bytes.
        totalSize.addAndGet(attrs?.size() ?: 0)

        return FileVisitResult.CONTINUE
    }

    override fun postVisitDirectory(dir: Path?, exc: IOException?): FileVisitResult {
        exc?.printStackTrace()
        return FileVisitResult.CONTINUE
    }

    /**
     * A file that cannot be read is skipped without being counted or logged.
     */
    override fun visitFileFailed(file: Path?, exc: IOException?): FileVisitResult {
        return FileVisitResult.CONTINUE
    }
}
