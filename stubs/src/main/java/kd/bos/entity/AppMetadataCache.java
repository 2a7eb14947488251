// Stand-in of the host platform: answers app metadata (menus) from the host table app_menu.
package kd.bos.entity;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {
	/** The menu with this id in the app, or null when the app has no such menu. */
	public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
		String sql = "select id, name, formid, paramtype, params, opentype, permission from app_menu where appid = ? and id = ?";
		SqlParameter[] params = { new SqlParameter(":appid", Types.VARCHAR, appId), new SqlParameter(":id", Types.VARCHAR, menuId) };
		return DB.query(DBRoute.meta, sql, params, rs -> {
			if (!rs.next()) {
				return null;
			}
			return new AppMenuInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
					rs.getString(6), rs.getString(7));
		});
	}
}
