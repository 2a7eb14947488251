// Stand-in of the host platform: answers app metadata (menus) from the host table app_menu.
package kd.bos.entity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {
	private static final String SELECT = "select id, name, formid, paramtype, params, opentype, permission, parentid from app_menu where appid = ?";

	/** The menu with this id in the app, or null when the app has no such menu. */
	public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
		List<AppMenuInfo> menus = DB.query(DBRoute.meta, SELECT + " and id = ?", new Object[] { appId, menuId }, AppMetadataCache::read);
		return menus.isEmpty() ? null : menus.get(0);
	}

	/** The menus of the app, by id. */
	public static List<AppMenuInfo> getAppMenus(String appId) {
		return DB.query(DBRoute.meta, SELECT + " order by id", new Object[] { appId }, AppMetadataCache::read);
	}

	private static List<AppMenuInfo> read(ResultSet rs) throws SQLException {
		List<AppMenuInfo> menus = new ArrayList<>();
		while (rs.next()) {
			menus.add(new AppMenuInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
					rs.getString(6), rs.getString(7), rs.getString(8)));
		}
		return menus;
	}
}
