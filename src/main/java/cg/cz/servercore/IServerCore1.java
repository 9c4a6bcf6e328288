/*
 * Exposes reading the databases as a string-to-string map; database failures surface as
 * SQLException.
 */
package cg.cz.servercore;

import java.sql.SQLException;
import java.util.Map;

public interface IServerCore1 {
	Map<String,String> readDatabases() throws SQLException;
}
