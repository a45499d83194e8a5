/*
 * Writes the given class bytes as one class file in a fresh temporary directory, runs the CFR
 * driver on that path, and gathers the Java source text it emits through a custom sink factory
 * into one string. The file and the directory are deleted afterwards, whether or not the analysis
 * throws.
 */
package jennifer.fernflower;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.benf.cfr.reader.api.CfrDriver;
import org.benf.cfr.reader.api.OutputSinkFactory;

/**
 * Java source text of a class file, made by the CFR decompiler.
 */
public class JenniferDecompiler {
	/** Throws UncheckedIOException when the class can't be handed to the decompiler. */
	public static String decompile(byte[] classBytes) {
		File dir;
		File classFile;
		// The temporary directory and file must exist before CFR runs, because the driver takes a
		// file path rather than bytes.
		try {
			dir = Files.createTempDirectory("decompile").toFile();
			classFile = new File(dir, "Decompiled.class");
			Files.write(classFile.toPath(), classBytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try {
			final StringBuilder source = new StringBuilder();
			OutputSinkFactory sinks = new OutputSinkFactory() {
				public List<SinkClass> getSupportedSinks(SinkType sinkType, Collection<SinkClass> available) {
					// Asks CFR for plain string output on every sink type.
					return Collections.singletonList(SinkClass.STRING);
				}

				public <T> Sink<T> getSink(final SinkType sinkType, SinkClass sinkClass) {
					return new Sink<T>() {
						public void write(T text) {
							// Only JAVA output is kept, and output of any other sink type is
							// dropped, so the result is source text alone.
							if (sinkType == SinkType.JAVA) {
								source.append(text);
							}
						}
					};
				}
			};
			// The showversion option set to false keeps CFR's version banner out of the returned
			// text.
			CfrDriver driver = new CfrDriver.Builder().withOutputSink(sinks)
					.withOptions(Collections.singletonMap("showversion", "false")).build();
			driver.analyse(Collections.singletonList(classFile.getPath()));
			return source.toString();
		} finally {
			// The file is deleted before the directory because File.delete removes only an empty
			// directory.
			classFile.delete();
			dir.delete();
		}
	}
}
