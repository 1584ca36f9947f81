/*
 * Exercises ClassLoaderFactory's static registry of loaders, kept per container id. Each container
 * has a global loader, delegate loaders that an owner component registers under a library name,
 * and delegating loaders that load a component's own classes and reach the named libraries through
 * those delegates. Two one-line classes, demo.Shared and demo.Own, are compiled once into separate
 * temp directories, each with a marker text file, and the tests build loaders over those URLs.
 * Each test uses its own container id (c1 to c5), which keeps the registrations from different
 * tests apart. The tracing test loads a second copy of the factory through a delegating loader and
 * drives that copy's diagnostics provider reflectively.
 */
package com.bradetec.mf.framework.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.bradetec.mf.framework.IContainer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassLoaderFactoryTest {
	@TempDir
	static Path s_dir;
	/**
	 * One-element URL arrays: the directory holding demo.Shared and Shared.txt, and the one
	 * holding demo.Own and Own.txt.
	 */
	private static URL[] s_shared;
	private static URL[] s_private;
	/**
	 * Global loader of container c1, also used as the parent loader by the tests for the other
	 * container ids.
	 */
	private static URLClassLoader s_global;

	/**
	 * Compiles demo.Shared into one directory and demo.Own into another.
	 */
	@BeforeAll
	static void compileComponents() throws Exception {
		s_shared = new URL[] { compile("shared", "Shared") };
		s_private = new URL[] { compile("own", "Own") };
		// An empty URL array gives a global loader with no paths of its own; it only has the
		// test's class loader as its parent.
		s_global = ClassLoaderFactory.createGlobalLoader("c1", new URL[0], ClassLoaderFactoryTest.class.getClassLoader());
	}

	/**
	 * Writes a one-line class in package demo, compiles it into the same directory and adds a
	 * <className>.txt resource beside it. The directory URL is returned; Path.toUri ends an
	 * existing directory's URI with a slash, which URLClassLoader needs to treat it as a
	 * directory.
	 */
	private static URL compile(String dirName, String className) throws Exception {
		Path dir = Files.createDirectories(s_dir.resolve(dirName));
		Path source = dir.resolve(className + ".java");
		Files.writeString(source, "package demo; public class " + className + " { }");
		// getSystemJavaCompiler is only available on a JDK. Null streams mean System in, out and
		// err. With -d the class lands in dir/demo/, matching its package, and exit code 0 means
		// success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
		Files.writeString(dir.resolve(className + ".txt"), className);
		return dir.toUri().toURL();
	}

	@Test
	void classOfASharedLoaderLoadsThroughTheComponentsLoader() throws Exception {
		// The owner "owner" registers the library "lib" over the shared directory. The component
		// "app" names "lib" as a delegate, so a class missing from its own path is looked up
		// through that delegate.
		ClassLoader shared = ClassLoaderFactory.createDelegateLoader("c1", "owner", "lib", s_shared, s_global);
		ClassLoader component = ClassLoaderFactory.createDelegatingLoader("c1", "app", s_private, s_global, new String[] { "lib" });
		// The defining loader of demo.Shared is the delegate, not the component, so the class is
		// shared rather than loaded a second time.
		assertSame(shared, component.loadClass("demo.Shared").getClassLoader());
		assertSame(component, component.loadClass("demo.Own").getClassLoader());
		// Shared.txt exists only in the shared directory, so finding it shows that resource
		// lookups also pass through the delegate.
		assertNotNull(component.getResource("Shared.txt"));
		assertSame(component, ClassLoaderFactory.getDelegatingLoader("c1", "app"));
		// A name found in neither the component, its delegates nor the parents ends in
		// ClassNotFoundException, not null.
		assertThrows(ClassNotFoundException.class, () -> component.loadClass("demo.Missing"));
	}

	@Test
	void dependentComponentsFollowAddedAndRemovedUsages() {
		ClassLoaderFactory.createDelegateLoader("c2", "owner", "lib", s_shared, s_global);
		// The owner also gets a delegating loader that uses its own library, so it counts among
		// the library's dependents.
		ClassLoaderFactory.createDelegatingLoader("c2", "owner", s_private, s_global, new String[] { "lib" });
		ClassLoaderFactory.createDelegatingLoader("c2", "app1", s_private, s_global, new String[] { "lib" });
		ClassLoaderFactory.createDelegatingLoader("c2", "app2", s_private, s_global, new String[] { "lib" });
		// Dependents come back as "container:component" strings in no fixed order, so both sides
		// are compared as sorted sets.
		assertEquals(new TreeSet<>(List.of("c2:owner", "c2:app1", "c2:app2")),
			new TreeSet<>(Arrays.asList(ClassLoaderFactory.getDependentComponents("c2", "owner"))));
		// Removing app1's usages drops it from the dependents and also unregisters its delegating
		// loader, as the next assertion shows.
		ClassLoaderFactory.removeLoaderUsages("c2", "app1");
		assertEquals(new TreeSet<>(List.of("c2:owner", "c2:app2")),
			new TreeSet<>(Arrays.asList(ClassLoaderFactory.getDependentComponents("c2", "owner"))));
		assertNull(ClassLoaderFactory.getDelegatingLoader("c2", "app1"));
		// Removing the owner's usages clears the whole record, even though app2 still names "lib".
		ClassLoaderFactory.removeLoaderUsages("c2", "owner");
		assertEquals(0, ClassLoaderFactory.getDependentComponents("c2", "owner").length);
	}

	@Test
	void ownerRecordsGoWithTheirOwnerAndLoadersWithoutUsersAreSkipped() {
		ClassLoaderFactory.createDelegateLoader("c5", "owner", "libA", s_shared, s_global);
		ClassLoaderFactory.createDelegateLoader("c5", "owner", "libB", s_shared, s_global);
		// One component depends on two libraries of the same owner; both records go when the owner
		// is removed.
		ClassLoaderFactory.createDelegatingLoader("c5", "app", s_private, s_global, new String[] { "libA", "libB" });
		ClassLoaderFactory.removeLoaderUsages("c5", "owner");
		assertEquals(0, ClassLoaderFactory.getDependentComponents("c5", "owner").length);
		// libC is registered, but no delegating loader names it, so it has no dependents.
		ClassLoaderFactory.createDelegateLoader("c5", "unused", "libC", s_shared, s_global);
		assertEquals(0, ClassLoaderFactory.getDependentComponents("c5", "unused").length);
	}

	@Test
	void failedLoadIsReportedWithTheLoaderGraph() {
		List<String> logged = new ArrayList<>();
		// The container collects messages from both logMessage overloads, so the failure report is
		// caught whichever overload the factory calls.
		ClassLoaderFactory.setTraceMask(0x400, new IContainer() {
			public void logMessage(String id, String message, int level) { logged.add(message); }
			public void logMessage(String id, String message, Throwable t, int level) { logged.add(message); }
		});
		try {
			// A null delegate list gives a loader without shared libraries.
			ClassLoader component = ClassLoaderFactory.createDelegatingLoader("c3", "app", s_private, s_global, null);
			assertThrows(ClassNotFoundException.class, () -> component.loadClass("demo.Absent"));
		} finally {
			// Resets the mask and container in the finally block so that later tests do not log
			// into this list, even when an assertion fails.
			ClassLoaderFactory.setTraceMask(0, null);
		}
		// One failed load must produce exactly one report.
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).startsWith("Failed to load class (demo.Absent)"), logged.get(0));
		// The report names the private loader as [container:component] and lists the URLs of its
		// path.
		assertTrue(logged.get(0).contains("Private loader: [c3:app]") && logged.get(0).contains(s_private[0].toExternalForm()));
	}

	@Test
	void factoryLoadedByADelegatingLoaderTracesLoadsAndDumpsItsState() throws Exception {
		System.setProperty("bradetec.sdf.dir", s_dir.toString());
		// Location of the compiled ClassLoaderFactory classes on the test class path.
		URL classes = ClassLoaderFactory.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader host = ClassLoaderFactory.createDelegatingLoader("c4", "agent", new URL[] { classes }, s_global, null);
		Class<?> factory = Class.forName(ClassLoaderFactory.class.getName(), true, host);
		// A different Class object shows that the host loader defined the factory from its own URL
		// instead of returning the test's copy from its parents.
		assertNotSame(ClassLoaderFactory.class, factory);

		// These types belong to the host loader, so they are reached only through reflection. The
		// provider is looked up by the name "sonic.mf.classloading".
		Object manager = host.loadClass("com.bradetec.sdf.DiagnosticsManagerAccess").getMethod("createManager").invoke(null);
		Object provider = host.loadClass("com.bradetec.sdf.IDiagnosticsManager").getMethod("getProvider", String.class).invoke(manager, "sonic.mf.classloading");
		Class<?> providerClass = host.loadClass("com.bradetec.sdf.AbstractDiagnosticsProvider");
		assertTrue(((String)providerClass.getMethod("describe").invoke(provider)).contains("updateTraceLevel doiID=Classes"));
		assertTrue(Arrays.asList((String[])providerClass.getMethod("getOperations").invoke(provider)).contains("dumpState"));

		// getMethod needs the exact declared parameter types, so HashMap and StringBuffer are
		// named rather than Map or StringBuilder.
		Method update = providerClass.getMethod("updateTraceLevel", String.class, HashMap.class, StringBuffer.class);
		HashMap<String, String> level = new HashMap<>();
		// The level is passed as the string "7"; the reply is expected to mention the trace file.
		level.put("integerTraceLevel", "7");
		StringBuffer answer = new StringBuffer();
		update.invoke(provider, "Classes", level, answer);
		assertTrue(answer.toString().contains("Trace file"), answer.toString());

		// Created through the second copy, so this global loader is registered in that copy's
		// static state, which the later state dump reports.
		Object innerGlobal = factory.getMethod("createGlobalLoader", String.class, URL[].class, ClassLoader.class)
			.invoke(null, "c4", new URL[0], ClassLoaderFactoryTest.class.getClassLoader());
		ClassLoader traced = (ClassLoader)factory.getMethod("createDelegatingLoader", String.class, String.class, URL[].class, ClassLoader.class, String[].class)
			.invoke(null, "c4", "traced", s_private, innerGlobal, null);
		// With the trace level set, loading demo.Own writes a "Loaded class" entry together with
		// the loader and its path.
		traced.loadClass("demo.Own");
		String trace = Files.readString(s_dir.resolve("sonic.mf.classloading.trace"));
		assertTrue(trace.contains("Loaded class: demo.Own"), trace);
		assertTrue(trace.contains("  - Loader: [c4:traced]") && trace.contains("  - Path  : " + s_private[0].toExternalForm()), trace);

		StringBuffer shown = new StringBuffer();
		// showTraceLevel reports the level just set, ending in "is 7".
		providerClass.getMethod("showTraceLevel", String.class, HashMap.class, StringBuffer.class).invoke(provider, "Classes", level, shown);
		assertTrue(shown.toString().endsWith("is 7"), shown.toString());

		StringBuffer dumped = new StringBuffer();
		providerClass.getMethod("appendStateDump", String.class, HashMap.class, StringBuffer.class).invoke(provider, "Classes", level, dumped);
		// The reply ends with " written to " followed by the dump file path; 12 is the length of "
		// written to ".
		String path = dumped.substring(dumped.indexOf(" written to ") + 12);
		String state = Files.readString(new File(path).toPath());
		// The dump lists the c4 global loader as GLOBAL and the traced delegating loader followed
		// by each of its path URLs.
		assertTrue(state.contains("+ <sonic global loader> [c4:GLOBAL]"), state);
		assertTrue(state.contains("+ <sonic delegating/private loader> [c4:traced]"), state);
		assertTrue(state.contains("- " + s_private[0].toExternalForm()), state);
	}
}
