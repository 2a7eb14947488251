// Stand-in of the host platform: the extension locks set on one element (by id), one Prop per property.
package kd.bos.metadata.extensible;

import java.util.ArrayList;
import java.util.List;

public class Item {
	private String id;
	private List<Prop> props = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Prop> getProps() {
		return props;
	}

	public void setProps(List<Prop> props) {
		this.props = props;
	}

	/** The lock type name set on the property with this id, "defaults" when none is set. */
	public String getPropExtLockType(String propId) {
		if (props != null) {
			for (Prop prop : props) {
				if (prop.getId() != null && prop.getId().equals(propId) && prop.getLockType() != null) {
					return prop.getLockType().name();
				}
			}
		}
		return ExtLockTypeEnum.defaults.name();
	}
}
