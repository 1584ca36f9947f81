/*
 * A lazily created, process-wide manager maps subsystem names to providers, and registering
 * returns a context that opens files named after the subsystem. Each getTracer or getStateWriter
 * call opens a new appending writer, which the caller owns and must close. Every write flushes at
 * once and turns a PrintWriter error into an IOException.
 */
package com.bradetec.sdf;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Gives the process its diagnostics manager. Trace and state files are written to the directory
 * named by the system property "bradetec.sdf.dir", by default the working directory: a trace file
 * "<subsystem>.trace" and one file "<subsystem>.<time>.state" for each state dump.
 */
public final class DiagnosticsManagerAccess {
	private static IDiagnosticsManager m_manager;

	private DiagnosticsManagerAccess() {
	}

	/**
	 * Creates the manager on the first call; later calls return the same one.
	 */
	public static synchronized IDiagnosticsManager createManager() {
		// The synchronized method makes the null check and the assignment atomic, so concurrent
		// first callers still get a single manager.
		if (m_manager == null) {
			m_manager = new Manager();
		}
		return m_manager;
	}

	private static final class Manager implements IDiagnosticsManager {
		private final HashMap m_providers = new HashMap();

		public synchronized IDiagnosticsContext register(AbstractDiagnosticsProvider provider) {
			// A second provider with the same subsystem name replaces the first in the map. Each
			// call returns a new Context, so old and new contexts write the same files.
			m_providers.put(provider.getSubsystemName(), provider);
			return new Context(provider.getSubsystemName());
		}

		public synchronized AbstractDiagnosticsProvider getProvider(String subsystemName) {
			return (AbstractDiagnosticsProvider)m_providers.get(subsystemName);
		}
	}

	private static final class Context implements IDiagnosticsContext {
		private final String m_subsystemName;

		Context(String subsystemName) {
			m_subsystemName = subsystemName;
		}

		public ITracer getTracer() throws IOException {
			return new FileOutput(file(".trace"));
		}

		public IStateWriter getStateWriter() throws IOException {
			// The name has millisecond precision, so two dumps in the same millisecond share one
			// file, and append mode puts the second after the first.
			return new FileOutput(file("." + new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date()) + ".state"));
		}

		private File file(String suffix) {
			return new File(System.getProperty("bradetec.sdf.dir", "."), m_subsystemName + suffix);
		}
	}

	private static final class FileOutput implements ITracer, IStateWriter {
		private final File m_file;
		private final PrintWriter m_out;

		FileOutput(File file) throws IOException {
			m_file = file;
			// The true argument opens the file in append mode, so traces from successive getTracer
			// calls collect in one file instead of overwriting it.
			m_out = new PrintWriter(new FileWriter(file, true));
		}

		public synchronized void trace(String message, boolean dumpStack) throws IOException {
			m_out.println(new SimpleDateFormat("yy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + message);
			if (dumpStack) {
				// A fresh Throwable captures the current thread's stack; its message only labels
				// the printout.
				new Throwable("Stack of " + Thread.currentThread()).printStackTrace(m_out);
			}
			flush();
		}

		public synchronized void write(String text) throws IOException {
			m_out.print(text);
			flush();
		}

		private void flush() throws IOException {
			m_out.flush();
			// PrintWriter swallows I/O errors, so checking after the flush is the only way they
			// surface. The flag stays set once raised, so every later write also throws.
			if (m_out.checkError()) {
				throw new IOException("Cannot write " + m_file);
			}
		}

		public String getFilePath() {
			return m_file.getAbsolutePath();
		}

		public void close() {
			m_out.close();
		}
	}
}
