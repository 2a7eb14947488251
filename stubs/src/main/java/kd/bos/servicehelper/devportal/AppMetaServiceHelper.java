// Stand-in of the host platform: app metadata: the function groups of an app, from the host table bos_devportal_bizunit.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppFunctionPacketElement;

public class AppMetaServiceHelper {
	/** The app's function group with this id, null when the app has none; the stand-in always reads the table (no cache). */
	public static AppFunctionPacketElement getFunctionPacketById(String bizUnitId, String bizAppId, boolean fromCache) {
		return DB.query(DBRoute.meta, "select id, name from bos_devportal_bizunit where id = ? and bizappid = ?",
				new Object[] { bizUnitId, bizAppId }, rs -> {
					if (!rs.next()) {
						return null;
					}
					AppFunctionPacketElement packet = new AppFunctionPacketElement();
					packet.setId(rs.getString(1));
					packet.setName(new LocaleString(rs.getString(2)));
					return packet;
				});
	}
}
