/*
 * Declares one method that returns a resolved path as a string.
 */
package cg.cz;

public interface ICgmserverPathResolver {
	String ResolveCgmserverPath();
}
