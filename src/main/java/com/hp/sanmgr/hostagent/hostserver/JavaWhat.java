package com.hp.sanmgr.hostagent.hostserver;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Prints "<jar file name>: <version>" for the jar that its argument names, the version from the
 * jar's manifest.
 */
public class JavaWhat {

	public static void main(String[] args) throws IOException {
		try (JarFile jar = new JarFile(args[0])) {
			String version = jar.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			System.out.println(new File(args[0]).getName() + ": " + version);
		}
	}
}
