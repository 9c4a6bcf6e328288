/*
 * Reads installedservices.txt from the directory given by the resolver and returns its lines in
 * file order, trimmed, with blank lines dropped.
 */
package cg.cz.warmup;

import cg.cz.ICgmserverPathResolver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CgmServerSupport {
	static final String INSTALLED_SERVICES_FILE = "installedservices.txt";

	public static String[] ResolveInstalledServices(ICgmserverPathResolver cgmserverPathResolver) throws IOException {
		// The file is decoded as UTF-8 and must exist; e.g. the lines " A ", "" and "B" give ["A",
		// "B"].
		String[] result = Files.readAllLines(Paths.get(cgmserverPathResolver.ResolveCgmserverPath(), INSTALLED_SERVICES_FILE), StandardCharsets.UTF_8)
				.stream().map(String::trim).filter(line -> !line.isEmpty()).toArray(String[]::new);
		return result;
	}
}
