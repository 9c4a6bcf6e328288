/*
 * Exposes the generic manifest as a string; getting it may need a database read.
 */
package cg.cz.servercore;

import java.sql.SQLException;

public interface IServerCore2 {
	String getGenericManifest() throws SQLException;
}
