// Stand-in of the host platform: the properties of an entity type, in order, found by name.
package kd.bos.dataentity.metadata;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
	private static final long serialVersionUID = 1L;

	public IDataEntityProperty get(String name) {
		for (IDataEntityProperty p : this) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}
}
