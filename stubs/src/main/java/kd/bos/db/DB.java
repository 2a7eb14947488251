// Stand-in of the host platform: runs SQL on the one in-memory H2 host database.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.dataentity.SqlParameter;
import kd.bos.id.ID;

public class DB {
	private static final String URL = "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
	private static boolean initialized;

	/** A new connection to the host database; the first one runs the classpath script /host-schema.sql. */
	public static synchronized Connection getConnection() throws SQLException {
		Connection con = DriverManager.getConnection(URL, "sa", "");
		if (!initialized) {
			initialized = true;
			if (DB.class.getResource("/host-schema.sql") != null) {
				try (Statement st = con.createStatement()) {
					st.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql' CHARSET 'UTF-8'");
				}
			}
		}
		return con;
	}

	public static <T> T query(DBRoute route, SqlBuilder builder, ResultSetHandler<T> handler) {
		return query(route, builder.getSql(), builder.getParams(), handler);
	}

	/** Runs the query with its "?" values (plain values or SqlParameters) and hands the result set to handler. */
	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params);
				ResultSet rs = ps.executeQuery()) {
			return handler.handle(rs);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("SQL failed: " + sql, e);
		}
	}

	/** Runs an update or DDL statement and returns the update count. */
	public static int execute(DBRoute route, String sql, Object... params) {
		try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params)) {
			ps.execute();
			return ps.getUpdateCount();
		} catch (SQLException e) {
			throw new IllegalStateException("SQL failed: " + sql, e);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			if (params[i] instanceof SqlParameter) {
				SqlParameter p = (SqlParameter) params[i];
				if (p.getValue() == null) {
					ps.setNull(i + 1, p.getDbType());
				} else {
					ps.setObject(i + 1, p.getValue(), p.getDbType());
				}
			} else {
				ps.setObject(i + 1, params[i]);
			}
		}
		return ps;
	}

	public static String genStringId(String sequence) {
		return ID.genStringId();
	}
}
