/*
 * Derives a server root directory by taking the path from IWarPathResolver.ResolveWarPath and
 * climbing four parent levels, e.g. "/a/b/c/d/e/app.war" gives "/a/b".
 */
package cg.cz.Auth2;

import cg.cz.ICgmserverPathResolver;
import cg.cz.IWarPathResolver;

import java.nio.file.Path;
import java.nio.file.Paths;

public class CgmserverPathResolver implements ICgmserverPathResolver {

	IWarPathResolver warPathResolver;

	public CgmserverPathResolver(IWarPathResolver warPathResolver) {
		super();
		this.warPathResolver = warPathResolver;
	}

	public String ResolveCgmserverPath() {
		// If the path runs out of ancestors, getParent returns null and the following call throws
		// NullPointerException.
		Path cgmserverPath = Paths.get(warPathResolver.ResolveWarPath()).getParent().getParent().getParent().getParent();
		String result = cgmserverPath.toString();
		return result;
	}


}
