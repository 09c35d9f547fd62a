package app.metadata

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Version of Kotlin metadata, made of integer parts.
 */
public class MetadataVersion(vararg numbers: Int) : kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion(*numbers) {
    public object VersionReader {
        @JvmStatic
        @Throws(IOException::class)
        fun read(stream: InputStream): MetadataVersion {
            val input = DataInputStream(stream)
            // The first int is the part count, and each part is a 4-byte big-endian int. For
            // example, 3, 1, 0, 7 reads as 1.0.7, and a count of 0 or less reads as no parts.
            // Short input throws EOFException.
            val number = input.readInt()
            val versionNumbers = (1..number).map { input.readInt() }.toIntArray()
            return MetadataVersion(*versionNumbers)
        }
    }

    public companion object {
        @JvmField
        public val LATEST: MetadataVersion = MetadataVersion(1, 0, 7)

        init {
            // Version without any parts; the instance is not kept.
            MetadataVersion()
        }
    }
}
